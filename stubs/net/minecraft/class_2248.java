// Stand-in for Minecraft's Block (class_2248): only what this mod calls or overrides.
package net.minecraft;

public class class_2248 extends class_4970 {
    protected final class_2689<class_2248, class_2680> field_10647;
    private class_2680 defaultState;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.field_10647 = builder.method_11668(class_2680::new);
        method_9590(field_10647.method_11664());
    }

    /** A box in sixteenths of a block, like the block models use. */
    public static class_265 method_9541(double x1, double y1, double z1, double x2, double y2, double z2) {
        return class_259.method_1081(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    /** Drops a stack as an item entity at the centre of pos. */
    public static void method_9577(class_1937 world, class_2338 pos, class_1799 stack) {
        if (!world.method_8608() && !stack.method_7960()) {
            // This always spawns at the exact block centre, whereas Minecraft jitters the position
            // at random and skips the drop when the tile-drop game rule is off.
            world.method_8649(new class_1542(world, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, stack));
        }
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }

    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }

    public final class_2680 method_9564() {
        return defaultState;
    }

    public class_2689<class_2248, class_2680> method_9595() {
        return field_10647;
    }

    public class_2680 method_9605(class_1750 context) {
        return method_9564();
    }

    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
    }

    /** Runs before the block is broken by a player; returns the state that is being broken. */
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        return state;
    }

    public class_5321<class_2248> registryKey() {
        return field_23155.registryKey;
    }

    @Override
    public String toString() {
        return "Block{" + (field_23155.registryKey != null ? field_23155.registryKey.method_29177() : getClass().getSimpleName()) + "}";
    }
}
