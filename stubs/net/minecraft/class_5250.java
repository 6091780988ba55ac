// Stand-in for Minecraft's MutableText (class_5250): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Content is a plain String here, not a TextContent as in Minecraft's MutableText.
 */
public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    public class_5250(String content) {
        this.content = content;
    }

    @Override
    public String content() {
        return content;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.style = style.method_27706(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        for (class_124 formatting : formattings) {
            method_27692(formatting);
        }
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        this.style = styleUpdater.apply(style);
        return this;
    }

    /** Fills only what this text's style leaves unset from the given style. */
    public class_5250 method_27696(class_2583 parent) {
        this.style = style.method_27702(parent);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 other && content.equals(other.content)
                && style.equals(other.style) && siblings.equals(other.siblings);
    }

    @Override
    public int hashCode() {
        // Leaves the style out of the hash, unlike Minecraft's.
        return content.hashCode() * 31 + siblings.hashCode();
    }

    @Override
    public String toString() {
        // Gives the plain string, where Minecraft's toString shows content, style and siblings.
        return getString();
    }
}
