// Stand-in for FormattedText (not the real Minecraft): text made of styled runs.
package net.minecraft.network.chat;

import java.util.Optional;

public interface FormattedText {
    /**
     * Hands each non-empty run, with its style merged over {@code style}, to the consumer in order; stops at the
     * first non-empty result and returns it.
     */
    <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style);

    /** The plain text of all runs. */
    default String getString() {
        StringBuilder text = new StringBuilder();
        visit((style, run) -> {
            text.append(run);
            return Optional.empty();
        }, Style.EMPTY);
        return text.toString();
    }

    @FunctionalInterface
    interface StyledContentConsumer<T> {
        Optional<T> accept(Style style, String text);
    }
}
