// Stand-in for Minecraft's ItemScatterer (class_1264): only what this mod calls.
package net.minecraft;

public final class class_1264 {
    private class_1264() {
    }

    /** Drops a copy of every non-empty stack of the inventory at pos. */
    public static void method_5451(class_1937 world, class_2338 pos, class_1263 inventory) {
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                // Copies leave the slots full; Minecraft's scatterer splits the stacks off and
                // empties them.
                class_2248.method_9577(world, pos, stack.method_7972());
            }
        }
    }
}
