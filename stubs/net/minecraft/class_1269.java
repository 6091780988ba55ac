// Stand-in for Minecraft's ActionResult (class_1269): only what this mod calls.
package net.minecraft;

public sealed interface class_1269 permits class_1269.class_9860, class_1269.class_9857, class_1269.class_9859, class_1269.class_9858 {
    class_9860 field_5812 = new class_9860(true);
    class_9860 field_21466 = new class_9860(false);
    class_9857 field_5814 = new class_9857();
    class_9859 field_5811 = new class_9859();
    class_9858 field_52423 = new class_9858();

    default boolean method_23665() {
        return false;
    }

    // Stand-in for ActionResult.Success: the action happened; swings the hand when swing is true.
    record class_9860(boolean swing) implements class_1269 {
        @Override
        public boolean method_23665() {
            return true;
        }
    }

    // Stand-in for ActionResult.Fail.
    record class_9857() implements class_1269 {
    }

    // Stand-in for ActionResult.Pass.
    record class_9859() implements class_1269 {
    }

    // Stand-in for ActionResult.PassToDefaultBlockAction: an item use on a block falls through to the block's onUse.
    record class_9858() implements class_1269 {
    }
}
