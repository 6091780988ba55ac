/*
 * Maps a click on the blackjack table to the seat, chip, button or betting spot under it, using a
 * fixed set of hit zones laid out in table-local coordinates. At class load, buildTargets lays out
 * four chip circles, six action rectangles, a main-bet circle, an insurance rectangle, two
 * side-bet circles and a seat rectangle for each seat frame. BET_TARGETS keeps only the main and
 * side bets. A lookup converts the world hit to local x and z through toLocal and returns the
 * first zone, in list order, that contains the point. relativeCenter and localToRelative go the
 * other way, turning local positions into facing-rotated offsets.
 */
package com.wallet.blackjack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;

import org.jetbrains.annotations.Nullable;

public final class BlackjackInteractionLayout {
	/**
	 * A hit counts as on the table top only when it lies at least this far above the core block's
	 * base height.
	 */
	private static final double SURFACE_Y_MIN = 0.6950000000000001D;

	private static final double CHIP_RADIUS = 0.078D;
	private static final double MAIN_BET_RADIUS = 0.155D;
	private static final double SIDE_BET_RADIUS = 0.135D;
	private static final double INSURANCE_WIDTH = 0.26D;
	private static final double INSURANCE_DEPTH = 0.09D;
	private static final double BUTTON_WIDTH = 0.17D;
	private static final double BUTTON_DEPTH = 0.11D;
	private static final double SEAT_WIDTH = 0.92D;
	private static final double SEAT_DEPTH = 0.72D;

	/**
	 * Chip slot i sits at the seat's control point plus rail times CHIP_RAIL_OFFSETS[i], so seat 0
	 * slot 0 lands at local (-1.0 - 0.27, 1.18) = (-1.27, 1.18).
	 */
	private static final double[] CHIP_RAIL_OFFSETS = { -0.270D, -0.090D, 0.090D, 0.270D };
	/**
	 * One offset per button column, so each button row must stay three wide. Row one sits 0.18 and
	 * row two 0.36 inward from the control point.
	 */
	private static final double[] BUTTON_RAIL_OFFSETS = { -0.240D, 0.000D, 0.240D };
	private static final double BUTTON_ROW_ONE_INWARD = 0.180D;
	private static final double BUTTON_ROW_TWO_INWARD = 0.360D;
	/**
	 * The main bet is moved this far away from the center, measured from the player's card
	 * position. Insurance and side bets are then placed relative to the main bet.
	 */
	private static final double MAIN_BET_BACK_OFFSET = 0.18D;
	private static final double INSURANCE_INWARD_OFFSET = 0.24D;
	private static final double SIDE_BET_RAIL_OFFSET = 0.23D;
	private static final double SIDE_BET_INWARD_OFFSET = 0.14D;

	/**
	 * Each frame holds a control point plus two unit vectors. Rail runs along the seat's edge and
	 * inward points toward the local origin; for example, seat 2 sits at (-1.18, 0) with inward
	 * (1, 0). Zone width always spans local X and depth local Z, whatever the seat's orientation.
	 */
	private static final SeatFrame[] SEATS = {
			new SeatFrame(0, -1.0D, 1.18D, 1.0D, 0.0D, 0.0D, -1.0D),
			new SeatFrame(1, 1.0D, 1.18D, 1.0D, 0.0D, 0.0D, -1.0D),
			new SeatFrame(2, -1.18D, 0.0D, 0.0D, 1.0D, 1.0D, 0.0D),
			new SeatFrame(3, 1.18D, 0.0D, 0.0D, 1.0D, -1.0D, 0.0D)
	};

	/**
	 * Must stay after SEATS and the layout constants, because static initializers run in text
	 * order and buildTargets reads them. BET_TARGETS likewise needs TARGETS filled first.
	 */
	private static final List<TargetDefinition> TARGETS = buildTargets();
	/**
	 * Keeps the TARGETS order, so placement lookups ignore the chips, buttons, insurance and seat
	 * zones that overlap bets.
	 */
	private static final List<TargetDefinition> BET_TARGETS = TARGETS.stream()
			.filter(definition -> definition.target().kind() == TargetKind.MAIN_BET
					|| definition.target().kind() == TargetKind.SIDE_BET)
			.toList();

	private BlackjackInteractionLayout() {
	}

	public enum TargetKind {
		SEAT,
		MAIN_BET,
		SIDE_BET,
		INSURANCE,
		CHIP,
		ACTION
	}

	public enum ActionButton {
		HIT("Hit"),
		STAND("Stand"),
		DOUBLE("Double"),
		SPLIT("Split"),
		LOCK("Lock"),
		LEAVE("Leave");

		private final String displayName;

		ActionButton(String displayName) {
			this.displayName = displayName;
		}

		public String displayName() {
			return this.displayName;
		}
	}

	/**
	 * One hit zone. chipSlot is -1 except on CHIP zones, sideBetType is set only on SIDE_BET
	 * zones, and actionButton only on ACTION zones. Circular zones hold the diameter in both width
	 * and depth.
	 */
	public record Target(
			TargetKind kind,
			int seatIndex,
			@Nullable SideBetType sideBetType,
			@Nullable ActionButton actionButton,
			int chipSlot,
			String label,
			double centerX,
			double centerZ,
			double width,
			double depth,
			boolean circular) {
		@Nullable
		public SideBetType sideBetType() {
			return this.sideBetType;
		}

		@Nullable
		public ActionButton actionButton() {
			return this.actionButton;
		}
	}

	/**
	 * Subtracts the core block's base height from the hit's height. For example, a core at 64 and
	 * a hit at 64.8 gives 0.8, which passes.
	 */
	public static boolean isSurfaceHit(class_2338 corePos, class_243 hitLocation) {
		return hitLocation.field_1351 - corePos.method_10264() >= SURFACE_Y_MIN;
	}

	/**
	 * Returns null below the table top or outside every zone. When zones overlap, the earliest one
	 * in TARGETS wins.
	 */
	@Nullable
	public static Target resolveTarget(class_2338 corePos, class_2350 facing, class_243 hitLocation) {
		if (!isSurfaceHit(corePos, hitLocation)) {
			return null;
		}
		class_243 local = toLocal(corePos, facing, hitLocation);
		return resolveLocalTarget(TARGETS, local.field_1352, local.field_1350);
	}

	/**
	 * Only main and side bets can match. A surface hit inside one is returned directly; otherwise
	 * the lookup is repeated at table-top height.
	 */
	@Nullable
	public static Target resolvePlacementTarget(class_2338 corePos, class_2350 facing, class_243 hitLocation) {
		if (isSurfaceHit(corePos, hitLocation)) {
			class_243 local = toLocal(corePos, facing, hitLocation);
			Target directTarget = resolveLocalTarget(BET_TARGETS, local.field_1352, local.field_1350);
			if (directTarget != null) {
				return directTarget;
			}
		}

		// Fall back to projecting the hit onto the table surface height.
		class_243 projected = new class_243(hitLocation.field_1352, corePos.method_10264() + 0.875D, hitLocation.field_1350);
		// toLocal reads only the horizontal components, so this lookup depends on the hit's x and
		// z alone, even for clicks below the table top.
		class_243 projectedLocal = toLocal(corePos, facing, projected);
		return resolveLocalTarget(BET_TARGETS, projectedLocal.field_1352, projectedLocal.field_1350);
	}

	/**
	 * Returns the zones in build order as an unmodifiable list, without their containment test.
	 */
	public static List<Target> targets() {
		return TARGETS.stream().map(TargetDefinition::target).toList();
	}

	public static class_243 relativeCenter(class_2350 facing, Target target) {
		return localToRelative(target.centerX(), target.centerZ(), facing);
	}

	public static class_243 localToRelative(double localX, double localZ, class_2350 facing) {
		return BlackjackTableMultiblock.rotateLocal(localX, localZ, facing);
	}

	/**
	 * Seats 0 and 1 share one edge and need no turn. Seats 2 and 3 sit on opposite sides (control
	 * x -1.18 and 1.18) and turn 90 and -90 degrees. Any other index gets 0.
	 */
	public static int playerTextRotationDegrees(int seatIndex) {
		return switch (seatIndex) {
			case 0, 1 -> 0;
			case 2 -> 90;
			case 3 -> -90;
			default -> 0;
		};
	}

	// Converts a world hit position into table-local coordinates relative to the core block center.
	private static class_243 toLocal(class_2338 corePos, class_2350 facing, class_243 hitLocation) {
		// Subtracting the block position plus 0.5 centers the origin on the core block. Each
		// facing then swaps or negates the axes; with field_11043, a world offset of (0.3, 0.2)
		// becomes local (-0.3, -0.2). Unlisted facings keep the world axes.
		double worldX = hitLocation.field_1352 - (corePos.method_10263() + 0.5D);
		double worldZ = hitLocation.field_1350 - (corePos.method_10260() + 0.5D);
		return switch (facing) {
			case field_11039 -> new class_243(worldZ, 0.0D, -worldX);
			case field_11043 -> new class_243(-worldX, 0.0D, -worldZ);
			case field_11034 -> new class_243(-worldZ, 0.0D, worldX);
			default -> new class_243(worldX, 0.0D, worldZ);
		};
	}

	/**
	 * Returns the first containing zone, so list order settles overlaps; returns null if nothing
	 * matches.
	 */
	@Nullable
	private static Target resolveLocalTarget(List<TargetDefinition> definitions, double localX, double localZ) {
		for (TargetDefinition definition : definitions) {
			if (definition.contains(localX, localZ)) {
				return definition.target();
			}
		}
		return null;
	}

	/**
	 * Takes the seat's card spot for the origin block at one fixed facing and subtracts the table
	 * center. This gives an offset that buildTargets uses as a local coordinate.
	 */
	private static class_243 playerCardBase(int seatIndex) {
		class_2338 origin = class_2338.field_10980;
		class_243 tableCenter = BlackjackTableLayout.getTableCenter(origin);
		return BlackjackTableLayout.getPlayerCardPosition(origin, class_2350.field_11035, seatIndex, 0, 1, 0, 1)
				.method_1020(tableCenter);
	}

	/**
	 * For each seat, the seat rectangle is added last, after chips, buttons, main bet, insurance
	 * and side bets. resolveLocalTarget relies on this order so the smaller zones win over it. The
	 * returned copy is unmodifiable.
	 */
	private static List<TargetDefinition> buildTargets() {
		List<TargetDefinition> definitions = new ArrayList<>();
		for (SeatFrame seat : SEATS) {
			for (int chipSlot = 0; chipSlot < CHIP_RAIL_OFFSETS.length; chipSlot++) {
				double railOffset = CHIP_RAIL_OFFSETS[chipSlot];
				definitions.add(circle(
						TargetKind.CHIP,
						seat.seatIndex(),
						null,
						null,
						chipSlot,
						"Chip " + (chipSlot + 1),
						seat.controlX() + seat.railX() * railOffset,
						seat.controlZ() + seat.railZ() * railOffset,
						CHIP_RADIUS));
			}

			// Row and column index straight into inwardRows and BUTTON_RAIL_OFFSETS. For example,
			// seat 0 HIT sits at (-1.0 - 0.24, 1.18 - 0.18) = (-1.24, 1.0).
			ActionButton[][] rows = {
					{ ActionButton.HIT, ActionButton.STAND, ActionButton.DOUBLE },
					{ ActionButton.SPLIT, ActionButton.LOCK, ActionButton.LEAVE }
			};
			double[] inwardRows = { BUTTON_ROW_ONE_INWARD, BUTTON_ROW_TWO_INWARD };
			for (int row = 0; row < rows.length; row++) {
				for (int column = 0; column < rows[row].length; column++) {
					double railOffset = BUTTON_RAIL_OFFSETS[column];
					definitions.add(rect(
							TargetKind.ACTION,
							seat.seatIndex(),
							null,
							rows[row][column],
							-1,
							rows[row][column].displayName(),
							seat.controlX() + seat.railX() * railOffset + seat.inwardX() * inwardRows[row],
							seat.controlZ() + seat.railZ() * railOffset + seat.inwardZ() * inwardRows[row],
							BUTTON_WIDTH,
							BUTTON_DEPTH));
				}
			}

			// Subtracting inward moves the bet toward the player. For seat 0, whose inward is (0,
			// -1), a card base at z 0.5 puts the bet at z 0.68.
			class_243 cardBase = playerCardBase(seat.seatIndex());
			double mainBetX = cardBase.field_1352 - seat.inwardX() * MAIN_BET_BACK_OFFSET;
			double mainBetZ = cardBase.field_1350 - seat.inwardZ() * MAIN_BET_BACK_OFFSET;
			definitions.add(circle(TargetKind.MAIN_BET, seat.seatIndex(), null, null, -1, "Main Bet", mainBetX, mainBetZ, MAIN_BET_RADIUS));
			// Placed 0.24 inward of the main bet, toward the table center.
			definitions.add(rect(
					TargetKind.INSURANCE,
					seat.seatIndex(),
					null,
					null,
					-1,
					"Insurance",
					mainBetX + seat.inwardX() * INSURANCE_INWARD_OFFSET,
					mainBetZ + seat.inwardZ() * INSURANCE_INWARD_OFFSET,
					INSURANCE_WIDTH,
					INSURANCE_DEPTH));
			// Perfect pairs goes on the negative rail side and 21+3 on the positive side, both
			// 0.14 inward. For seat 0 with the main bet at (mx, mz), that gives (mx-0.23, mz-0.14)
			// and (mx+0.23, mz-0.14).
			definitions.add(circle(
					TargetKind.SIDE_BET,
					seat.seatIndex(),
					SideBetType.PERFECT_PAIRS,
					null,
					-1,
					SideBetType.PERFECT_PAIRS.displayName(),
					mainBetX - seat.railX() * SIDE_BET_RAIL_OFFSET + seat.inwardX() * SIDE_BET_INWARD_OFFSET,
					mainBetZ - seat.railZ() * SIDE_BET_RAIL_OFFSET + seat.inwardZ() * SIDE_BET_INWARD_OFFSET,
					SIDE_BET_RADIUS));
			definitions.add(circle(
					TargetKind.SIDE_BET,
					seat.seatIndex(),
					SideBetType.TWENTY_ONE_PLUS_THREE,
					null,
					-1,
					SideBetType.TWENTY_ONE_PLUS_THREE.displayName(),
					mainBetX + seat.railX() * SIDE_BET_RAIL_OFFSET + seat.inwardX() * SIDE_BET_INWARD_OFFSET,
					mainBetZ + seat.railZ() * SIDE_BET_RAIL_OFFSET + seat.inwardZ() * SIDE_BET_INWARD_OFFSET,
					SIDE_BET_RADIUS));
			// For seat 0 this spans x -1.46 to -0.54 and z 0.64 to 1.36. That area covers the
			// seat's chips and buttons, which is why the rectangle comes last.
			definitions.add(rect(
					TargetKind.SEAT,
					seat.seatIndex(),
					null,
					null,
					-1,
					"Seat " + (seat.seatIndex() + 1),
					seat.controlX() + seat.inwardX() * 0.18D,
					seat.controlZ() + seat.inwardZ() * 0.18D,
					SEAT_WIDTH,
					SEAT_DEPTH));
		}
		return List.copyOf(definitions);
	}

	private static TargetDefinition rect(TargetKind kind, int seatIndex, @Nullable SideBetType sideBetType,
			@Nullable ActionButton actionButton, int chipSlot, String label, double centerX, double centerZ, double width,
			double depth) {
		return new TargetDefinition(new Target(kind, seatIndex, sideBetType, actionButton, chipSlot, label, centerX, centerZ, width, depth, false));
	}

	private static TargetDefinition circle(TargetKind kind, int seatIndex, @Nullable SideBetType sideBetType,
			@Nullable ActionButton actionButton, int chipSlot, String label, double centerX, double centerZ, double radius) {
		// contains halves width to recover the radius.
		return new TargetDefinition(new Target(kind, seatIndex, sideBetType, actionButton, chipSlot, label, centerX, centerZ, radius * 2.0D, radius * 2.0D, true));
	}

	private record SeatFrame(int seatIndex, double controlX, double controlZ, double railX, double railZ,
			double inwardX, double inwardZ) {
	}

	private record TargetDefinition(Target target) {
		/**
		 * Circles compare squared distance with the squared radius. Rectangles compare against
		 * half the width on local X and half the depth on local Z. Points on an edge count as
		 * inside.
		 */
		boolean contains(double localX, double localZ) {
			double dx = localX - this.target.centerX();
			double dz = localZ - this.target.centerZ();
			if (this.target.circular()) {
				double radius = this.target.width() * 0.5D;
				return dx * dx + dz * dz <= radius * radius;
			}
			return Math.abs(dx) <= this.target.width() * 0.5D && Math.abs(dz) <= this.target.depth() * 0.5D;
		}
	}
}
