/*
 * Builds, locates and tears down a poker table made of one core block and thirteen shell blocks in
 * a 5 by 3 footprint rotated by the core's facing. tryAssemble checks the whole footprint, then
 * places shell blocks whose properties record their local slot; findCore later reverses that slot
 * to find the core from any shell. The shared structureCallbacksSuppressed flag is raised around
 * each bulk placement or removal so that shell removal callbacks do not start a second
 * disassembly. The rotation helpers and modelRotationDegrees are also used by PokerTableLayout, so
 * blocks, cards and models agree for each facing.
 */
package com.wallet.poker;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public final class PokerTableMultiblock {
    /**
     * Collision and outline shape shared with the shell blocks: full width and 14 of 16 pixels
     * tall, so its top matches TABLE_SURFACE_Y of 0.875.
     */
    static final class_265 TABLE_SHAPE = class_2248.method_9541(0.0D, 0.0D, 0.0D, 16.0D, 14.0D, 16.0D);
    public static final double TABLE_SURFACE_Y = 0.875D;
    private static final double DEALER_DISTANCE_FROM_CENTER = 1.15D;
    /**
     * A single static flag shared by every level. It is set true only inside try/finally blocks
     * that reset it, and it is read by the shell block's removal callback and by disassemble so
     * they ignore re-entrant calls.
     */
    private static boolean structureCallbacksSuppressed = false;

    private PokerTableMultiblock() {
    }

    static boolean isStructureCallbacksSuppressed() {
        return structureCallbacksSuppressed;
    }

    static boolean tryAssemble(class_1937 level, class_2338 center, class_2350 facing) {
        // The core itself and the local slot (0, -1) are not part of the shell.
        for (int localX = -2; localX <= 2; localX++) {
            for (int localZ = -1; localZ <= 1; localZ++) {
                if (localX == 0 && localZ == 0) continue;
                if (localX == 0 && localZ == -1) continue;
                Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
                class_2338 target = center.method_10069(worldOffset.x(), 0, worldOffset.z());
                // Any slot that fails method_45474 aborts the attempt before anything is placed,
                // so a failed assembly changes no blocks.
                if (!level.method_8320(target).method_45474()) return false;
            }
        }
        // Raised while placing so that callbacks fired by each placement can see a structure
        // change in progress. The finally block resets it even if placement throws.
        structureCallbacksSuppressed = true;
        try {
            for (int localX = -2; localX <= 2; localX++) {
                for (int localZ = -1; localZ <= 1; localZ++) {
                    if (localX == 0 && localZ == 0) continue;
                    if (localX == 0 && localZ == -1) continue;
                    Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
                    class_2338 target = center.method_10069(worldOffset.x(), 0, worldOffset.z());
                    // LOCAL_X and LOCAL_Z store the slot shifted into the ranges 0..4 and 0..2;
                    // findCore subtracts the same 2 and 1 to recover localX and localZ.
                    class_2680 shellState = PokerRegistry.TABLE_SHELL_BLOCK.method_9564()
                        .method_11657(PokerTableShellBlock.FACING, facing)
                        .method_11657(PokerTableShellBlock.LOCAL_X, localX + 2)
                        .method_11657(PokerTableShellBlock.LOCAL_Z, localZ + 1);
                    level.method_8652(target, shellState, 3);
                }
            }
        } finally {
            structureCallbacksSuppressed = false;
        }
        return true;
    }

    static void removeCenterSilently(class_1937 level, class_2338 center) {
        // Removes the core without cascading through the shells. The dealer is cleaned up first,
        // because cleanupDealer needs the block entity at center, which is read before the block
        // is removed.
        structureCallbacksSuppressed = true;
        try {
            cleanupDealer(level, center);
            level.method_8650(center, false);
        } finally {
            structureCallbacksSuppressed = false;
        }
    }

    static void disassemble(class_1937 level, class_2338 center, class_2350 facing, @Nullable class_1657 breaker, boolean dropCenter) {
        // A call made while another structure change is under way returns at once. This stops the
        // shell removals below from re-entering disassemble through their removal callbacks.
        if (structureCallbacksSuppressed) return;
        structureCallbacksSuppressed = true;
        try {
            cleanupDealer(level, center);
            for (int localX = -2; localX <= 2; localX++) {
                // Walks the same rotated 5 by 3 footprint as tryAssemble and removes only shell
                // blocks.
                for (int localZ = -1; localZ <= 1; localZ++) {
                    Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
                    class_2338 target = center.method_10069(worldOffset.x(), 0, worldOffset.z());
                    class_2680 state = level.method_8320(target);
                    // The core slot is destroyed with the breaker only when dropCenter is set and
                    // the slot still holds TABLE_BLOCK. Other slots are cleared only if they hold
                    // a shell block, so other blocks inside the footprint are left in place.
                    if (localX == 0 && localZ == 0) {
                        if (dropCenter && state.method_27852(PokerRegistry.TABLE_BLOCK)) {
                            level.method_8651(target, true, breaker);
                        }
                        continue;
                    }
                    if (state.method_27852(PokerRegistry.TABLE_SHELL_BLOCK)) {
                        level.method_8650(target, false);
                    }
                }
            }
        } finally {
            structureCallbacksSuppressed = false;
        }
    }

    static void cleanupDealer(class_1937 level, class_2338 center) {
        // Does nothing when the center has no PokerTableBlockEntity, for example when the core is
        // already gone.
        if (!(level.method_8321(center) instanceof PokerTableBlockEntity table)) return;
        table.removeDealer();
    }

    /**
     * First trusts the slot stored in the shell's state and subtracts the rotated offset from the
     * shell's position. For example, under field_11035 a shell with LOCAL_X 4 and LOCAL_Z 1 is
     * local (2, 0), so the candidate core is 2 blocks toward negative X. If that spot is not
     * TABLE_BLOCK, or the state is not a shell, the method falls back to findNearbyCore.
     */
    @Nullable
    public static class_2338 findCore(class_1937 level, class_2338 shellPos, class_2680 shellState) {
        if (shellState.method_27852(PokerRegistry.TABLE_SHELL_BLOCK)) {
            class_2350 facing = shellState.method_11654(PokerTableShellBlock.FACING);
            int localX = shellState.method_11654(PokerTableShellBlock.LOCAL_X) - 2;
            int localZ = shellState.method_11654(PokerTableShellBlock.LOCAL_Z) - 1;
            Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
            class_2338 candidate = shellPos.method_10069(-worldOffset.x(), 0, -worldOffset.z());
            if (level.method_8320(candidate).method_27852(PokerRegistry.TABLE_BLOCK)) return candidate;
        }
        return findNearbyCore(level, shellPos);
    }

    /**
     * Scans a fixed, unrotated box of dx -2..2 and dz -1..1 around the position. It returns the
     * first TABLE_BLOCK found with dx as the outer loop, or null if none is found.
     */
    @Nullable
    public static class_2338 findNearbyCore(class_1937 level, class_2338 around) {
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 candidate = around.method_10069(dx, 0, dz);
                if (level.method_8320(candidate).method_27852(PokerRegistry.TABLE_BLOCK)) return candidate;
            }
        }
        return null;
    }

    /**
     * Maps integer slots by quarter turns: field_11035 and any unlisted direction leave the slot
     * unchanged, and field_11043 is a half turn. For example, local (2, 1) becomes (-1, 2) under
     * field_11039 and (1, -2) under field_11034.
     */
    static Offset rotateLocalOffset(int localX, int localZ, class_2350 facing) {
        return switch (facing) {
            case field_11035 -> new Offset(localX, localZ);
            case field_11043 -> new Offset(-localX, -localZ);
            case field_11039 -> new Offset(-localZ, localX);
            case field_11034 -> new Offset(localZ, -localX);
            default -> new Offset(localX, localZ);
        };
    }

    /**
     * Applies the same mapping as rotateLocalOffset to vectors while keeping Y, so block slots and
     * PokerTableLayout offsets turn identically.
     */
    static class_243 rotateLocal(class_243 local, class_2350 facing) {
        return switch (facing) {
            case field_11035 -> local;
            case field_11043 -> new class_243(-local.field_1352, local.field_1351, -local.field_1350);
            case field_11039 -> new class_243(-local.field_1350, local.field_1351, local.field_1352);
            case field_11034 -> new class_243(local.field_1350, local.field_1351, -local.field_1352);
            default -> local;
        };
    }

    static class_243 rotateLocal(double localX, double localZ, class_2350 facing) {
        return rotateLocal(new class_243(localX, 0.0D, localZ), facing);
    }

    /**
     * Places the dealer 1.15 blocks along local negative Z from the core's horizontal center, at
     * the core's base Y. Under field_11035 a core at (0, 64, 0) gives (0.5, 64, -0.65).
     */
    static class_243 dealerSpawnPosition(class_2338 center, class_2350 facing) {
        class_243 offset = rotateLocal(0.0D, -DEALER_DISTANCE_FROM_CENTER, facing);
        return new class_243((double)center.method_10263() + 0.5D + offset.field_1352, (double)center.method_10264(), (double)center.method_10260() + 0.5D + offset.field_1350);
    }

    /**
     * Quarter-turn angle for each facing, which PokerTableLayout adds to card yaws; field_11035
     * and any unlisted direction give 0.
     */
    public static int modelRotationDegrees(class_2350 facing) {
        return switch (facing) {
            case field_11039 -> 90;
            case field_11043 -> 180;
            case field_11034 -> 270;
            default -> 0;
        };
    }

    record Offset(int x, int z) {
    }
}
