/*
 * Converts between the table core and its segments, and maps local table coordinates into world
 * space for each horizontal facing. localOffset is the single source of the layout: blockPos
 * applies it and corePos reverses it, so the two are inverses for the same facing and slot. Stand
 * spots, wheel center, felt positions and bounds share these conventions, with facing field_11035
 * as the unrotated frame.
 */
package com.wallet.roulette;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;

/**
 * Shared geometry for the horizontal three-segment table. {@code localZ = 1} is the anchor,
 * {@code 0} is the wheel-shell side, and {@code 2} is the betting-shell side.
 */
public final class RouletteTableGeometry {

    /**
     * Block offset in X and Z from the core to a segment.
     */
    public record Offset(int x, int z) {}

    /**
     * Box relative to the core's corner: one block in X, 1.25 high, and Z from -1 to 2, covering
     * three blocks laid along Z.
     */
    private static final class_238 RELATIVE_VISUAL_BOUNDS =
            new class_238(0.0, 0.0, -1.0, 1.0, 1.25, 2.0);

    private RouletteTableGeometry() {}

    public static class_2338 corePos(class_2338 clickedPos, class_2350 facing, int localZ) {
        Offset offset = localOffset(facing, localZ);
        // Subtracting the slot's offset from the clicked block gives the core. For example, facing
        // east, slot 0 has offset (-1, 0), so a click at x=10 gives a core at x=11.
        return clickedPos.method_10069(-offset.x(), 0, -offset.z());
    }

    public static class_2338 blockPos(class_2338 corePos, class_2350 facing, int localZ) {
        Offset offset = localOffset(facing, localZ);
        return corePos.method_10069(offset.x(), 0, offset.z());
    }

    public static class_2338 wheelShellPos(class_2338 corePos, class_2350 facing) {
        return blockPos(corePos, facing, 0);
    }

    public static class_2338 bettingShellPos(class_2338 corePos, class_2350 facing) {
        return blockPos(corePos, facing, 2);
    }

    public static class_2338 playerStandPos(class_2338 corePos, class_2350 facing) {
        // The player spot is one block past the betting shell in the facing direction. Facing
        // south with the core at z=0, the betting shell is at z=1 and the spot at z=2.
        return bettingShellPos(corePos, facing).method_10093(facing);
    }

    public static class_243 playerStandCenter(class_2338 corePos, class_2350 facing) {
        return playerStandPos(corePos, facing).method_46558();
    }

    /**
     * Returns five spots in fixed order: both sides of the core, both sides of the betting shell,
     * then the front spot.
     */
    public static class_2338[] playerStandCandidates(class_2338 corePos, class_2350 facing) {
        class_2338 coreLeft = corePos.method_10093(facing.method_10170());
        class_2338 coreRight = corePos.method_10093(facing.method_10160());
        class_2338 bettingPos = bettingShellPos(corePos, facing);
        class_2338 bettingLeft = bettingPos.method_10093(facing.method_10170());
        class_2338 bettingRight = bettingPos.method_10093(facing.method_10160());
        class_2338 frontCenter = playerStandPos(corePos, facing);
        return new class_2338[] { coreLeft, coreRight, bettingLeft, bettingRight, frontCenter };
    }

    public static Offset localOffset(class_2350 facing, int localZ) {
        // Slot 1 maps to no offset, slot 0 to -1 and slot 2 to +1 on the facing's axis, negated
        // for north and west, so the betting shell lies toward the facing and the wheel away from
        // it. Vertical facings fall into the south case.
        int dz = localZ - 1;
        return switch (facing) {
            case field_11035 -> new Offset(0, dz);
            case field_11043 -> new Offset(0, -dz);
            case field_11034 -> new Offset(dz, 0);
            case field_11039 -> new Offset(-dz, 0);
            default -> new Offset(0, dz);
        };
    }

    public static class_243 relativeWheelCenter(class_2350 facing) {
        // The local wheel offset (0, 0, -1) is rotated into the facing, then moved to a block
        // center. Facing south gives (0.5, 0, -0.5), the center of the block behind the core.
        class_243 wheelOffset = rotateLocal(new class_243(0.0, 0.0, -1.0), facing);
        return new class_243(0.5 + wheelOffset.field_1352, 0.0, 0.5 + wheelOffset.field_1350);
    }

    public static class_243 relativeFeltPosition(float boardX, float boardY, class_2350 facing) {
        // Board units are 1/64 of a block, so boardX 32 is half a block.
        double localX = boardX / 64.0f;
        double localZ = boardY / 64.0f;
        // South keeps board coordinates as they are; other facings turn the unit square about its
        // center, so facing north maps board (0, 0) to (1, 0, 1).
        return switch (facing) {
            case field_11043 -> new class_243(1.0 - localX, 0.0, 1.0 - localZ);
            case field_11034 -> new class_243(localZ, 0.0, 1.0 - localX);
            case field_11039 -> new class_243(1.0 - localZ, 0.0, localX);
            default -> new class_243(localX, 0.0, localZ);
        };
    }

    public static class_238 relativeVisualBounds() {
        return RELATIVE_VISUAL_BOUNDS;
    }

    public static class_238 worldVisualBounds(class_2338 corePos) {
        // The fixed box is only translated by the core position; it is not rotated for the facing.
        return RELATIVE_VISUAL_BOUNDS.method_996(corePos);
    }

    /**
     * Rotates about the Y axis and leaves Y untouched; south and vertical facings return the input
     * unchanged. Facing east maps (1, 0, 0) to (0, 0, -1).
     */
    public static class_243 rotateLocal(class_243 local, class_2350 facing) {
        return switch (facing) {
            case field_11043 -> new class_243(-local.field_1352, local.field_1351, -local.field_1350);
            case field_11034 -> new class_243(local.field_1350, local.field_1351, -local.field_1352);
            case field_11039 -> new class_243(-local.field_1350, local.field_1351, local.field_1352);
            default -> local;
        };
    }
}
