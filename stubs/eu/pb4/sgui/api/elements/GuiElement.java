// Replacement for sgui's GuiElement: only what this mod calls.
package eu.pb4.sgui.api.elements;

import net.minecraft.class_1799;

/** A built slot: a fixed stack and its click callback. */
public class GuiElement implements GuiElementInterface {
    private final class_1799 item;
    private final ClickCallback callback;

    public GuiElement(class_1799 item, ClickCallback callback) {
        this.item = item;
        this.callback = callback != null ? callback : EMPTY_CALLBACK;
    }

    @Override
    public class_1799 getItemStack() {
        return item;
    }

    @Override
    public ClickCallback getGuiCallback() {
        return callback;
    }
}
