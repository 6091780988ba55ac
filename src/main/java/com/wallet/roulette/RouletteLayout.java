/*
 * Defines the betting board in its own units, 64 across and 128 down, split into two 64-unit
 * segments, one per block. It builds the list of bet areas once, when the class loads. World hits
 * are rotated into table-local space, scaled to board coordinates, then matched against that list
 * in build order. supportedBets holds the distinct bets of those areas in first-seen order.
 */
package com.wallet.roulette;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

public final class RouletteLayout {
	public static final float BOARD_WIDTH = 64.0F;
	public static final float BOARD_HEIGHT = 128.0F;
	public static final float SEGMENT_SIZE = 64.0F;

	/**
	 * The grid is 3 columns of 10 units and 12 rows of 8 units starting at (13, 16). GRID_WIDTH 30
	 * and GRID_HEIGHT 96 therefore end at x 43 and y 112, which is where STREET_LANE_X and
	 * COLUMN_Y begin.
	 */
	public static final float GRID_X = 13.0F;
	public static final float GRID_Y = 16.0F;
	public static final float CELL_WIDTH = 10.0F;
	public static final float CELL_HEIGHT = 8.0F;
	public static final float GRID_WIDTH = 30.0F;
	public static final float GRID_HEIGHT = 96.0F;
	public static final float STREET_LANE_X = 43.0F;
	public static final float STREET_LANE_WIDTH = 4.0F;
	public static final float ZERO_Y = 2.0F;
	public static final float ZERO_HEIGHT = 6.0F;
	public static final float TRIO_Y = 8.0F;
	public static final float TRIO_HEIGHT = 4.0F;
	public static final float FIRST_FOUR_Y = 12.0F;
	public static final float FIRST_FOUR_HEIGHT = 4.0F;
	public static final float COLUMN_Y = 112.0F;
	public static final float COLUMN_HEIGHT = 8.0F;
	/**
	 * Dozens fill x 48..54 in three 32-unit bands, each matching 4 grid rows. Outside bets fill x
	 * 54..60 in six 16-unit bands, which together also span the 96-unit grid.
	 */
	public static final float DOZEN_X = 48.0F;
	public static final float DOZEN_Y = 16.0F;
	public static final float DOZEN_WIDTH = 6.0F;
	public static final float DOZEN_HEIGHT = 32.0F;
	public static final float OUTSIDE_X = 54.0F;
	public static final float OUTSIDE_Y = 16.0F;
	public static final float OUTSIDE_WIDTH = 6.0F;
	public static final float OUTSIDE_HEIGHT = 16.0F;

	public static final float BALL_TRACK_RADIUS = 0.262F;
	public static final float BALL_DROP_RADIUS = 0.238F;
	public static final float BALL_POCKET_RADIUS = 0.214F;
	public static final float BALL_TRACK_HEIGHT = 0.074F;
	public static final float BALL_SETTLED_HEIGHT = 0.018F;

	/**
	 * These insets pull straight and street rects in from the cell edges. That leaves room for the
	 * 2-unit split, corner and six-line bands laid over the borders.
	 */
	private static final float STRAIGHT_INSET_X = 1.25F;
	private static final float STRAIGHT_INSET_Y = 1.1F;
	private static final float SPLIT_BAND = 2.0F;
	private static final float CORNER_SIZE = 2.0F;
	private static final float STREET_INSET_Y = 1.0F;
	private static final float STREET_LANE_INSET = 0.35F;

	/**
	 * SUPPORTED_BETS must stay below BOARD_AREAS, because static initializers run in textual order
	 * and buildSupportedBets would otherwise get null.
	 */
	private static final List<BetArea> BOARD_AREAS = buildBoardAreas();
	private static final List<RouletteBet> SUPPORTED_BETS = buildSupportedBets(BOARD_AREAS);

	private RouletteLayout() {
	}

	/**
	 * Returns the shared list made by List.copyOf, which cannot be modified.
	 */
	public static List<BetArea> boardAreas() {
		return BOARD_AREAS;
	}

	public static List<RouletteBet> supportedBets() {
		return SUPPORTED_BETS;
	}

	@Nullable
	public static BetArea areaForBoardPoint(float boardX, float boardY) {
		// Areas are scanned in build order and the first rect that holds the point wins. Points in
		// the gaps the insets leave match nothing and return null; for example, x 13.5 lies left
		// of the first straight rect, which starts at 14.25.
		for (BetArea area : BOARD_AREAS) {
			if (area.rect().contains(boardX, boardY)) {
				return area;
			}
		}
		return null;
	}

	@Nullable
	public static BetArea areaForWorldHit(
			class_2350 facing,
			int localZ,
			class_2338 blockPos,
			class_3965 hit) {
		Point point = boardPointForWorldHit(facing, localZ, blockPos, hit);
		return point != null ? areaForBoardPoint(point.x(), point.y()) : null;
	}

	@Nullable
	public static Point boardPointForWorldHit(
			class_2350 facing,
			int localZ,
			class_2338 blockPos,
			class_3965 hit) {
		// Only segments 1 and 2 carry the board: 1 maps to board y 0..64 and 2 to 64..128. Any
		// other localZ, such as 0, gives null.
		if (localZ != 1 && localZ != 2) {
			return null;
		}

		class_243 location = hit.method_17784();
		// Offsets are measured from the block centre so that the rotation below turns about the
		// middle of the block.
		float relX = (float) (location.field_1352 - blockPos.method_10263()) - 0.5F;
		float relZ = (float) (location.field_1350 - blockPos.method_10260()) - 0.5F;

		// Rotate the hit into table-local space so the board is read the same way for every facing
		float localX;
		float localZPos;
		switch (facing) {
			case field_11035 -> {
				localX = relX;
				localZPos = relZ;
			}
			case field_11039 -> {
				localX = relZ;
				localZPos = -relX;
			}
			case field_11043 -> {
				localX = -relX;
				localZPos = -relZ;
			}
			case field_11034 -> {
				localX = -relZ;
				localZPos = relX;
			}
			default -> {
				localX = relX;
				localZPos = relZ;
			}
		}

		// Adding 0.5 back gives u and v in 0..1 across the block; anything outside that range is
		// rejected.
		float u = localX + 0.5F;
		float v = localZPos + 0.5F;
		if (u < 0.0F || u > 1.0F || v < 0.0F || v > 1.0F) {
			return null;
		}

		// For example, localZ 2 with u 0.25 and v 0.6 gives (16, 102.4). That point lies in row
		// 10, column 0, so areaForBoardPoint returns the straight 33 area.
		float boardX = u * BOARD_WIDTH;
		float boardY = (localZ == 1 ? 0.0F : SEGMENT_SIZE) + (v * SEGMENT_SIZE);
		return new Point(boardX, boardY);
	}

	public static int displayedNumber(int rowFromTop, int displayColumn) {
		// Display column 0 holds the row's highest number: rowFromTop 0 gives 3, 2, 1 across
		// columns 0..2, and rowFromTop 11 gives 36, 35, 34.
		int base = 1 + rowFromTop * 3;
		return switch (displayColumn) {
			case 0 -> base + 2;
			case 1 -> base + 1;
			case 2 -> base;
			default -> throw new IllegalArgumentException("Display column must be 0..2");
		};
	}

	public static float pocketAngle(int wheelIndex) {
		// Each pocket is centred in its slice of the full turn. With N entries in WHEEL_ORDER,
		// index i maps to (i + 0.5) * 2π / N radians, so index 0 sits half a slice past angle
		// zero.
		return (float) (((wheelIndex + 0.5D) * Math.PI * 2.0D) / RouletteWheelColor.WHEEL_ORDER.length);
	}

	public record Point(float x, float y) {
	}

	public record Rect(float minX, float minY, float maxX, float maxY) {
		public boolean contains(float x, float y) {
			// The rect is half-open, with min edges inside and max edges outside. Rects that share
			// an edge, such as the dozen strip ending at x 54 and the outside strip starting
			// there, never both hold the same point.
			return x >= minX && x < maxX && y >= minY && y < maxY;
		}

		public float centerX() {
			return (minX + maxX) * 0.5F;
		}

		public float centerY() {
			return (minY + maxY) * 0.5F;
		}
	}

	public enum AreaKind {
		STRAIGHT,
		SPLIT,
		CORNER,
		STREET,
		SIX_LINE,
		ZERO_SPECIAL,
		COLUMN,
		DOZEN,
		OUTSIDE
	}

	/**
	 * chipX and chipY hold an anchor point kept apart from the hit rect. Split and corner areas
	 * use an empty label.
	 */
	public record BetArea(RouletteBet bet, Rect rect, float chipX, float chipY, String label, AreaKind kind) {
	}

	private static List<BetArea> buildBoardAreas() {
		List<BetArea> areas = new ArrayList<>();

		// The zero-row specials sit above the grid: 0 at y 2..8, the two trios side by side at
		// 8..12 divided at x 28, and first-four at 12..16, up to the grid top.
		areas.add(area(RouletteBet.straight(0), GRID_X, ZERO_Y, GRID_X + GRID_WIDTH, ZERO_Y + ZERO_HEIGHT, "0", AreaKind.ZERO_SPECIAL));
		areas.add(area(RouletteBet.TRIO_0_1_2, GRID_X, TRIO_Y, GRID_X + GRID_WIDTH * 0.5F, TRIO_Y + TRIO_HEIGHT, "0-1-2", AreaKind.ZERO_SPECIAL));
		areas.add(area(RouletteBet.TRIO_0_2_3, GRID_X + GRID_WIDTH * 0.5F, TRIO_Y, GRID_X + GRID_WIDTH, TRIO_Y + TRIO_HEIGHT, "0-2-3", AreaKind.ZERO_SPECIAL));
		areas.add(area(RouletteBet.FIRST_FOUR, GRID_X, FIRST_FOUR_Y, GRID_X + GRID_WIDTH, FIRST_FOUR_Y + FIRST_FOUR_HEIGHT, "0-1-2-3", AreaKind.ZERO_SPECIAL));

		for (int row = 0; row < 12; row++) {
			float top = GRID_Y + row * CELL_HEIGHT;
			float bottom = top + CELL_HEIGHT;
			// rowBase is the lowest number in the row, for example 1 for row 0 and 34 for row 11.
			// Streets and six-lines are keyed on it.
			int rowBase = 1 + row * 3;

			for (int col = 0; col < 3; col++) {
				int number = displayedNumber(row, col);
				float left = GRID_X + col * CELL_WIDTH;
				float right = left + CELL_WIDTH;
				areas.add(new BetArea(
						RouletteBet.straight(number),
						new Rect(left + STRAIGHT_INSET_X, top + STRAIGHT_INSET_Y, right - STRAIGHT_INSET_X, bottom - STRAIGHT_INSET_Y),
						(left + right) * 0.5F,
						(top + bottom) * 0.5F,
						Integer.toString(number),
						AreaKind.STRAIGHT));
			}

			areas.add(new BetArea(
					RouletteBet.street(rowBase),
					new Rect(
							STREET_LANE_X + STREET_LANE_INSET,
							top + STREET_INSET_Y,
							STREET_LANE_X + STREET_LANE_WIDTH - STREET_LANE_INSET,
							bottom - STREET_INSET_Y),
					STREET_LANE_X + STREET_LANE_WIDTH * 0.5F,
					(top + bottom) * 0.5F,
					"Street",
					AreaKind.STREET));

			// Six-lines straddle the border with the next row, from bottom - 1 to bottom + 1, so
			// the last row gets none.
			if (row < 11) {
				float boundaryY = bottom - STREET_INSET_Y;
				areas.add(new BetArea(
						RouletteBet.sixLine(rowBase),
						new Rect(
								STREET_LANE_X + STREET_LANE_INSET,
								boundaryY,
								STREET_LANE_X + STREET_LANE_WIDTH - STREET_LANE_INSET,
								boundaryY + SPLIT_BAND),
						STREET_LANE_X + STREET_LANE_WIDTH * 0.5F,
						boundaryY + SPLIT_BAND * 0.5F,
						"Six",
						AreaKind.SIX_LINE));
			}

			for (int boundary = 0; boundary < 2; boundary++) {
				// Horizontal splits sit on the two inner column borders, at x 22..24 and 32..34.
				// Their anchor is rowBase + 1 on the first border and rowBase on the second, so
				// row 0 gives 2 and 1.
				float splitX = GRID_X + CELL_WIDTH * (boundary + 1) - SPLIT_BAND * 0.5F;
				int horizontalAnchor = boundary == 0 ? rowBase + 1 : rowBase;
				areas.add(new BetArea(
						RouletteBet.splitHorizontal(horizontalAnchor),
						new Rect(splitX, top + STRAIGHT_INSET_Y, splitX + SPLIT_BAND, bottom - STRAIGHT_INSET_Y),
						splitX + SPLIT_BAND * 0.5F,
						(top + bottom) * 0.5F,
						"",
						AreaKind.SPLIT));
			}

			// Vertical splits and corners are centred on this row's bottom edge and reach into the
			// next row, so row 11 skips them.
			if (row < 11) {
				float rowBoundaryY = bottom - SPLIT_BAND * 0.5F;
				for (int col = 0; col < 3; col++) {
					float left = GRID_X + col * CELL_WIDTH;
					// Each vertical split is anchored on the number shown in this row's cell; for
					// example, row 0, column 0 gives 3.
					int anchor = displayedNumber(row, col);
					areas.add(new BetArea(
							RouletteBet.splitVertical(anchor),
							new Rect(left + STRAIGHT_INSET_X, rowBoundaryY, left + CELL_WIDTH - STRAIGHT_INSET_X, rowBoundaryY + SPLIT_BAND),
							left + CELL_WIDTH * 0.5F,
							rowBoundaryY + SPLIT_BAND * 0.5F,
							"",
							AreaKind.SPLIT));
				}

				for (int boundary = 0; boundary < 2; boundary++) {
					float cornerX = GRID_X + CELL_WIDTH * (boundary + 1) - CORNER_SIZE * 0.5F;
					int cornerAnchor = boundary == 0 ? rowBase + 1 : rowBase;
					areas.add(new BetArea(
							RouletteBet.corner(cornerAnchor),
							new Rect(cornerX, rowBoundaryY, cornerX + CORNER_SIZE, rowBoundaryY + CORNER_SIZE),
							cornerX + CORNER_SIZE * 0.5F,
							rowBoundaryY + CORNER_SIZE * 0.5F,
							"",
							AreaKind.CORNER));
				}
			}
		}

		// COLUMN_3 goes on the left, under display column 0, whose cells hold 3, 6, ..., 36
		// according to displayedNumber.
		areas.add(area(RouletteBet.COLUMN_3, GRID_X, COLUMN_Y, GRID_X + GRID_WIDTH / 3.0F, COLUMN_Y + COLUMN_HEIGHT, "2:1", AreaKind.COLUMN));
		areas.add(area(RouletteBet.COLUMN_2, GRID_X + GRID_WIDTH / 3.0F, COLUMN_Y, GRID_X + GRID_WIDTH * 2.0F / 3.0F, COLUMN_Y + COLUMN_HEIGHT, "2:1", AreaKind.COLUMN));
		areas.add(area(RouletteBet.COLUMN_1, GRID_X + GRID_WIDTH * 2.0F / 3.0F, COLUMN_Y, GRID_X + GRID_WIDTH, COLUMN_Y + COLUMN_HEIGHT, "2:1", AreaKind.COLUMN));

		RouletteBet[] dozens = {RouletteBet.DOZEN_1, RouletteBet.DOZEN_2, RouletteBet.DOZEN_3};
		String[] dozenLabels = {"1st 12", "2nd 12", "3rd 12"};
		for (int i = 0; i < dozens.length; i++) {
			float top = DOZEN_Y + i * DOZEN_HEIGHT;
			areas.add(area(dozens[i], DOZEN_X, top, DOZEN_X + DOZEN_WIDTH, top + DOZEN_HEIGHT, dozenLabels[i], AreaKind.DOZEN));
		}

		RouletteBet[] outside = {
				RouletteBet.LOW,
				RouletteBet.EVEN,
				RouletteBet.RED,
				RouletteBet.BLACK,
				RouletteBet.ODD,
				RouletteBet.HIGH
		};
		String[] labels = {"1-18", "EVEN", "RED", "BLACK", "ODD", "19-36"};
		for (int i = 0; i < outside.length; i++) {
			float top = OUTSIDE_Y + i * OUTSIDE_HEIGHT;
			areas.add(area(outside[i], OUTSIDE_X, top, OUTSIDE_X + OUTSIDE_WIDTH, top + OUTSIDE_HEIGHT, labels[i], AreaKind.OUTSIDE));
		}

		// The build order fixed here is the order in which areaForBoardPoint scans.
		return List.copyOf(areas);
	}

	private static BetArea area(RouletteBet bet, float minX, float minY, float maxX, float maxY, String label, AreaKind kind) {
		Rect rect = new Rect(minX, minY, maxX, maxY);
		return new BetArea(bet, rect, rect.centerX(), rect.centerY(), label, kind);
	}

	private static List<RouletteBet> buildSupportedBets(List<BetArea> areas) {
		// The map keys, which rely on RouletteBet equality, keep the first occurrence of each bet
		// in board order and drop any repeats.
		Map<RouletteBet, RouletteBet> unique = new LinkedHashMap<>();
		for (BetArea area : areas) {
			unique.put(area.bet(), area.bet());
		}
		return List.copyOf(unique.keySet());
	}
}
