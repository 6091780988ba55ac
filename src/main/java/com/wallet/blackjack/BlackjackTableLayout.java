/*
 * Turns a table block position and FACING into world positions and yaws: card spots for four
 * player seats and the dealer, seat anchors for players, and the dealer shoe. Each point starts as
 * a local offset from getTableCenter and is converted to world space by
 * BlackjackTableMultiblock.rotateLocal; each yaw adds modelRotationDegrees(facing) to a base yaw
 * for the seat. Cards in a hand are centered on a base offset and spread along the seat's fan
 * axis. The spacing shrinks so the fan stays within a maximum span, and getFanRotation scales the
 * fan angle down by the same ratio.
 */
package com.wallet.blackjack;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

public final class BlackjackTableLayout {
    /**
     * The table constants are local-space distances in blocks: base gap between cards, the widest
     * total fan allowed, and the gap between split hands.
     */
    public static final double TABLE_PLAYER_CARD_SPACING = 0.19;
    public static final double TABLE_DEALER_CARD_SPACING = 0.17;
    public static final double TABLE_PLAYER_MAX_FAN_SPAN = 0.75;
    public static final double TABLE_DEALER_MAX_FAN_SPAN = 0.60;
    public static final double TABLE_HAND_SPLIT_SPACING = 0.52;
    public static final float TABLE_PLAYER_FAN_ROTATION_DEGREES = 6.5f;
    public static final float TABLE_DEALER_FAN_ROTATION_DEGREES = 4.5f;
    public static final double OVERLAY_CARD_SPACING = 0.24;
    public static final double OVERLAY_MAX_FAN_SPAN = 1.08;
    /**
     * Extra horizontal distance that patronSeatOffset adds to a seat anchor.
     */
    private static final double PATRON_SEAT_OUTSET = 0.55;

    public static final double SEAT_TETHER_DISTANCE = 3.5;
    /**
     * Squared (12.25) so isWithinSeatTether can compare it directly with method_1025's result.
     */
    private static final double SEAT_TETHER_DISTANCE_SQR = SEAT_TETHER_DISTANCE * SEAT_TETHER_DISTANCE;

    /**
     * Fields of each seat are in local table space: card base, fan axis, split axis, base yaw, and
     * seat anchor. seatIndex indexes this array directly, so only 0 to 3 are valid.
     */
    private static final SeatDefinition[] PLAYER_SEATS = {
        new SeatDefinition(new class_243(-0.75, 0.00, 0.80), new class_243(1, 0, 0), new class_243(0, 0, -1), 192f, new class_243(-1.10, 0.0, 2.10)),
        new SeatDefinition(new class_243( 0.75, 0.00, 0.80), new class_243(1, 0, 0), new class_243(0, 0, -1), 168f, new class_243( 1.10, 0.0, 2.10)),
        new SeatDefinition(new class_243(-0.85, 0.00, 0.10), new class_243(0, 0, 1), new class_243(1, 0, 0), 270f, new class_243(-2.10, 0.0, 0.00)),
        new SeatDefinition(new class_243( 0.85, 0.00, 0.10), new class_243(0, 0, 1), new class_243(-1, 0, 0), 90f, new class_243( 2.10, 0.0, 0.00))
    };

    /**
     * Seat indices in turn order; each of the four seats appears exactly once.
     */
    public static final int[] PLAY_ORDER = {3, 1, 0, 2};

    private static final SeatDefinition DEALER = new SeatDefinition(
        new class_243(0.00, 0.00, -0.24),
        new class_243(1, 0, 0),
        new class_243(0, 0, 1),
        0f,
        new class_243(0.00, 0.00, -1.00)
    );

    /**
     * The stack offset is measured from the table center, while the wall and deal-origin offsets
     * are measured from the stack.
     */
    private static final LocalDealerShoeRig DEALER_SHOE_RIG = new LocalDealerShoeRig(
        new class_243(0.78, 0.00, -0.61),
        new class_243(0.00, 0.00, -0.21),
        new class_243(-0.09, 0.00, 0.17)
    );

    private BlackjackTableLayout() {}

    public static class_243 getPlayerCardPosition(class_2338 tablePos, class_2350 facing, int seatIndex, int handIndex, int totalHands, int cardIndex, int handSize) {
        SeatDefinition seat = PLAYER_SEATS[seatIndex];
        // Split hands shift along the seat's splitAxis; two hands give offsets of -0.26 and +0.26,
        // and a single hand gives 0.
        class_243 seatBase = seat.cardBaseOffset().method_1019(seat.splitAxis().method_1021(splitOffset(handIndex, totalHands)));
        // Spacing shrinks for long hands; five cards give min(0.19, 0.75/4) = 0.1875.
        return getCardPosition(tablePos, facing, seatBase, seat.fanAxis(), cardIndex, handSize, getCardSpacing(handSize, TABLE_PLAYER_CARD_SPACING, TABLE_PLAYER_MAX_FAN_SPAN));
    }

    public static float getPlayerCardYaw(class_2350 facing, int seatIndex, int cardIndex, int handSize) {
        // The yaw is the seat's base plus the model rotation for facing plus the fan angle, which
        // uses the same spacing as the card positions so angle and spread stay in step.
        return PLAYER_SEATS[seatIndex].baseYawDegrees() + BlackjackTableMultiblock.modelRotationDegrees(facing)
            + getFanRotation(cardIndex, handSize, TABLE_PLAYER_FAN_ROTATION_DEGREES, getCardSpacing(handSize, TABLE_PLAYER_CARD_SPACING, TABLE_PLAYER_MAX_FAN_SPAN), TABLE_PLAYER_CARD_SPACING);
    }

    public static class_243 getDealerCardPosition(class_2338 tablePos, class_2350 facing, int cardIndex, int handSize) {
        // Dealer spacing is capped by 0.60; four cards give min(0.17, 0.60/3 = 0.20) = 0.17.
        return getCardPosition(tablePos, facing, DEALER.cardBaseOffset(), DEALER.fanAxis(), cardIndex, handSize, getCardSpacing(handSize, TABLE_DEALER_CARD_SPACING, TABLE_DEALER_MAX_FAN_SPAN));
    }

    public static class_243 getDealerDealOrigin(class_2338 tablePos, class_2350 facing) {
        return getDealerShoeRig(tablePos, facing).dealOrigin();
    }

    public static class_243 getDealerShoeBodyCenter(class_2338 tablePos, class_2350 facing) {
        return getDealerShoeRig(tablePos, facing).bodyCenter();
    }

    public static class_243 getDealerShoeWallCenter(class_2338 tablePos, class_2350 facing) {
        return getDealerShoeRig(tablePos, facing).wallCenter();
    }

    public static class_243 getDealerShoeStackPosition(class_2338 tablePos, class_2350 facing) {
        return getDealerShoeRig(tablePos, facing).stackCenter();
    }

    public static float getDealerCardYaw(class_2350 facing, int cardIndex, int handSize) {
        return DEALER.baseYawDegrees() + BlackjackTableMultiblock.modelRotationDegrees(facing)
            + getFanRotation(cardIndex, handSize, TABLE_DEALER_FAN_ROTATION_DEGREES, getCardSpacing(handSize, TABLE_DEALER_CARD_SPACING, TABLE_DEALER_MAX_FAN_SPAN), TABLE_DEALER_CARD_SPACING);
    }

    public static class_243 getSeatAnchor(class_2338 tablePos, class_2350 facing, int seatIndex) {
        class_243 center = getTableCenter(tablePos);
        return center.method_1019(BlackjackTableMultiblock.rotateLocal(PLAYER_SEATS[seatIndex].seatAnchorOffset(), facing));
    }

    public static class_243 getPatronSeatAnchor(class_2338 tablePos, class_2350 facing, int seatIndex) {
        // The anchor pushed outward is placed relative to the floor center, so its y matches the
        // block's base rather than the table top.
        class_243 local = patronSeatOffset(PLAYER_SEATS[seatIndex].seatAnchorOffset(), PATRON_SEAT_OUTSET);
        class_243 center = getTableFloorCenter(tablePos);
        return center.method_1019(BlackjackTableMultiblock.rotateLocal(local, facing));
    }

    public static boolean isWithinSeatTether(class_2338 tablePos, class_2350 facing, int seatIndex, class_243 playerPos) {
        // True when the player is within 3.5 of the raised seat anchor from getSeatAnchor, not the
        // floor anchor for players.
        return playerPos.method_1025(getSeatAnchor(tablePos, facing, seatIndex)) <= SEAT_TETHER_DISTANCE_SQR;
    }

    public static double getCardSpacing(int handSize, double baseSpacing, double maxSpan) {
        // Zero or one card needs no spacing, which also avoids dividing by handSize - 1 = 0.
        if (handSize <= 1) return 0.0;
        return Math.min(baseSpacing, maxSpan / (handSize - 1));
    }

    public static float getFanRotation(int cardIndex, int handSize, float baseRotationDegrees, double actualSpacing, double baseSpacing) {
        // The scale is actual spacing over base spacing; for six player cards, spacing 0.15 gives
        // a scale of about 0.789, so card 0 turns by -2.5 * 6.5 * 0.789 ≈ -12.8 degrees and card 5
        // by the same amount in the opposite direction.
        if (handSize <= 1 || baseSpacing <= 0.0) return 0f;
        float rotationScale = (float)(actualSpacing / baseSpacing);
        return (float)((cardIndex - (handSize - 1) / 2.0) * baseRotationDegrees * rotationScale);
    }

    public static class_243 getTableCenter(class_2338 tablePos) {
        // 0.875 places the center at the table surface height used for cards and the shoe.
        return new class_243(tablePos.method_10263() + 0.5, tablePos.method_10264() + 0.875, tablePos.method_10260() + 0.5);
    }

    public static class_243 getTableFloorCenter(class_2338 tablePos) {
        return new class_243(tablePos.method_10263() + 0.5, tablePos.method_10264(), tablePos.method_10260() + 0.5);
    }

    static DealerShoeRig getDealerShoeRig(class_2338 tablePos, class_2350 facing) {
        return DEALER_SHOE_RIG.toWorld(getTableCenter(tablePos), facing);
    }

    private static class_243 getCardPosition(class_2338 tablePos, class_2350 facing, class_243 baseOffset, class_243 fanAxis, int cardIndex, int handSize, double cardSpacing) {
        class_243 center = getTableCenter(tablePos);
        class_243 rotatedBase = BlackjackTableMultiblock.rotateLocal(baseOffset, facing);
        class_243 rotatedFanAxis = BlackjackTableMultiblock.rotateLocal(fanAxis, facing);
        // The offset is centered on the middle card; three cards at 0.19 sit at -0.19, 0 and +0.19
        // along the fan axis.
        double cardOffset = (cardIndex - (handSize - 1) / 2.0) * cardSpacing;
        return center.method_1019(rotatedBase).method_1019(rotatedFanAxis.method_1021(cardOffset));
    }

    private static double splitOffset(int handIndex, int totalHands) {
        // Hands are centered the same way as cards; three hands sit at -0.52, 0 and +0.52.
        return (handIndex - (totalHands - 1) / 2.0) * TABLE_HAND_SPLIT_SPACING;
    }

    // Pushes the seat anchor horizontally outward from the table center by the given distance.
    private static class_243 patronSeatOffset(class_243 seatAnchorOffset, double outset) {
        // Seat 2's anchor (-2.10, 0, 0) has horizontal length 2.10, so the scale is 1 + 0.55/2.10
        // ≈ 1.262, giving (-2.65, 0, 0); an anchor at the center has no outward direction and only
        // has y set to 0.
        double horizontal = Math.hypot(seatAnchorOffset.field_1352, seatAnchorOffset.field_1350);
        if (horizontal <= 0.0001) return new class_243(seatAnchorOffset.field_1352, 0.0, seatAnchorOffset.field_1350);
        double scale = 1.0 + (outset / horizontal);
        return new class_243(seatAnchorOffset.field_1352 * scale, 0.0, seatAnchorOffset.field_1350 * scale);
    }

    private record SeatDefinition(class_243 cardBaseOffset, class_243 fanAxis, class_243 splitAxis, float baseYawDegrees, class_243 seatAnchorOffset) {}

    record DealerShoeRig(class_243 bodyCenter, class_243 wallCenter, class_243 stackCenter, class_243 dealOrigin) {}

    private record LocalDealerShoeRig(class_243 stackAnchorOffset, class_243 wallOffsetFromStack, class_243 dealOriginOffsetFromStack) {
        private DealerShoeRig toWorld(class_243 tableCenter, class_2350 facing) {
            class_243 stackCenter = tableCenter.method_1019(BlackjackTableMultiblock.rotateLocal(stackAnchorOffset, facing));
            class_243 wallCenter = stackCenter.method_1019(BlackjackTableMultiblock.rotateLocal(wallOffsetFromStack, facing));
            class_243 dealOrigin = stackCenter.method_1019(BlackjackTableMultiblock.rotateLocal(dealOriginOffsetFromStack, facing));
            // bodyCenter and stackCenter both receive the stack center, so getDealerShoeBodyCenter
            // and getDealerShoeStackPosition return the same point.
            return new DealerShoeRig(stackCenter, wallCenter, stackCenter, dealOrigin);
        }
    }
}
