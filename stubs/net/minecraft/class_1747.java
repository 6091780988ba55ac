// Stand-in for Minecraft's BlockItem (class_1747): an item that places its block where it is used.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** Places the block's placement state at the clicked (or adjacent) position, runs onPlaced and uses up one item. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        if (!placement.method_7716()) {
            return class_1269.field_5814;
        }
        class_2680 state = block.method_9605(placement);
        if (state == null) {
            return class_1269.field_5814;
        }
        class_1937 world = placement.method_8045();
        class_2338 pos = placement.method_8037();
        class_1799 stack = placement.method_8041();
        class_1657 player = placement.method_8036();
        // Skips Minecraft's canPlaceAt and entity-collision checks, and plays no placement sound.
        if (!world.method_8652(pos, state, 11)) {
            return class_1269.field_5814;
        }
        block.method_9567(world, pos, state, player, stack);
        if (player == null || !player.method_68878()) {
            stack.method_7934(1);
        }
        return class_1269.field_5812;
    }
}
