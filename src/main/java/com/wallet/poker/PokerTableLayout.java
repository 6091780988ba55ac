/*
 * Computes world-space positions and yaws for everything drawn at a poker table: hole cards, bets,
 * seats, board cards, pot, dealer button and action markers. Each position starts from a per-seat
 * or table-wide offset in a table-local frame. PokerTableMultiblock.rotateLocal turns that offset
 * for the table's facing, and the result is added to the table center at surface height, or at
 * floor level for patron seats. Yaws add PokerTableMultiblock.modelRotationDegrees to a fixed base
 * angle, so positions and yaws for one facing stay aligned. Seat indices pick rows of a fixed
 * six-entry table and are not range-checked.
 */
package com.wallet.poker;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

public final class PokerTableLayout {
    /**
     * Radius in blocks around a seat anchor within which isWithinSeatTether accepts a player. The
     * squared copy below lets that check compare squared distances without taking a square root.
     */
    public static final double SEAT_TETHER_DISTANCE = 4.5D;
    private static final double SEAT_TETHER_DISTANCE_SQR = SEAT_TETHER_DISTANCE * SEAT_TETHER_DISTANCE;
    /**
     * Extra horizontal distance, in blocks, that patronSeatOffset adds to a seat anchor's distance
     * from the table center when placing a seated patron.
     */
    private static final double PATRON_SEAT_OUTSET = 0.65D;

    /**
     * One entry per seatIndex 0 to 5, with offsets relative to the table center in the local
     * frame, so any other index throws ArrayIndexOutOfBoundsException. The two end seats fan their
     * cards along Z and the four long-side seats fan along X. The entries mirror each other across
     * X = 0, and their yaws are paired to sum to 360.
     */
    private static final SeatDefinition[] PLAYER_SEATS = new SeatDefinition[]{
        new SeatDefinition(new class_243(-1.55D, 0.0D, 0.05D), new class_243(0.0D, 0.0D, 1.0D), new class_243(1.0D, 0.0D, 0.0D), 270.0F, new class_243(-2.35D, 0.0D, 0.05D), new class_243(-1.3D, 0.0D, 0.25D), new class_243(-1.12D, 0.0D, 0.02D), new class_243(-1.55D, 0.0D, -0.15D)),
        new SeatDefinition(new class_243(-1.22D, 0.0D, 0.92D), new class_243(1.0D, 0.0D, 0.0D), new class_243(0.0D, 0.0D, -1.0D), 198.0F, new class_243(-1.9D, 0.0D, 1.85D), new class_243(-1.12D, 0.0D, 0.98D), new class_243(-1.05D, 0.0D, 0.74D), new class_243(-1.26D, 0.0D, 0.55D)),
        new SeatDefinition(new class_243(-0.45D, 0.0D, 1.22D), new class_243(1.0D, 0.0D, 0.0D), new class_243(0.0D, 0.0D, -1.0D), 182.0F, new class_243(-0.65D, 0.0D, 2.2D), new class_243(-0.42D, 0.0D, 1.25D), new class_243(-0.35D, 0.0D, 0.98D), new class_243(-0.46D, 0.0D, 0.76D)),
        new SeatDefinition(new class_243(0.45D, 0.0D, 1.22D), new class_243(1.0D, 0.0D, 0.0D), new class_243(0.0D, 0.0D, -1.0D), 178.0F, new class_243(0.65D, 0.0D, 2.2D), new class_243(0.42D, 0.0D, 1.25D), new class_243(0.35D, 0.0D, 0.98D), new class_243(0.46D, 0.0D, 0.76D)),
        new SeatDefinition(new class_243(1.22D, 0.0D, 0.92D), new class_243(1.0D, 0.0D, 0.0D), new class_243(0.0D, 0.0D, -1.0D), 162.0F, new class_243(1.9D, 0.0D, 1.85D), new class_243(1.12D, 0.0D, 0.98D), new class_243(1.05D, 0.0D, 0.74D), new class_243(1.26D, 0.0D, 0.55D)),
        new SeatDefinition(new class_243(1.55D, 0.0D, 0.05D), new class_243(0.0D, 0.0D, 1.0D), new class_243(-1.0D, 0.0D, 0.0D), 90.0F, new class_243(2.35D, 0.0D, 0.05D), new class_243(1.3D, 0.0D, 0.25D), new class_243(1.12D, 0.0D, 0.02D), new class_243(1.55D, 0.0D, -0.15D))
    };

    /**
     * Table-wide local offsets, rotated and added to the surface center like the per-seat ones.
     * Negative Z is the side where dealerSpawnPosition puts the dealer, at local Z -1.15.
     */
    private static final class_243 DEALER_CARD_ORIGIN = new class_243(0.0D, 0.0D, -0.52D);
    private static final class_243 BOARD_CENTER = new class_243(0.0D, 0.0D, 0.04D);
    private static final class_243 POT_CENTER = new class_243(0.0D, 0.0D, -0.34D);
    private static final class_243 BUTTON_BASE = new class_243(0.0D, 0.0D, -0.02D);

    private PokerTableLayout() {
    }

    /**
     * Gives the top-surface point of the core block: its horizontal center plus 0.875 in Y,
     * matching TABLE_SURFACE_Y and the 14/16 height of TABLE_SHAPE. For example, a core at (10,
     * 64, -3) gives (10.5, 64.875, -2.5).
     */
    public static class_243 getTableCenter(class_2338 tablePos) {
        return new class_243((double)tablePos.method_10263() + 0.5D, (double)tablePos.method_10264() + 0.875D, (double)tablePos.method_10260() + 0.5D);
    }

    /**
     * Uses the same horizontal center at the block's base Y, because patron seat anchors sit on
     * the floor rather than on the table top.
     */
    public static class_243 getTableFloorCenter(class_2338 tablePos) {
        return new class_243((double)tablePos.method_10263() + 0.5D, (double)tablePos.method_10264(), (double)tablePos.method_10260() + 0.5D);
    }

    public static class_243 getDealerDealOrigin(class_2338 tablePos, class_2350 facing) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(DEALER_CARD_ORIGIN, facing));
    }

    public static class_243 getSeatAnchor(class_2338 tablePos, class_2350 facing, int seatIndex) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(PLAYER_SEATS[seatIndex].seatAnchorOffset(), facing));
    }

    /**
     * Unlike getSeatAnchor, the offset is first pushed outward by PATRON_SEAT_OUTSET with its Y
     * set to zero. It is then added to the floor center instead of the surface center.
     */
    public static class_243 getPatronSeatAnchor(class_2338 tablePos, class_2350 facing, int seatIndex) {
        class_243 local = patronSeatOffset(PLAYER_SEATS[seatIndex].seatAnchorOffset(), PATRON_SEAT_OUTSET);
        return getTableFloorCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(local, facing));
    }

    public static class_243 getSeatHoleCardPosition(class_2338 tablePos, class_2350 facing, int seatIndex, int cardIndex) {
        SeatDefinition seat = PLAYER_SEATS[seatIndex];
        // Card 0 sits 0.11 along the negative fan axis and every other index sits 0.11 along the
        // positive one, so the two hole cards are 0.22 apart. For seat 2, whose fan axis is +X,
        // they land at local X -0.56 and -0.34.
        double cardOffset = cardIndex == 0 ? -0.11D : 0.11D;
        class_243 local = seat.holeCardBase().method_1019(seat.fanAxis().method_1021(cardOffset));
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(local, facing));
    }

    public static class_243 getSeatCommittedBetPosition(class_2338 tablePos, class_2350 facing, int seatIndex) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(PLAYER_SEATS[seatIndex].committedBetOffset(), facing));
    }

    public static class_243 getSeatStagedBetPosition(class_2338 tablePos, class_2350 facing, int seatIndex) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(PLAYER_SEATS[seatIndex].stagedBetOffset(), facing));
    }

    public static class_243 getCommunityCardPosition(class_2338 tablePos, class_2350 facing, int boardIndex) {
        double spacing = 0.34D;
        // Five board cards are centered on index 2 with 0.34 between neighbours: index 0 lands
        // 0.68 toward negative local X of BOARD_CENTER and index 4 lands 0.68 toward positive X.
        double offset = ((double)boardIndex - 2.0D) * spacing;
        class_243 local = BOARD_CENTER.method_1019(new class_243(offset, 0.0D, 0.0D));
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(local, facing));
    }

    public static class_243 getPotPosition(class_2338 tablePos, class_2350 facing) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(POT_CENTER, facing));
    }

    /**
     * The button sits next to the seat's committed bet, shifted 0.02 toward negative local Z by
     * BUTTON_BASE. For seat 0 this is local (-1.3, 0, 0.23).
     */
    public static class_243 getDealerButtonPosition(class_2338 tablePos, class_2350 facing, int seatIndex) {
        SeatDefinition seat = PLAYER_SEATS[seatIndex];
        class_243 local = seat.committedBetOffset().method_1019(BUTTON_BASE);
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(local, facing));
    }

    /**
     * The sum of the seat's base yaw and the facing's model rotation is not wrapped, so seat 0
     * with a facing that rotates 270 returns 540.
     */
    public static float getSeatCardYaw(class_2350 facing, int seatIndex) {
        return PLAYER_SEATS[seatIndex].baseYawDegrees() + PokerTableMultiblock.modelRotationDegrees(facing);
    }

    /**
     * Board cards share one base angle of 180 and turn with the table in the same way as seat
     * yaws.
     */
    public static float getCommunityCardYaw(class_2350 facing) {
        return 180.0F + PokerTableMultiblock.modelRotationDegrees(facing);
    }

    /**
     * Compares squared 3D distances, so the limit is 4.5 blocks from the seat anchor, which lies
     * at table-surface height.
     */
    public static boolean isWithinSeatTether(class_2338 tablePos, class_2350 facing, int seatIndex, class_243 playerPos) {
        return playerPos.method_1025(getSeatAnchor(tablePos, facing, seatIndex)) <= SEAT_TETHER_DISTANCE_SQR;
    }

    /**
     * holeCardBase is the midpoint between a seat's two hole cards and fanAxis is the unit
     * direction they spread along. The other offsets place the seat anchor, the committed and
     * staged bets, and the action marker, all relative to the table center.
     */
    private record SeatDefinition(
        class_243 holeCardBase,
        class_243 fanAxis,
        class_243 inwardAxis,
        float baseYawDegrees,
        class_243 seatAnchorOffset,
        class_243 committedBetOffset,
        class_243 stagedBetOffset,
        class_243 actionMarkerOffset
    ) {
    }

    // Pushes the seat anchor further out from the table center by the given horizontal distance.
    private static class_243 patronSeatOffset(class_243 seatAnchorOffset, double outset) {
        double horizontal = Math.hypot(seatAnchorOffset.field_1352, seatAnchorOffset.field_1350);
        // An anchor within 0.0001 of the center has no outward direction, so it is returned with Y
        // flattened but otherwise unmoved, which avoids dividing by a near-zero length.
        if (horizontal <= 0.0001D) {
            return new class_243(seatAnchorOffset.field_1352, 0.0D, seatAnchorOffset.field_1350);
        }
        // Scaling by 1 + outset / horizontal lengthens the horizontal vector by exactly outset.
        // Seat 0's anchor (-2.35, 0.05) has length about 2.3505, so it moves to roughly (-3.00,
        // 0.064).
        double scale = 1.0D + outset / horizontal;
        return new class_243(seatAnchorOffset.field_1352 * scale, 0.0D, seatAnchorOffset.field_1350 * scale);
    }

    /**
     * Built like the bet positions, from the seat's actionMarkerOffset rotated and added to the
     * surface center.
     */
    public static class_243 getActionMarkerPosition(class_2338 tablePos, class_2350 facing, int seatIndex) {
        return getTableCenter(tablePos).method_1019(PokerTableMultiblock.rotateLocal(PLAYER_SEATS[seatIndex].actionMarkerOffset(), facing));
    }
}
