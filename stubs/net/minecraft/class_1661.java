// Stand-in for Minecraft's PlayerInventory (class_1661): only what this mod calls.
package net.minecraft;

import java.util.Arrays;

/** 36 main slots (0-8 the hotbar), 4 armour slots and the off hand (slot 40). */
public class class_1661 implements class_1263 {
    static final int MAIN_SIZE = 36;
    static final int OFF_HAND_SLOT = 40;
    /** The hotbar slot held in the main hand. */
    static final int SELECTED_SLOT = 0;

    public final class_1657 field_7546;
    private final class_1799[] stacks = new class_1799[41];

    public class_1661(class_1657 player) {
        this.field_7546 = player;
        Arrays.fill(stacks, class_1799.field_8037);
    }

    /**
     * Always slot 0 in this stub, since the selected slot is a fixed constant; in Minecraft it is
     * the hotbar slot the player has chosen.
     */
    public class_1799 method_7391() {
        return stacks[SELECTED_SLOT];
    }

    /**
     * Puts the stack into the inventory: first onto stacks of the same item and components that have
     * room, then into empty main slots. The given stack shrinks by what went in; true when all of it did.
     */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        int before = stack.method_7947();
        addToMatching(stack, SELECTED_SLOT);
        addToMatching(stack, OFF_HAND_SLOT);
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            addToMatching(stack, i);
        }
        for (int i = 0; i < MAIN_SIZE && !stack.method_7960(); i++) {
            if (stacks[i].method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                stacks[i] = stack.method_46651(moved);
                stack.method_7934(moved);
            }
        }
        if (stack.method_7947() == before && field_7546.method_68878()) {
            stack.method_7939(0);
            return true;
        }
        return stack.method_7960();
    }

    private void addToMatching(class_1799 stack, int slot) {
        class_1799 existing = stacks[slot];
        if (stack.method_7960() || existing.method_7960() || !class_1799.method_31577(existing, stack)) {
            return;
        }
        int room = existing.method_7914() - existing.method_7947();
        int moved = Math.min(room, stack.method_7947());
        if (moved > 0) {
            existing.method_7933(moved);
            stack.method_7934(moved);
        }
    }

    @Override
    public int method_5439() {
        return stacks.length;
    }

    @Override
    public boolean method_5442() {
        for (class_1799 stack : stacks) {
            if (!stack.method_7960()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public class_1799 method_5438(int slot) {
        return slot >= 0 && slot < stacks.length ? stacks[slot] : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int slot, int amount) {
        class_1799 stack = method_5438(slot);
        if (stack.method_7960() || amount <= 0) {
            return class_1799.field_8037;
        }
        class_1799 taken = stack.method_7971(amount);
        if (stack.method_7960()) {
            stacks[slot] = class_1799.field_8037;
        }
        return taken;
    }

    @Override
    public class_1799 method_5441(int slot) {
        class_1799 stack = method_5438(slot);
        if (!stack.method_7960()) {
            stacks[slot] = class_1799.field_8037;
        }
        return stack;
    }

    @Override
    public void method_5447(int slot, class_1799 stack) {
        if (slot >= 0 && slot < stacks.length) {
            stacks[slot] = stack == null ? class_1799.field_8037 : stack;
        }
    }

    /**
     * markDirty does nothing in this stub; Minecraft's player inventory counts each change here.
     */
    @Override
    public void method_5431() {
    }

    @Override
    public boolean method_5443(class_1657 player) {
        return player == field_7546 && !player.method_31481();
    }

    @Override
    public void method_5448() {
        Arrays.fill(stacks, class_1799.field_8037);
    }
}
