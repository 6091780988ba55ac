/*
 * Heights are in blocks above the table block's base, built from the 14/16 table top: wheel pieces
 * sit below it and chips above it.
 */
package com.wallet.roulette;

/**
 * Shared constants for the polymer table visuals and the wheel ball. Board coordinates are in
 * 1/64-block units.
 */
public final class RouletteVisualGeometry {

    public static final float TABLE_TOP_Y = 14.0f / 16.0f;

    public static final float WHEEL_OPENING_HALF_EXTENT = 21.0f / 64.0f;
    public static final float WHEEL_BOWL_Y = TABLE_TOP_Y - 0.095f;

    public static final float POCKET_RING_RADIUS = 0.223f;
    public static final float POCKET_FLASH_Y = TABLE_TOP_Y - 0.083f;
    public static final float POCKET_FLASH_W = 0.036f;
    public static final float POCKET_FLASH_H = 0.010f;
    public static final float POCKET_FLASH_D = 0.074f;

    public static final float CHIP_Y = TABLE_TOP_Y + 0.013f;
    public static final float CHIP_W = 0.048f;
    public static final float CHIP_H = 0.010f;
    public static final float CHIP_STACK_STEP = CHIP_H;

    public static final float BALL_SCALE = 0.084f;

    private RouletteVisualGeometry() {}

    public static float chipFootprintBoardUnits() {
        // CHIP_W in blocks times 64, so 0.048 gives 3.072 board units.
        return CHIP_W * 64.0f;
    }

    public static float minimumSurfaceGap() {
        // Gap between chip height and table top, 0.013 blocks.
        return CHIP_Y - TABLE_TOP_Y;
    }

    public static float wheelOpeningClearance(float radial, float scale) {
        // Positive when an object of this scale centered at radial fits inside the opening's
        // half-width. For example, radial 0.223 and scale 0.084 give 0.328125 - 0.265 = 0.063125.
        return WHEEL_OPENING_HALF_EXTENT - (radial + scale * 0.5f);
    }
}
