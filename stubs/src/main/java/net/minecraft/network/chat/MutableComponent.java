// Stand-in for MutableComponent (not the real Minecraft): a component whose style and siblings can be changed.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.contents.objects.ObjectInfo;

public class MutableComponent implements Component {
    /** Exactly one of these is set: literal text, a translation key, or an inline object. */
    private final String literal;
    private final String key;
    private final ObjectInfo object;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String literal, String key, ObjectInfo object) {
        this.literal = literal;
        this.key = key;
        this.object = object;
    }

    /** The text of this component's own contents, without siblings. */
    private String contents() {
        return literal != null ? literal : key != null ? Language.getInstance().getOrDefault(key) : object.description();
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style merged = style.applyTo(parent);
        String text = contents();
        if (!text.isEmpty()) {
            Optional<T> result = consumer.accept(merged, text);
            if (result.isPresent()) {
                return result;
            }
        }
        for (Component sibling : siblings) {
            Optional<T> result = sibling.visit(consumer, merged);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(literal, key, object).setStyle(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    /** Sets what {@code change} sets, keeping the rest of this component's style. */
    public MutableComponent withStyle(Style change) {
        return setStyle(change.applyTo(style));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(literal, component.literal)
                && Objects.equals(key, component.key) && Objects.equals(object, component.object)
                && style.equals(component.style) && siblings.equals(component.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(literal, key, object, style, siblings);
    }

    @Override
    public String toString() {
        // Gives the plain text of the contents and all siblings, the same as getString, unlike
        // Minecraft's MutableComponent, whose toString is a debug form listing the contents and
        // any style and siblings.
        return getString();
    }
}
