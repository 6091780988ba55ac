/*
 * Groups every bet from RouletteLayout.supportedBets() into four GUI sections and splits each
 * section into pages that fit the 45-slot bet grid. The sections are built once at class load into
 * immutable lists that keep the layout's order. page and pageCount clamp their results, so a
 * caller always gets a valid page, even for an out-of-range index.
 */
package com.wallet.roulette;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public final class RouletteGuiCatalog {
    /**
     * The page size equals the bet grid, slots 0–44 of the screen.
     */
    public static final int BET_SLOT_COUNT = 45;

    /**
     * Declaration order matters: the GUI cycles sections by ordinal.
     */
    public enum Section {
        STRAIGHTS("Straights", "All 37 straight-up bets"),
        SPLITS("Splits", "Horizontal and vertical splits"),
        ROWS("Inside", "Rows, corners, six-lines, and zero specials"),
        OUTSIDE("Outside", "Even-money, dozens, and columns");

        private final String label;
        private final String description;

        Section(String label, String description) {
            this.label = label;
            this.description = description;
        }

        public String label() {
            return label;
        }

        public String description() {
            return description;
        }
    }

    /**
     * Built once during class initialization and shared by every screen.
     */
    private static final Map<Section, List<RouletteBet>> SECTION_BETS = buildSections();

    private RouletteGuiCatalog() {
    }

    public static List<RouletteBet> sectionBets(Section section) {
        return SECTION_BETS.get(section);
    }

    public static Map<Section, List<RouletteBet>> sections() {
        return SECTION_BETS;
    }

    public static List<RouletteBet> page(Section section, int pageIndex) {
        List<RouletteBet> bets = sectionBets(section);
        // The index is clamped to 0..pageCount-1, e.g. page 5 of the 37 straights becomes page 0,
        // giving bets 0 to 37. The result is a subList view of the immutable section list.
        int safePage = Math.max(0, Math.min(pageIndex, pageCount(section) - 1));
        int from = Math.min(safePage * BET_SLOT_COUNT, bets.size());
        int to = Math.min(from + BET_SLOT_COUNT, bets.size());
        return bets.subList(from, to);
    }

    public static int pageCount(Section section) {
        List<RouletteBet> bets = sectionBets(section);
        // Ceiling division with a minimum of 1, e.g. 50 bets give (50+44)/45 = 2 pages, and an
        // empty section still has one empty page.
        return Math.max(1, (bets.size() + BET_SLOT_COUNT - 1) / BET_SLOT_COUNT);
    }

    private static Map<Section, List<RouletteBet>> buildSections() {
        EnumMap<Section, List<RouletteBet>> sections = new EnumMap<>(Section.class);
        sections.put(Section.STRAIGHTS, filterBets(RouletteBet.Kind.STRAIGHT));
        sections.put(Section.SPLITS, filterBets(
            RouletteBet.Kind.SPLIT_HORIZONTAL,
            RouletteBet.Kind.SPLIT_VERTICAL
        ));
        sections.put(Section.ROWS, filterBets(
            RouletteBet.Kind.STREET,
            RouletteBet.Kind.CORNER,
            RouletteBet.Kind.SIX_LINE,
            RouletteBet.Kind.TRIO_0_1_2,
            RouletteBet.Kind.TRIO_0_2_3,
            RouletteBet.Kind.FIRST_FOUR
        ));
        sections.put(Section.OUTSIDE, filterBets(
            RouletteBet.Kind.RED,
            RouletteBet.Kind.BLACK,
            RouletteBet.Kind.EVEN,
            RouletteBet.Kind.ODD,
            RouletteBet.Kind.LOW,
            RouletteBet.Kind.HIGH,
            RouletteBet.Kind.DOZEN_1,
            RouletteBet.Kind.DOZEN_2,
            RouletteBet.Kind.DOZEN_3,
            RouletteBet.Kind.COLUMN_1,
            RouletteBet.Kind.COLUMN_2,
            RouletteBet.Kind.COLUMN_3
        ));
        // Map.copyOf makes the map immutable but does not keep the enum order, so sections() has
        // unspecified iteration order. Lookups by key are unaffected.
        return Map.copyOf(sections);
    }

    @SafeVarargs
    private static List<RouletteBet> filterBets(RouletteBet.Kind... kinds) {
        // Keeps the layout's bet order. The break adds each bet at most once, even if a kind is
        // passed twice.
        List<RouletteBet> bets = new ArrayList<>();
        for (RouletteBet bet : RouletteLayout.supportedBets()) {
            for (RouletteBet.Kind kind : kinds) {
                if (bet.kind() == kind) {
                    bets.add(bet);
                    break;
                }
            }
        }
        return List.copyOf(bets);
    }
}
