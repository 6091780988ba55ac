/*
 * Turns a click on the table into the control it hit. TARGETS holds 72 areas, twelve per seat for
 * six seats, laid out once in table-local coordinates from per-seat frames. resolveTarget drops
 * low hits, rotates the hit's offset from corePos's block center into that local frame by facing,
 * and returns the first area that contains it. targets and relativeCenter expose the same areas to
 * other code.
 */
package com.wallet.poker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public final class PokerInteractionLayout {
    /**
     * Minimum hitLocation.field_1351 above corePos.method_10264(); lower hits never match.
     */
    private static final double SURFACE_Y_MIN = 0.6950000000000001;
    private static final double CHIP_RADIUS = 0.092;
    private static final double BUTTON_WIDTH = 0.23;
    private static final double BUTTON_DEPTH = 0.12;
    private static final double SEAT_WIDTH = 0.92;
    private static final double SEAT_DEPTH = 0.76;
    private static final double BET_RADIUS = 0.18;

    private static final double[] CHIP_OFFSETS = { -0.39, -0.13, 0.13, 0.39 };
    private static final double[] BUTTON_OFFSETS = { -0.52, -0.26, 0.0, 0.26, 0.52 };
    /**
     * Per seat: a control point, a unit rail direction that chips and buttons spread along, and a
     * unit inward direction pointing from the seat toward the local origin.
     */
    private static final SeatFrame[] SEATS = {
            new SeatFrame(0, -1.72, 0.15, 0.0, 1.0, 1.0, 0.0),
            new SeatFrame(1, -1.28, 1.06, 1.0, 0.0, 0.0, -1.0),
            new SeatFrame(2, -0.45, 1.35, 1.0, 0.0, 0.0, -1.0),
            new SeatFrame(3, 0.45, 1.35, 1.0, 0.0, 0.0, -1.0),
            new SeatFrame(4, 1.28, 1.06, 1.0, 0.0, 0.0, -1.0),
            new SeatFrame(5, 1.72, 0.15, 0.0, 1.0, -1.0, 0.0)
    };
    /**
     * Static fields initialize in textual order and buildTargets reads SEATS and the offset
     * arrays, so this line must stay below them or it would see null.
     */
    private static final List<TargetDefinition> TARGETS = buildTargets();

    private PokerInteractionLayout() {
    }

    /**
     * The first match in TARGETS order wins, so within a seat the chips, bet lane and buttons beat
     * the seat rectangle added last, which overlaps them. For example, seat 2's slot-3 chip at
     * (-0.06, 1.35) also lies inside that seat's rectangle, which spans -0.91..0.01 by 1.15..1.91.
     */
    public static @Nullable Target resolveTarget(class_2338 corePos, class_2350 facing, class_243 hitLocation) {
        if (hitLocation.field_1351 - corePos.method_10264() < SURFACE_Y_MIN) {
            return null;
        }

        class_243 local = toLocal(corePos, facing, hitLocation);
        for (TargetDefinition definition : TARGETS) {
            if (definition.contains(local.field_1352, local.field_1350)) {
                return definition.target();
            }
        }
        return null;
    }

    public static List<Target> targets() {
        return TARGETS.stream().map(TargetDefinition::target).toList();
    }

    public static class_243 relativeCenter(class_2350 facing, Target target) {
        return PokerTableMultiblock.rotateLocal(target.centerX(), target.centerZ(), facing);
    }

    /**
     * Any index outside 0..5 falls back to 180.
     */
    public static int playerTextRotationDegrees(int seatIndex) {
        return switch (seatIndex) {
            case 0 -> 90;
            case 1 -> 192;
            case 2, 3 -> 180;
            case 4 -> 168;
            case 5 -> -90;
            default -> 180;
        };
    }

    /**
     * Offsets the hit from the center of corePos's block, hence the +0.5, then applies a quarter
     * turn chosen by facing. Each of the three listed facings rotates; any other facing keeps the
     * offset as it is. With field_11043, offset (0.3, -0.2) becomes (-0.3, 0.2). The middle
     * component is 0 because contains reads only the outer two.
     */
    private static class_243 toLocal(class_2338 corePos, class_2350 facing, class_243 hitLocation) {
        double worldX = hitLocation.field_1352 - (corePos.method_10263() + 0.5);
        double worldZ = hitLocation.field_1350 - (corePos.method_10260() + 0.5);
        return switch (facing) {
            case field_11039 -> new class_243(worldZ, 0.0, -worldX);
            case field_11043 -> new class_243(-worldX, 0.0, -worldZ);
            case field_11034 -> new class_243(-worldZ, 0.0, worldX);
            default -> new class_243(worldX, 0.0, worldZ);
        };
    }

    /**
     * Each seat adds, in this order, 4 chip circles, a bet-lane circle, 5 action buttons, the
     * sit-out button and the seat rectangle. A center is the control point plus rail times offset
     * plus inward times depth: seat 2's FOLD is (-0.45-0.52, 1.35-0.54) = (-0.97, 0.81).
     * Rectangles stay axis-aligned in local space whatever the seat's rail direction.
     */
    private static List<TargetDefinition> buildTargets() {
        ArrayList<TargetDefinition> targets = new ArrayList<>();
        for (SeatFrame seat : SEATS) {
            for (int chipSlot = 0; chipSlot < CHIP_OFFSETS.length; chipSlot++) {
                double offset = CHIP_OFFSETS[chipSlot];
                targets.add(circle(TargetKind.CHIP, seat.seatIndex(), chipSlot, null,
                        chipLabel(chipSlot),
                        seat.controlX() + seat.railX() * offset,
                        seat.controlZ() + seat.railZ() * offset,
                        CHIP_RADIUS));
            }

            targets.add(circle(TargetKind.STAGED_BET, seat.seatIndex(), -1, null,
                    "Bet Lane",
                    seat.controlX() + seat.inwardX() * 0.28,
                    seat.controlZ() + seat.inwardZ() * 0.28,
                    BET_RADIUS));

            // Entry i takes BUTTON_OFFSETS[i], so the two arrays must stay the same length and
            // order.
            ActionButton[] row = {
                    ActionButton.FOLD,
                    ActionButton.CHECK_CALL,
                    ActionButton.BET_RAISE,
                    ActionButton.ALL_IN,
                    ActionButton.CLEAR
            };
            for (int i = 0; i < row.length; i++) {
                double offset = BUTTON_OFFSETS[i];
                targets.add(rect(TargetKind.ACTION, seat.seatIndex(), -1, row[i],
                        row[i].displayName(),
                        seat.controlX() + seat.railX() * offset + seat.inwardX() * 0.54,
                        seat.controlZ() + seat.railZ() * offset + seat.inwardZ() * 0.54,
                        BUTTON_WIDTH,
                        BUTTON_DEPTH));
            }

            // Centered on the rail at 0.72 inward, beyond the button row at 0.54.
            targets.add(rect(TargetKind.ACTION, seat.seatIndex(), -1, ActionButton.SIT_OUT_LEAVE,
                    ActionButton.SIT_OUT_LEAVE.displayName(),
                    seat.controlX() + seat.inwardX() * 0.72,
                    seat.controlZ() + seat.inwardZ() * 0.72,
                    0.31050000000000005,
                    BUTTON_DEPTH));

            // Pushed 0.18 against the inward direction; the label counts seats from 1.
            targets.add(rect(TargetKind.SEAT, seat.seatIndex(), -1, null,
                    "Seat " + (seat.seatIndex() + 1),
                    seat.controlX() - seat.inwardX() * 0.18,
                    seat.controlZ() - seat.inwardZ() * 0.18,
                    SEAT_WIDTH,
                    SEAT_DEPTH));
        }
        return List.copyOf(targets);
    }

    private static String chipLabel(int chipSlot) {
        return switch (chipSlot) {
            case 0 -> "SB";
            case 1 -> "BB";
            case 2 -> "5xBB";
            case 3 -> "25xBB";
            default -> "Chip";
        };
    }

    private static TargetDefinition rect(
            TargetKind kind,
            int seatIndex,
            int chipSlot,
            @Nullable ActionButton actionButton,
            String label,
            double centerX,
            double centerZ,
            double width,
            double depth
    ) {
        return new TargetDefinition(new Target(kind, seatIndex, chipSlot, actionButton, label, centerX, centerZ, width, depth, false));
    }

    /**
     * Stores the diameter in width and depth and sets circular; contains halves width back to the
     * radius, so CHIP_RADIUS 0.092 is stored as 0.184.
     */
    private static TargetDefinition circle(
            TargetKind kind,
            int seatIndex,
            int chipSlot,
            @Nullable ActionButton actionButton,
            String label,
            double centerX,
            double centerZ,
            double radius
    ) {
        return new TargetDefinition(new Target(kind, seatIndex, chipSlot, actionButton, label, centerX, centerZ,
                radius * 2.0, radius * 2.0, true));
    }

    private record SeatFrame(
            int seatIndex,
            double controlX,
            double controlZ,
            double railX,
            double railZ,
            double inwardX,
            double inwardZ
    ) {
    }

    private record TargetDefinition(Target target) {
        /**
         * Edges count as inside; circles compare the squared distance with the squared radius.
         */
        boolean contains(double localX, double localZ) {
            double dx = localX - target.centerX();
            double dz = localZ - target.centerZ();
            if (target.circular()) {
                double radius = target.width() * 0.5;
                return dx * dx + dz * dz <= radius * radius;
            }

            return Math.abs(dx) <= target.width() * 0.5 && Math.abs(dz) <= target.depth() * 0.5;
        }
    }

    /**
     * width and depth are full extents, and both equal the diameter for circles. chipSlot is -1
     * except on CHIP targets, and actionButton is null except on ACTION targets.
     */
    public record Target(
            TargetKind kind,
            int seatIndex,
            int chipSlot,
            @Nullable ActionButton actionButton,
            String label,
            double centerX,
            double centerZ,
            double width,
            double depth,
            boolean circular
    ) {
    }

    public enum TargetKind {
        SEAT,
        CHIP,
        STAGED_BET,
        ACTION
    }

    public enum ActionButton {
        FOLD("Fold"),
        CHECK_CALL("Check/Call"),
        BET_RAISE("Bet/Raise"),
        ALL_IN("All-In"),
        CLEAR("Clear"),
        SIT_OUT_LEAVE("Sit Out/Leave");

        private final String displayName;

        ActionButton(String displayName) {
            this.displayName = displayName;
        }

        public String displayName() {
            return displayName;
        }
    }
}
