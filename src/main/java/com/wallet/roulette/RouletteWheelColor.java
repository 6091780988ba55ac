/*
 * Maps roulette numbers 0–36 to their pocket color and wheel position, with a text formatting per
 * color for display. A static block builds two lookup tables from WHEEL_ORDER and the red-number
 * list when the class loads, so wheelIndexOf and of are plain array reads.
 */
package com.wallet.roulette;

import net.minecraft.class_124;

public enum RouletteWheelColor {
    GREEN(class_124.field_1060),
    RED(class_124.field_1061),
    BLACK(class_124.field_1063);

    /**
     * Pocket numbers in wheel order; each number 0–36 appears exactly once, so the static block's
     * inverse fills every slot of NUMBER_TO_WHEEL_INDEX.
     */
    public static final int[] WHEEL_ORDER = {0, 32, 15, 19, 4, 21, 2, 25, 17, 34, 6, 27, 13, 36, 11, 30, 8, 23, 10, 5, 24, 16, 33, 1, 20, 14, 31, 9, 22, 18, 29, 7, 28, 12, 35, 3, 26};
    private static final int[] NUMBER_TO_WHEEL_INDEX = new int[37];
    private static final boolean[] RED_NUMBERS = new boolean[37];

    static {
        for (int i = 0; i < WHEEL_ORDER.length; i++) {
            NUMBER_TO_WHEEL_INDEX[WHEEL_ORDER[i]] = i;
        }
        for (int number : new int[]{1, 3, 5, 7, 9, 12, 14, 16, 18, 19, 21, 23, 25, 27, 30, 32, 34, 36}) {
            RED_NUMBERS[number] = true;
        }
    }

    /**
     * There is no range check here: wheelIndexOf(32) is 1 and wheelIndexOf(26) is 36, but a number
     * outside 0–36 throws ArrayIndexOutOfBoundsException rather than the IllegalArgumentException
     * from of.
     */
    public static int wheelIndexOf(int number) {
        return NUMBER_TO_WHEEL_INDEX[number];
    }

    private final class_124 formatting;

    RouletteWheelColor(class_124 formatting) {
        this.formatting = formatting;
    }

    public class_124 formatting() {
        return formatting;
    }

    public String displayName() {
        return switch (this) {
            case GREEN -> "Green";
            case RED -> "Red";
            case BLACK -> "Black";
        };
    }

    public static RouletteWheelColor of(int number) {
        if (number < 0 || number > 36) {
            throw new IllegalArgumentException("Roulette number must be between 0 and 36: " + number);
        }
        // Zero is the only green pocket; for 1–36 the red table decides, so of(3) is RED and of(2)
        // is BLACK.
        if (number == 0) {
            return GREEN;
        }
        return RED_NUMBERS[number] ? RED : BLACK;
    }
}
