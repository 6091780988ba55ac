// Replacement for sgui's SimpleGui: only what this mod calls, plus click() for the console.
package eu.pb4.sgui.api.gui;

import eu.pb4.sgui.api.ClickType;
import eu.pb4.sgui.api.elements.GuiElement;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.elements.GuiElementInterface;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;

import net.minecraft.class_1713;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;

/**
 * A chest-like server-side GUI: a fixed number of slots, each holding an element whose callback
 * runs when the slot is clicked. Opening it puts a {@link VirtualScreenHandler} in the player's
 * current screen handler; the host ticks that handler (onTick) and closes it (onClose).
 */
public class SimpleGui {
    protected final class_3222 player;
    private final class_3917<?> type;
    private final boolean manipulatePlayerSlots;
    private final GuiElementInterface[] elements;
    private class_2561 title = class_2561.method_43473();
    private VirtualScreenHandler screenHandler;
    private boolean open;

    public SimpleGui(class_3917<?> type, class_3222 player, boolean manipulatePlayerSlots) {
        this.type = type;
        this.player = player;
        this.manipulatePlayerSlots = manipulatePlayerSlots;
        this.elements = new GuiElementInterface[sizeOf(type)];
    }

    /** Slot count of the generic container types (9 per row). */
    private static int sizeOf(class_3917<?> type) {
        if (type == class_3917.field_18664) return 9;
        if (type == class_3917.field_17326) return 27;
        if (type == class_3917.field_18666) return 36;
        if (type == class_3917.field_18667) return 45;
        if (type == class_3917.field_17327) return 54;
        // Only the generic 9-wide types are accepted; sgui also opens others, such as hopper and
        // 3x3 screens.
        throw new IllegalArgumentException("Unsupported screen handler type " + type);
    }

    public class_3222 getPlayer() {
        return player;
    }

    public int getSize() {
        return elements.length;
    }

    public boolean isOpen() {
        return open;
    }

    public class_2561 getTitle() {
        return title;
    }

    public void setTitle(class_2561 title) {
        this.title = title;
    }

    public void setSlot(int index, GuiElementInterface element) {
        elements[index] = element;
    }

    public void setSlot(int index, GuiElementBuilder builder) {
        setSlot(index, builder.build());
    }

    public void setSlot(int index, class_1799 stack) {
        setSlot(index, new GuiElement(stack, GuiElementInterface.EMPTY_CALLBACK));
    }

    public void clearSlot(int index) {
        elements[index] = null;
    }

    /** The element in a slot, or null when the slot is empty. */
    public GuiElementInterface getSlot(int index) {
        return index >= 0 && index < elements.length ? elements[index] : null;
    }

    /**
     * Clicks a slot as the player: runs its callback. Returns false for an empty or unknown slot.
     * The 36 slots after the GUI's own are the player's inventory (27 main, then 9 hotbar), left to
     * vanilla: a click picks the stack up onto the cursor, puts the cursor stack down, or merges it.
     */
    public boolean click(int index, ClickType type, class_1713 action) {
        if (!manipulatePlayerSlots && screenHandler != null && index >= elements.length && index < elements.length + 36) {
            int slot = index - elements.length < 27 ? index - elements.length + 9 : index - elements.length - 27;
            class_1799 inSlot = player.method_31548().method_5438(slot);
            class_1799 cursor = screenHandler.method_34255();
            if (!cursor.method_7960() && class_1799.method_31577(cursor, inSlot)) {
                int moved = Math.min(cursor.method_7947(), inSlot.method_7914() - inSlot.method_7947());
                inSlot.method_7933(moved);
                cursor.method_7934(moved);
            } else {
                player.method_31548().method_5447(slot, cursor);
                screenHandler.method_34254(inSlot);
            }
            return true;
        }
        GuiElementInterface element = getSlot(index);
        if (element == null) {
            return false;
        }
        element.getGuiCallback().click(index, type, action, this);
        return true;
    }

    /** Opens the GUI for the player, replacing (and closing) whatever screen was open. */
    public boolean open() {
        if (open && player.field_7512 == screenHandler) {
            return true;
        }
        player.method_17355(new class_747((syncId, inventory, p) -> {
            this.screenHandler = new VirtualScreenHandler(type, syncId, this);
            return this.screenHandler;
        }, title));
        this.open = screenHandler != null && player.field_7512 == screenHandler;
        return open;
    }

    /** Closes the GUI; onClose runs once. */
    public void close() {
        if (open && player.field_7512 == screenHandler) {
            player.method_7346();
        }
        onScreenHandlerClosed();
    }

    /** Called by the screen handler when the host closes it (another screen, close, disconnect). */
    public void onScreenHandlerClosed() {
        if (open) {
            open = false;
            onClose();
        }
    }

    /** Runs every tick while open (the host calls the screen handler's sendContentUpdates). */
    public void onTick() {
    }

    public void onClose() {
    }
}
