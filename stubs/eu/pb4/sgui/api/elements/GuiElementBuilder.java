// Replacement for sgui's GuiElementBuilder: only what this mod calls.
package eu.pb4.sgui.api.elements;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/** Builds a GUI element: a stack with a custom name and lore, and a click callback. */
public class GuiElementBuilder {
    private class_1799 stack;
    private class_2561 name;
    private final List<class_2561> lore = new ArrayList<>();
    private boolean glow;
    private boolean hideDefaultTooltip;
    private GuiElementInterface.ClickCallback callback = GuiElementInterface.EMPTY_CALLBACK;

    public GuiElementBuilder(class_1792 item) {
        this.stack = new class_1799(item);
    }

    public GuiElementBuilder(class_1799 stack) {
        this.stack = stack.method_7972();
    }

    /** Swaps the item, keeping the count. */
    public GuiElementBuilder setItem(class_1792 item) {
        int count = stack.method_7947();
        this.stack = new class_1799(item);
        this.stack.method_7939(count);
        return this;
    }

    public GuiElementBuilder setName(class_2561 name) {
        this.name = name;
        return this;
    }

    public GuiElementBuilder addLoreLine(class_2561 line) {
        this.lore.add(line);
        return this;
    }

    public GuiElementBuilder setCount(int count) {
        this.stack.method_7939(count);
        return this;
    }

    /** Marks the element as glowing; the stand-in has no client to draw the glint, so it is only recorded. */
    public GuiElementBuilder glow() {
        this.glow = true;
        return this;
    }

    /** Marks the element's default tooltip lines as hidden; recorded only. */
    public GuiElementBuilder hideDefaultTooltip() {
        this.hideDefaultTooltip = true;
        return this;
    }

    public GuiElementBuilder setCallback(GuiElementInterface.ClickCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The stack this builder describes: a copy of the base stack with the name and lore set. */
    public class_1799 asStack() {
        class_1799 out = stack.method_7972();
        if (name != null) {
            out.method_57379(class_9334.field_49631, name);
        }
        if (!lore.isEmpty()) {
            out.method_57379(class_9334.field_49632, new class_9290(List.copyOf(lore)));
        }
        return out;
    }

    public GuiElement build() {
        return new GuiElement(asStack(), callback);
    }
}
