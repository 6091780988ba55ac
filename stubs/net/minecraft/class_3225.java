// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): only what this mod calls.
package net.minecraft;

public class class_3225 {
    protected final class_3222 field_14008;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    public class_1934 method_14257() {
        return gameMode;
    }

    /** Sets the game mode; false when it already was that mode. */
    public boolean method_30118(class_1934 gameMode) {
        if (gameMode == this.gameMode) {
            return false;
        }
        this.gameMode = gameMode;
        field_14008.method_31549().field_7477 = gameMode == class_1934.field_9220;
        return true;
    }

    /**
     * Right-click on a block as vanilla does it: the block is used with the held stack (not when
     * sneaking with an item); on PASS_TO_DEFAULT with the main hand the block is used empty-handed;
     * otherwise the held item is used on the block.
     */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        class_2338 pos = hit.method_17777();
        class_2680 state = world.method_8320(pos);
        // Minecraft bypasses when sneaking with an item in either hand and handles spectators
        // first; this stub checks only the given stack.
        boolean bypass = player.method_5715() && !stack.method_7960();
        if (!bypass) {
            class_1269 result = state.method_26204().method_55765(stack, state, world, pos, player, hand, hit);
            if (result.method_23665()) {
                return result;
            }
            if (result instanceof class_1269.class_9858 && hand == class_1268.field_5808) {
                class_1269 used = state.method_26204().method_55766(state, world, pos, player, hit);
                if (used.method_23665()) {
                    return used;
                }
            }
        }
        if (stack.method_7960()) {
            return class_1269.field_5811;
        }
        return stack.method_7909().method_7884(new class_1838(world, player, hand, stack, hit));
    }

    /** A player breaks the block at pos (onBreak, removal, drops unless creative). */
    public boolean method_14266(class_2338 pos) {
        return field_14008.method_51469().breakBlockByPlayer(pos, field_14008);
    }
}
