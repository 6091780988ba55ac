/*
 * Builds, finds and tears down a one-layer table made of a centre block and seven shell blocks
 * around it, leaving local cell (0,-1) empty, the same cell dealerSpawnPosition points at. Local
 * grid coordinates become world offsets by facing through rotateLocalOffset, and each shell stores
 * its facing and local cell so findCore can walk back to the centre. The static
 * structureCallbacksSuppressed flag is raised while this class places or removes blocks itself, so
 * shell removal callbacks, which call disassemble, do not start a second teardown. The flag is one
 * static field shared by every level and caller.
 */
package com.wallet.blackjack;

import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public final class BlackjackTableMultiblock {
    /**
     * Used as both outline and collision shape for shells; its height of 14 matches
     * TABLE_SURFACE_Y, which is 14/16 = 0.875 of a block.
     */
    static final class_265 TABLE_SHAPE = class_2248.method_9541(0, 0, 0, 16, 14, 16);
    public static final double TABLE_SURFACE_Y = 14 / 16.0;
    /**
     * The dealer stands this many blocks along local -Z from the centre, before rotation by
     * facing.
     */
    private static final double DEALER_DISTANCE_FROM_CENTER = 1.0;
    /**
     * True only inside the try blocks below; finally always resets it, even when a block change
     * throws.
     */
    private static boolean structureCallbacksSuppressed;

    private BlackjackTableMultiblock() {
    }

    static boolean isStructureCallbacksSuppressed() {
        return structureCallbacksSuppressed;
    }

    /**
     * Runs two passes over the same seven cells: the first only checks and returns false before
     * anything is placed, the second places shells, so a failed check never leaves a half-built
     * table.
     */
    static boolean tryAssemble(class_1937 level, class_2338 center, class_2350 facing) {
        for (int localX = -1; localX <= 1; localX++) {
            for (int localZ = -1; localZ <= 1; localZ++) {
                // Skips the centre and local (0,-1), leaving the cell in front of the centre open
                // for the dealer.
                if (localX == 0 && (localZ == 0 || localZ == -1)) {
                    continue;
                }
                Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
                class_2338 target = center.method_10069(worldOffset.x(), 0, worldOffset.z());
                // One target failing the method_45474 check aborts the whole assembly.
                if (!level.method_8320(target).method_45474()) {
                    return false;
                }
            }
        }

        // Raised for the placement pass so shell callbacks that consult
        // isStructureCallbacksSuppressed do not disassemble while shells are being set.
        structureCallbacksSuppressed = true;
        try {
            for (int localX = -1; localX <= 1; localX++) {
                for (int localZ = -1; localZ <= 1; localZ++) {
                    if (localX == 0 && (localZ == 0 || localZ == -1)) {
                        continue;
                    }
                    Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
                    class_2338 target = center.method_10069(worldOffset.x(), 0, worldOffset.z());
                    // Local offsets -1..1 are stored shifted by one to fit the 0..2 property
                    // range; local (-1,1) is stored as LOCAL_X 0, LOCAL_Z 2.
                    class_2680 shellState = BlackjackRegistry.TABLE_SHELL_BLOCK.method_9564()
                            .method_11657(BlackjackTableShellBlock.FACING, facing)
                            .method_11657(BlackjackTableShellBlock.LOCAL_X, localX + 1)
                            .method_11657(BlackjackTableShellBlock.LOCAL_Z, localZ + 1);
                    level.method_8652(target, shellState, 3);
                }
            }
        } finally {
            structureCallbacksSuppressed = false;
        }
        return true;
    }

    /**
     * Removes the dealer and only the centre block with the flag raised, so shells left behind do
     * not trigger a teardown from this removal.
     */
    static void removeCenterSilently(class_1937 level, class_2338 center) {
        structureCallbacksSuppressed = true;
        try {
            cleanupDealer(level, center);
            level.method_8650(center, false);
        } finally {
            structureCallbacksSuppressed = false;
        }
    }

    /**
     * Returns at once while the flag is up; this stops the shell removals below, which reach this
     * method again through the shell callback, from recursing.
     */
    static void disassemble(class_1937 level, class_2338 center, @Nullable class_1657 breaker, boolean dropCenter) {
        if (structureCallbacksSuppressed) {
            return;
        }
        structureCallbacksSuppressed = true;
        try {
            cleanupDealer(level, center);
            // Scans the full unrotated 3x3 in world coordinates, so the structure's facing does
            // not matter here.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    class_2338 target = center.method_10069(dx, 0, dz);
                    class_2680 state = level.method_8320(target);
                    if (dx == 0 && dz == 0) {
                        // The centre is passed to method_8651 with breaker only when dropCenter is
                        // true and it is still the table block.
                        if (dropCenter && state.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                            level.method_8651(target, true, breaker);
                        }
                    } else if (state.method_27852(BlackjackRegistry.TABLE_SHELL_BLOCK)) {
                        level.method_8650(target, false);
                    }
                }
            }
        } finally {
            structureCallbacksSuppressed = false;
        }
    }

    /**
     * Does nothing when the block entity at centre is missing or not a BlackjackTableBlockEntity.
     */
    static void cleanupDealer(class_1937 level, class_2338 center) {
        class_2586 blockEntity = level.method_8321(center);
        if (blockEntity instanceof BlackjackTableBlockEntity table) {
            table.removeDealer();
        }
    }

    /**
     * Inverts the shell's stored offset: with default facing, LOCAL_X 0 and LOCAL_Z 2 give local
     * (-1,1), world offset (-1,1), so the centre is shellPos + (1,0,-1). Falls back to a scan when
     * the state is not a shell or no table block sits there.
     */
    public static @Nullable class_2338 findCore(class_1937 level, class_2338 shellPos, class_2680 shellState) {
        if (shellState.method_27852(BlackjackRegistry.TABLE_SHELL_BLOCK)) {
            class_2350 facing = shellState.method_11654(BlackjackTableShellBlock.FACING);
            int localX = shellState.method_11654(BlackjackTableShellBlock.LOCAL_X) - 1;
            int localZ = shellState.method_11654(BlackjackTableShellBlock.LOCAL_Z) - 1;
            Offset worldOffset = rotateLocalOffset(localX, localZ, facing);
            class_2338 candidate = shellPos.method_10069(-worldOffset.x(), 0, -worldOffset.z());
            if (level.method_8320(candidate).method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                return candidate;
            }
        }

        return findNearbyCore(level, shellPos);
    }

    /**
     * Checks the nine cells including around itself, dx then dz from -1, and returns the first
     * table block found, or null when there is none.
     */
    public static @Nullable class_2338 findNearbyCore(class_1937 level, class_2338 around) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 candidate = around.method_10069(dx, 0, dz);
                if (level.method_8320(candidate).method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Quarter-turn rotation of a local offset; with field_11034, local (1,0) becomes (0,-1). The
     * default branch, which covers field_11035 and any other direction, leaves the offset
     * unchanged.
     */
    static Offset rotateLocalOffset(int localX, int localZ, class_2350 facing) {
        return switch (facing) {
            case field_11043 -> new Offset(-localX, -localZ);
            case field_11034 -> new Offset(localZ, -localX);
            case field_11039 -> new Offset(-localZ, localX);
            default -> new Offset(localX, localZ);
        };
    }

    /**
     * Same rotation as rotateLocalOffset on the two horizontal axes, with the vertical component
     * kept as is.
     */
    static class_243 rotateLocal(class_243 local, class_2350 facing) {
        return switch (facing) {
            case field_11043 -> new class_243(-local.field_1352, local.field_1351, -local.field_1350);
            case field_11034 -> new class_243(local.field_1350, local.field_1351, -local.field_1352);
            case field_11039 -> new class_243(-local.field_1350, local.field_1351, local.field_1352);
            default -> local;
        };
    }

    static class_243 rotateLocal(double localX, double localZ, class_2350 facing) {
        return rotateLocal(new class_243(localX, 0.0, localZ), facing);
    }

    /**
     * Adds the rotated dealer offset to the centre of the block horizontally and keeps the block's
     * own Y; with default facing, centre (10,64,20) gives (10.5,64,19.5).
     */
    static class_243 dealerSpawnPosition(class_2338 center, class_2350 facing) {
        class_243 offset = rotateLocal(0.0, -DEALER_DISTANCE_FROM_CENTER, facing);
        return new class_243(
                center.method_10263() + 0.5 + offset.field_1352,
                center.method_10264(),
                center.method_10260() + 0.5 + offset.field_1350
        );
    }

    /**
     * Degrees per facing, pairing with the branches of rotateLocal; field_11035 and any other
     * direction get 0.
     */
    public static int modelRotationDegrees(class_2350 facing) {
        return switch (facing) {
            case field_11043 -> 180;
            case field_11034 -> 270;
            case field_11039 -> 90;
            default -> 0;
        };
    }

    /**
     * Horizontal world-space offset produced by rotateLocalOffset.
     */
    record Offset(int x, int z) {
    }
}
