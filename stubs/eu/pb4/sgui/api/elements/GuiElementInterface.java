// Replacement for sgui's GuiElementInterface: only what this mod calls.
package eu.pb4.sgui.api.elements;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_1713;
import net.minecraft.class_1799;

/** One slot of a GUI: the stack it shows and what a click on it does. */
public interface GuiElementInterface {
    ClickCallback EMPTY_CALLBACK = (index, type, action, gui) -> {
    };

    class_1799 getItemStack();

    default ClickCallback getGuiCallback() {
        return EMPTY_CALLBACK;
    }

    @FunctionalInterface
    interface ClickCallback {
        void click(int index, ClickType type, class_1713 action, SimpleGui gui);
    }
}
