/*
 * Splits committed chips into a main pot and side pots. Each distinct positive commitment is a
 * level; at each level, every seat that committed at least that much adds the level minus the
 * previous level, and only seats that have not folded are eligible. Example: commitments 100, 250
 * folded and 250 give a pot of 300 for the first and third seats, then 300 for the third alone.
 */
package com.wallet.poker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PokerPotBuilder {
    private PokerPotBuilder() {
    }

    public static List<PokerPot> build(PotEntry[] entries) {
        int[] levels = Arrays.stream(entries)
                .mapToInt(entry -> (int) Math.min(Integer.MAX_VALUE, entry.committed()))
                .filter(value -> value > 0)
                .distinct()
                .sorted()
                .toArray();

        if (levels.length == 0) {
            return List.of();
        }

        ArrayList<PokerPot> pots = new ArrayList<>();
        int previous = 0;
        for (int level : levels) {
            int contributorCount = 0;
            ArrayList<Integer> eligible = new ArrayList<>();
            for (PotEntry entry : entries) {
                if (entry.committed() >= level) {
                    contributorCount++;
                    if (!entry.folded()) {
                        eligible.add(entry.seatIndex());
                    }
                }
            }

            long amount = (long) (level - previous) * contributorCount;
            // A level whose contributors have all folded adds no pot.
            if (amount > 0L && !eligible.isEmpty()) {
                pots.add(new PokerPot(amount, eligible));
            }
            previous = level;
        }

        return List.copyOf(pots);
    }

    public record PotEntry(int seatIndex, long committed, boolean folded) {
    }
}
