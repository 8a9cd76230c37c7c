// Stand-in for Language (not the real Minecraft): no language files; names of items, blocks, effects and entities come from their ids.
package net.minecraft.locale;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    private static final Language INSTANCE = new Language();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * "item.minecraft.iron_sword" gives "Iron Sword" (likewise block., effect., entity.); any other key is
     * returned as it is.
     */
    public String getOrDefault(String key) {
        String[] parts = key.split("\\.", 3);
        if (parts.length < 3 || !List.of("item", "block", "effect", "entity").contains(parts[0])) {
            return key;
        }
        StringBuilder name = new StringBuilder();
        for (String word : parts[2].split("_")) {
            if (!word.isEmpty()) {
                name.append(name.isEmpty() ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return name.toString();
    }

    /** Left-to-right text as drawable characters, run by run. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> runs = new ArrayList<>();
        text.visit((style, run) -> {
            runs.add(FormattedCharSequence.forward(run, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(runs);
    }
}
