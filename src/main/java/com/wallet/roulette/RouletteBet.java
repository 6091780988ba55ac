/*
 * Models one roulette wager as a bet kind plus an anchor number. The anchor is checked at
 * construction, so every instance names a legal position on the three-column table. Each record
 * method hands off to its Kind, which holds the return multiplier and the inside flag, and
 * switches on itself to validate anchors, test a winning number, list covered numbers and build a
 * label. Multi-number inside bets find their other numbers by adding 1 (same row) and 3 (next row)
 * to the anchor. Fixed and outside bets store -1 and are normally reached through the shared
 * constants.
 */
package com.wallet.roulette;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public record RouletteBet(RouletteBet.Kind kind, int number) {
    /**
     * Fixed bets carry -1 because requireOutside rejects any other number; these shared instances
     * spare callers from passing that sentinel themselves.
     */
    public static final RouletteBet RED = new RouletteBet(Kind.RED, -1);
    public static final RouletteBet BLACK = new RouletteBet(Kind.BLACK, -1);
    public static final RouletteBet EVEN = new RouletteBet(Kind.EVEN, -1);
    public static final RouletteBet ODD = new RouletteBet(Kind.ODD, -1);
    public static final RouletteBet LOW = new RouletteBet(Kind.LOW, -1);
    public static final RouletteBet HIGH = new RouletteBet(Kind.HIGH, -1);
    public static final RouletteBet DOZEN_1 = new RouletteBet(Kind.DOZEN_1, -1);
    public static final RouletteBet DOZEN_2 = new RouletteBet(Kind.DOZEN_2, -1);
    public static final RouletteBet DOZEN_3 = new RouletteBet(Kind.DOZEN_3, -1);
    public static final RouletteBet COLUMN_1 = new RouletteBet(Kind.COLUMN_1, -1);
    public static final RouletteBet COLUMN_2 = new RouletteBet(Kind.COLUMN_2, -1);
    public static final RouletteBet COLUMN_3 = new RouletteBet(Kind.COLUMN_3, -1);
    public static final RouletteBet TRIO_0_1_2 = new RouletteBet(Kind.TRIO_0_1_2, -1);
    public static final RouletteBet TRIO_0_2_3 = new RouletteBet(Kind.TRIO_0_2_3, -1);
    public static final RouletteBet FIRST_FOUR = new RouletteBet(Kind.FIRST_FOUR, -1);

    /**
     * Holds the twelve anchor-free bets that return 2x or 3x; the trio and first-four bets are
     * kept apart in ZERO_SPECIALS because their Kind marks them as inside bets.
     */
    public static final List<RouletteBet> OUTSIDE_BETS = List.of(
            RED,
            BLACK,
            EVEN,
            ODD,
            LOW,
            HIGH,
            DOZEN_1,
            DOZEN_2,
            DOZEN_3,
            COLUMN_1,
            COLUMN_2,
            COLUMN_3
    );
    public static final List<RouletteBet> ZERO_SPECIALS = List.of(TRIO_0_1_2, TRIO_0_2_3, FIRST_FOUR);

    /**
     * Runs before the fields are assigned, so no record with an illegal anchor can exist; the null
     * check must come first because validate is called on kind.
     */
    public RouletteBet {
        if (kind == null) {
            throw new IllegalArgumentException("Roulette bet kind cannot be null");
        }
        kind.validate(number);
    }

    /**
     * Each factory passes its number unchanged to the constructor, so an illegal anchor such as
     * straight(37) or splitHorizontal(3) throws IllegalArgumentException.
     */
    public static RouletteBet straight(int number) {
        return new RouletteBet(Kind.STRAIGHT, number);
    }

    public static RouletteBet splitHorizontal(int number) {
        return new RouletteBet(Kind.SPLIT_HORIZONTAL, number);
    }

    public static RouletteBet splitVertical(int number) {
        return new RouletteBet(Kind.SPLIT_VERTICAL, number);
    }

    public static RouletteBet street(int number) {
        return new RouletteBet(Kind.STREET, number);
    }

    public static RouletteBet corner(int number) {
        return new RouletteBet(Kind.CORNER, number);
    }

    public static RouletteBet sixLine(int number) {
        return new RouletteBet(Kind.SIX_LINE, number);
    }

    public boolean matches(int winningNumber) {
        return kind.matches(number, winningNumber);
    }

    /**
     * The multiplier includes the stake, so the result is the total paid back: a stake of 10
     * returns 360 on a straight and 20 on red. This method does not consult matches, so a losing
     * bet must be filtered out before calling it.
     */
    public long returnAmount(long stake) {
        return stake * kind.returnMultiplier();
    }

    public String displayName() {
        return kind.displayName(number);
    }

    /**
     * Builds a new array on each call; outside bets get an empty array even though they win on
     * many numbers, so its length does not measure coverage.
     */
    public int[] coveredNumbers() {
        return kind.coveredNumbers(number);
    }

    public boolean isInsideBet() {
        return kind.isInsideBet();
    }

    /**
     * Only a straight bet has a single number to colour; every other kind yields null.
     */
    @Nullable
    public RouletteWheelColor wheelColor() {
        return kind == Kind.STRAIGHT ? RouletteWheelColor.of(number) : null;
    }

    /**
     * Each multiplier equals 36 divided by the count of non-zero-table numbers the bet covers,
     * e.g. a corner covers 4 so 36 / 4 = 9, and red covers 18 so 36 / 18 = 2.
     */
    public enum Kind {
        STRAIGHT(36, true),
        SPLIT_HORIZONTAL(18, true),
        SPLIT_VERTICAL(18, true),
        STREET(12, true),
        CORNER(9, true),
        SIX_LINE(6, true),
        TRIO_0_1_2(12, true),
        TRIO_0_2_3(12, true),
        FIRST_FOUR(9, true),
        RED(2, false),
        BLACK(2, false),
        EVEN(2, false),
        ODD(2, false),
        LOW(2, false),
        HIGH(2, false),
        DOZEN_1(3, false),
        DOZEN_2(3, false),
        DOZEN_3(3, false),
        COLUMN_1(3, false),
        COLUMN_2(3, false),
        COLUMN_3(3, false);

        private final int returnMultiplier;
        private final boolean insideBet;

        Kind(int returnMultiplier, boolean insideBet) {
            this.returnMultiplier = returnMultiplier;
            this.insideBet = insideBet;
        }

        public int returnMultiplier() {
            return returnMultiplier;
        }

        public boolean isInsideBet() {
            return insideBet;
        }

        // For multi-number inside bets, the number is the lowest covered number on the table layout.
        public void validate(int number) {
            switch (this) {
                case STRAIGHT:
                    requireRange(number, 0, 36, "Straight bet number must be between 0 and 36");
                    break;
                case SPLIT_HORIZONTAL:
                    // 35 is the highest anchor because 35/36 is the last pair; multiples of 3 sit
                    // in the right column, where n + 1 would jump to the next row, e.g. 3/4.
                    requireRange(number, 1, 35, "Horizontal split anchor must be between 1 and 35");
                    if (number % 3 == 0) {
                        throw new IllegalArgumentException("Horizontal split anchor cannot end a row: " + number);
                    }
                    break;
                case SPLIT_VERTICAL:
                    // The bound of 33 keeps number + 3 within 36.
                    requireRange(number, 1, 33, "Vertical split anchor must be between 1 and 33");
                    break;
                case STREET:
                    // requireModulo with 1 demands number % 3 == 1, the left cell of a row, so 34
                    // covers 34-36 while 2 is rejected.
                    requireRange(number, 1, 34, "Street anchor must be between 1 and 34");
                    requireModulo(number, 1, "Street anchor must start a row");
                    break;
                case CORNER:
                    // 32 is the highest anchor whose + 4 partner is 36; excluding right-column
                    // anchors keeps the 2x2 block from spilling into the next row.
                    requireRange(number, 1, 32, "Corner anchor must be between 1 and 32");
                    if (number % 3 == 0) {
                        throw new IllegalArgumentException("Corner anchor cannot end a row: " + number);
                    }
                    break;
                case SIX_LINE:
                    // An anchor of 31 covers 31-36, the last two rows; the remainder check makes
                    // the anchor the left cell of the first row.
                    requireRange(number, 1, 31, "Six-line anchor must be between 1 and 31");
                    requireModulo(number, 1, "Six-line anchor must start a street");
                    break;
                // Forcing -1 here means two bets of the same fixed kind always compare equal as
                // records.
                case TRIO_0_1_2, TRIO_0_2_3, FIRST_FOUR, RED, BLACK, EVEN, ODD, LOW, HIGH,
                        DOZEN_1, DOZEN_2, DOZEN_3, COLUMN_1, COLUMN_2, COLUMN_3:
                    requireOutside(number);
                    break;
                default:
                    break;
            }
        }

        /**
         * winningNumber is not range-checked here. Zero loses every outside bet: EVEN, RED, BLACK
         * and the columns test it explicitly, while LOW and DOZEN_1 exclude it through their lower
         * bound of 1.
         */
        public boolean matches(int number, int winningNumber) {
            return switch (this) {
                case STRAIGHT -> winningNumber == number;
                case SPLIT_HORIZONTAL -> winningNumber == number || winningNumber == number + 1;
                case SPLIT_VERTICAL -> winningNumber == number || winningNumber == number + 3;
                case STREET -> winningNumber >= number && winningNumber <= number + 2;
                case CORNER -> winningNumber == number
                        || winningNumber == number + 1
                        || winningNumber == number + 3
                        || winningNumber == number + 4;
                case SIX_LINE -> winningNumber >= number && winningNumber <= number + 5;
                case TRIO_0_1_2 -> winningNumber == 0 || winningNumber == 1 || winningNumber == 2;
                case TRIO_0_2_3 -> winningNumber == 0 || winningNumber == 2 || winningNumber == 3;
                case FIRST_FOUR -> winningNumber >= 0 && winningNumber <= 3;
                case RED -> winningNumber != 0 && RouletteWheelColor.of(winningNumber) == RouletteWheelColor.RED;
                case BLACK -> winningNumber != 0 && RouletteWheelColor.of(winningNumber) == RouletteWheelColor.BLACK;
                case EVEN -> winningNumber != 0 && winningNumber % 2 == 0;
                // Java's remainder gives 0 % 2 == 0, so zero fails ODD without its own test.
                case ODD -> winningNumber % 2 == 1;
                case LOW -> winningNumber >= 1 && winningNumber <= 18;
                case HIGH -> winningNumber >= 19 && winningNumber <= 36;
                case DOZEN_1 -> winningNumber >= 1 && winningNumber <= 12;
                case DOZEN_2 -> winningNumber >= 13 && winningNumber <= 24;
                case DOZEN_3 -> winningNumber >= 25 && winningNumber <= 36;
                // A number belongs to column k when its remainder mod 3 matches, e.g. 7 gives (7 -
                // 1) % 3 = 0, column 1. The zero guard matters most for COLUMN_3, where 0 % 3 == 0
                // would otherwise win.
                case COLUMN_1 -> winningNumber != 0 && (winningNumber - 1) % 3 == 0;
                case COLUMN_2 -> winningNumber != 0 && (winningNumber - 2) % 3 == 0;
                case COLUMN_3 -> winningNumber != 0 && winningNumber % 3 == 0;
            };
        }

        /**
         * The offsets here repeat those in matches, displayName and validate; a change to one
         * layout rule has to be made in all four.
         */
        public int[] coveredNumbers(int number) {
            return switch (this) {
                case STRAIGHT -> new int[]{number};
                case SPLIT_HORIZONTAL -> new int[]{number, number + 1};
                case SPLIT_VERTICAL -> new int[]{number, number + 3};
                case STREET -> new int[]{number, number + 1, number + 2};
                case CORNER -> new int[]{number, number + 1, number + 3, number + 4};
                case SIX_LINE -> new int[]{number, number + 1, number + 2, number + 3, number + 4, number + 5};
                case TRIO_0_1_2 -> new int[]{0, 1, 2};
                case TRIO_0_2_3 -> new int[]{0, 2, 3};
                case FIRST_FOUR -> new int[]{0, 1, 2, 3};
                case RED, BLACK, EVEN, ODD, LOW, HIGH, DOZEN_1, DOZEN_2, DOZEN_3, COLUMN_1, COLUMN_2, COLUMN_3 -> new int[0];
            };
        }

        public String displayName(int number) {
            return switch (this) {
                case STRAIGHT -> Integer.toString(number);
                case SPLIT_HORIZONTAL -> "Split " + number + "/" + (number + 1);
                case SPLIT_VERTICAL -> "Split " + number + "/" + (number + 3);
                case STREET -> "Street " + number + "-" + (number + 2);
                case CORNER -> "Corner " + number + "-" + (number + 1) + "-" + (number + 3) + "-" + (number + 4);
                case SIX_LINE -> "Six Line " + number + "-" + (number + 5);
                case TRIO_0_1_2 -> "Trio 0-1-2";
                case TRIO_0_2_3 -> "Trio 0-2-3";
                case FIRST_FOUR -> "First Four 0-1-2-3";
                case RED -> "Red";
                case BLACK -> "Black";
                case EVEN -> "Even";
                case ODD -> "Odd";
                case LOW -> "1-18";
                case HIGH -> "19-36";
                case DOZEN_1 -> "1st 12";
                case DOZEN_2 -> "2nd 12";
                case DOZEN_3 -> "3rd 12";
                case COLUMN_1 -> "Column 1";
                case COLUMN_2 -> "Column 2";
                case COLUMN_3 -> "Column 3";
            };
        }

        /**
         * Used for every kind without an anchor, including the trio and first-four bets, whose
         * numbers are fixed.
         */
        private static void requireOutside(int number) {
            if (number != -1) {
                throw new IllegalArgumentException("Outside and fixed bets must use number -1");
            }
        }

        /**
         * Both bounds are inclusive, and the rejected value is appended to the message.
         */
        private static void requireRange(int number, int min, int max, String message) {
            if (number < min || number > max) {
                throw new IllegalArgumentException(message + ": " + number);
            }
        }

        /**
         * The second argument is compared with number % 3, the column of the anchor, where 1 is
         * the left column.
         */
        private static void requireModulo(int number, int modulo, String message) {
            if (number % 3 != modulo) {
                throw new IllegalArgumentException(message + ": " + number);
            }
        }
    }
}
