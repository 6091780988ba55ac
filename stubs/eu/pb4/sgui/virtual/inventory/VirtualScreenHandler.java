// Replacement for sgui's VirtualScreenHandler: the screen handler an open SimpleGui puts in the player.
package eu.pb4.sgui.virtual.inventory;

import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_1657;
import net.minecraft.class_1703;
import net.minecraft.class_3917;

/** Ties a SimpleGui to the player's current screen handler: updates tick the GUI, closing closes it. */
public class VirtualScreenHandler extends class_1703 {
    private final SimpleGui gui;

    public VirtualScreenHandler(class_3917<?> type, int syncId, SimpleGui gui) {
        super(type, syncId);
        this.gui = gui;
    }

    public SimpleGui getGui() {
        return gui;
    }

    @Override
    public void method_7623() {
        super.method_7623();
        gui.onTick();
    }

    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        gui.onScreenHandlerClosed();
    }
}
