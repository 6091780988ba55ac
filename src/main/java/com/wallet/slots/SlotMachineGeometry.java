/*
 * Derives, from a machine's block position and facing, where a player stands: one stand block, a
 * point computed from it, and three candidate blocks. Every result is built from playerStandPos,
 * so changing it moves all of them.
 */
package com.wallet.slots;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

public final class SlotMachineGeometry {

    private SlotMachineGeometry() {}

    public static class_2338 playerStandPos(class_2338 machinePos, class_2350 facing) {
        return machinePos.method_10093(facing.method_10153());
    }

    public static class_243 playerStandCenter(class_2338 machinePos, class_2350 facing) {
        return playerStandPos(machinePos, facing).method_46558();
    }

    public static class_2338[] playerStandCandidates(class_2338 machinePos, class_2350 facing) {
        class_2338 front = playerStandPos(machinePos, facing);
        // Element zero is always the primary stand block; the other two are offset from it by two
        // directions derived from facing.
        return new class_2338[] {
                front,
                front.method_10093(facing.method_10170()),
                front.method_10093(facing.method_10160())
        };
    }
}
