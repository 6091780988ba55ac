// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): a chest-like screen over an inventory of rows x 9 slots.
package net.minecraft;

public class class_1707 extends class_1703 {
    private final class_1263 inventory;
    private final class_1661 playerInventory;
    private final int rows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        this.inventory = inventory;
        this.playerInventory = playerInventory;
        this.rows = rows;
    }

    public static class_1707 method_19245(int syncId, class_1661 playerInventory, class_1263 inventory) {
        return new class_1707(class_3917.field_17326, syncId, playerInventory, inventory, 3);
    }

    public class_1263 method_7629() {
        return inventory;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return inventory.method_5443(player);
    }

    /**
     * Slots 0..rows*9-1 are the container, the rest the player's 27 main and 9 hotbar slots.
     * A container stack goes to the player's inventory; a player stack goes into the container.
     */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        int containerSize = rows * 9;
        if (slot < 0 || slot >= containerSize + 36) {
            return class_1799.field_8037;
        }
        if (slot < containerSize) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960()) {
                return class_1799.field_8037;
            }
            class_1799 moved = stack.method_7972();
            // This uses the inventory's own insert, which can also top up the off hand and, for a
            // creative player, use up the stack without storing it; Minecraft's quick move fills
            // only the 36 main and hotbar slots, starting from the last one.
            playerInventory.method_7394(stack);
            if (stack.method_7960()) {
                inventory.method_5447(slot, class_1799.field_8037);
            }
            inventory.method_5431();
            moved.method_7934(stack.method_7947());
            return moved;
        }
        int playerSlot = slot - containerSize;
        int index = playerSlot < 27 ? playerSlot + 9 : playerSlot - 27;
        class_1799 stack = playerInventory.method_5438(index);
        if (stack.method_7960()) {
            return class_1799.field_8037;
        }
        int before = stack.method_7947();
        insertIntoContainer(stack);
        if (stack.method_7960()) {
            playerInventory.method_5447(index, class_1799.field_8037);
        }
        playerInventory.method_5431();
        // Returns only the part that moved; Minecraft's quick move returns a copy of the whole
        // stack as it was before the move.
        return stack.method_46651(before - stack.method_7947());
    }

    /** Tops up matching stacks first, then fills empty slots; what does not fit stays in the stack. */
    private void insertIntoContainer(class_1799 stack) {
        int limit = Math.min(stack.method_7914(), inventory.method_5444());
        for (int i = 0; i < rows * 9 && !stack.method_7960(); i++) {
            class_1799 present = inventory.method_5438(i);
            if (!present.method_7960() && class_1799.method_31577(present, stack) && present.method_7947() < limit) {
                int moved = Math.min(stack.method_7947(), limit - present.method_7947());
                present.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < rows * 9 && !stack.method_7960(); i++) {
            if (inventory.method_5438(i).method_7960()) {
                inventory.method_5447(i, stack.method_7971(Math.min(stack.method_7947(), limit)));
            }
        }
        inventory.method_5431();
    }
}
