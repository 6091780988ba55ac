// Stand-in for Minecraft's ScreenHandler (class_1703): an open container screen on the server side, with its cursor stack.
package net.minecraft;

public abstract class class_1703 {
    private final class_3917<?> type;
    public final int field_7763;
    private class_1799 cursorStack = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public class_1799 method_34255() {
        return cursorStack;
    }

    public void method_34254(class_1799 stack) {
        this.cursorStack = stack;
    }

    /** Syncs slot changes to the client; there is no client-side screen to update here. */
    public void method_7623() {
    }

    /** Whether the player may keep this screen open; screens without a condition allow it. */
    public boolean method_7597(class_1657 player) {
        return true;
    }

    /** Shift-click on a slot: moves its stack elsewhere and returns what moved; a plain screen moves nothing. */
    public class_1799 method_7601(class_1657 player, int slot) {
        return class_1799.field_8037;
    }

    /** Closing hands a held cursor stack back to the player (or drops it when the inventory is full). */
    public void method_7595(class_1657 player) {
        if (!cursorStack.method_7960()) {
            offerOrDrop(player, cursorStack);
            cursorStack = class_1799.field_8037;
        }
    }

    protected static void offerOrDrop(class_1657 player, class_1799 stack) {
        if (!player.method_31548().method_7394(stack) && !stack.method_7960()) {
            player.method_7328(stack, false);
        }
    }
}
