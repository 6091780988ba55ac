/*
 * Builds three circular reel strips of 96 symbols for a theme, each seeded only from the theme id
 * and the reel index. For each reel, allocateCounts splits the 96 positions among the symbols, and
 * createClusters cuts each symbol's count into runs of one to three. orderClusters shuffles those
 * runs and links them so that neighbouring runs mostly differ in symbol, including across the wrap
 * from the last run to the first. buildStrip then flattens the runs into the array and checks the
 * length.
 */
package com.wallet.slots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_5819;

public final class ReelStripFactory {
	private static final int STRIP_LENGTH = 96;
	private static final int GUARANTEED_STACK = 3;

	private ReelStripFactory() {
	}

	/**
	 * Returns an unmodifiable list of three strips; every reel gets the same symbol counts but a
	 * different seed.
	 */
	public static List<ReelStrip> build(String themeId, List<SlotSymbol> symbols) {
		List<ReelStrip> strips = new ArrayList<>(3);
		for (int reel = 0; reel < 3; reel++) {
			strips.add(new ReelStrip(buildStrip(themeId, reel, symbols)));
		}

		return List.copyOf(strips);
	}

	private static SlotSymbol[] buildStrip(String themeId, int reelIndex, List<SlotSymbol> symbols) {
		Map<SlotSymbol, Integer> counts = allocateCounts(symbols);
		class_5819 random = class_5819.method_43049(seed(themeId, reelIndex));
		List<SymbolCluster> clusters = createClusters(symbols, counts, random);
		List<SymbolCluster> orderedClusters = orderClusters(clusters, random);

		SlotSymbol[] positions = new SlotSymbol[STRIP_LENGTH];
		int cursor = 0;
		for (SymbolCluster cluster : orderedClusters) {
			for (int i = 0; i < cluster.length(); i++) {
				positions[cursor++] = cluster.symbol();
			}
		}

		// Cluster lengths add up to the allocated counts, which total 96, so this only fires if
		// allocation and clustering disagree.
		if (cursor != STRIP_LENGTH) {
			throw new IllegalStateException("Generated strip length mismatch for " + themeId + " reel " + reelIndex);
		}

		return positions;
	}

	/**
	 * Gives each symbol three positions, then shares the rest by weight minus one and rounds by
	 * largest remainder.
	 */
	private static Map<SlotSymbol, Integer> allocateCounts(List<SlotSymbol> symbols) {
		if (symbols.isEmpty()) {
			throw new IllegalArgumentException("Cannot build reel strips without symbols");
		}

		int baselineTotal = GUARANTEED_STACK * symbols.size();
		if (baselineTotal > STRIP_LENGTH) {
			throw new IllegalArgumentException("Strip length " + STRIP_LENGTH + " is too small for " + symbols.size() + " symbols");
		}

		Map<SlotSymbol, Integer> counts = new LinkedHashMap<>();
		for (SlotSymbol symbol : symbols) {
			counts.put(symbol, GUARANTEED_STACK);
		}

		int remaining = STRIP_LENGTH - baselineTotal;
		// Happens only with exactly 32 symbols.
		if (remaining <= 0) {
			return counts;
		}

		int totalExtraWeight = 0;
		for (SlotSymbol symbol : symbols) {
			totalExtraWeight += extraWeight(symbol);
		}

		// Every weight is 1 or less, so the leftover positions go round-robin: four symbols share
		// 84 positions and end at 24 each.
		if (totalExtraWeight <= 0) {
			for (int i = 0; i < remaining; i++) {
				SlotSymbol symbol = symbols.get(i % symbols.size());
				counts.put(symbol, counts.get(symbol) + 1);
			}

			return counts;
		}

		List<AllocationRemainder> remainders = new ArrayList<>(symbols.size());
		int assigned = 0;
		for (SlotSymbol symbol : symbols) {
			// Weights 2, 3 and 4 give extra weights 1, 2 and 3 over 87 leftover positions: exact
			// shares 14.5, 29 and 43.5, floors 14, 29 and 43, with one position still unassigned.
			double exact = remaining * ((double) extraWeight(symbol) / (double) totalExtraWeight);
			int extra = (int) Math.floor(exact);
			counts.put(symbol, counts.get(symbol) + extra);
			assigned += extra;
			remainders.add(new AllocationRemainder(symbol, exact - extra));
		}

		// The largest fraction goes first and ties keep list order, so in the example the leftover
		// position goes to the first symbol, giving 18, 32 and 46; fewer positions remain here
		// than there are symbols.
		remainders.sort((left, right) -> Double.compare(right.remainder(), left.remainder()));
		int i = 0;
		while (assigned < remaining) {
			AllocationRemainder remainder = remainders.get(i % remainders.size());
			counts.put(remainder.symbol(), counts.get(remainder.symbol()) + 1);
			assigned++;
			i++;
		}

		return counts;
	}

	/**
	 * Each symbol first gets one cluster of exactly three, then random runs of one to three until
	 * its count is used up.
	 */
	private static List<SymbolCluster> createClusters(List<SlotSymbol> symbols, Map<SlotSymbol, Integer> counts, class_5819 random) {
		List<SymbolCluster> clusters = new ArrayList<>();
		int maxWeight = 1;
		for (SlotSymbol symbol : symbols) {
			maxWeight = Math.max(maxWeight, reelWeight(symbol));
		}

		for (SlotSymbol symbol : symbols) {
			int remaining = counts.getOrDefault(symbol, GUARANTEED_STACK);
			clusters.add(new SymbolCluster(symbol, GUARANTEED_STACK));
			remaining -= GUARANTEED_STACK;

			while (remaining > 0) {
				int length = chooseClusterSize(symbol, remaining, maxWeight, random);
				clusters.add(new SymbolCluster(symbol, length));
				remaining -= length;
			}
		}

		return clusters;
	}

	private static int chooseClusterSize(SlotSymbol symbol, int remaining, int maxWeight, class_5819 random) {
		if (remaining <= 1) {
			return 1;
		}

		if (remaining == 2) {
			return 2;
		}

		// Commonness is the weight relative to the heaviest symbol. At 1, a run of three has a
		// chance of 0.45, and failing that a run of two has 0.70 on a new draw; at half that
		// weight the chances are 0.275 and 0.525.
		float commonness = (float) reelWeight(symbol) / (float) maxWeight;
		if (random.method_43057() < 0.10f + (0.35f * commonness)) {
			return 3;
		}

		if (random.method_43057() < 0.35f + (0.35f * commonness)) {
			return 2;
		}

		return 1;
	}

	private static List<SymbolCluster> orderClusters(List<SymbolCluster> clusters, class_5819 random) {
		List<SymbolCluster> pool = new ArrayList<>(clusters);
		shuffle(pool, random);

		List<SymbolCluster> ordered = new ArrayList<>(pool.size());
		while (!pool.isEmpty()) {
			// previous blocks a repeat of the last symbol; first is checked only on the final
			// pick, which keeps the wrap seam distinct.
			SlotSymbol previous = ordered.isEmpty() ? null : ordered.getLast().symbol();
			SlotSymbol first = ordered.isEmpty() ? null : ordered.getFirst().symbol();

			int pick = pickNextCluster(pool, previous, first, random);
			ordered.add(pool.remove(pick));
		}

		repairWraparound(ordered);

		return ordered;
	}

	private static int pickNextCluster(List<SymbolCluster> pool, SlotSymbol previous, SlotSymbol first, class_5819 random) {
		List<Integer> candidates = new ArrayList<>();
		for (int i = 0; i < pool.size(); i++) {
			SlotSymbol symbol = pool.get(i).symbol();
			if (previous != null && symbol == previous) {
				continue;
			}

			if (pool.size() == 1 && first != null && symbol == first) {
				continue;
			}

			candidates.add(i);
		}

		// If every remaining cluster is blocked, the pool's first cluster is taken anyway, so
		// neighbouring runs of one symbol can still occur.
		if (candidates.isEmpty()) {
			return 0;
		}

		return candidates.get(random.method_43048(candidates.size()));
	}

	// The strip is circular, so the last cluster must not repeat the symbol of the first one.
	private static void repairWraparound(List<SymbolCluster> ordered) {
		if (ordered.size() < 2 || ordered.getFirst().symbol() != ordered.getLast().symbol()) {
			return;
		}

		int lastIndex = ordered.size() - 1;
		// Swaps the last cluster with an interior one whose symbol differs from the first and
		// whose left neighbour differs from the last; the old last then sits between other
		// symbols. The slot just before the end never qualifies, and if nothing matches the order
		// stays as it is.
		for (int i = 1; i < lastIndex; i++) {
			SymbolCluster candidate = ordered.get(i);
			SymbolCluster before = ordered.get(i - 1);
			SymbolCluster after = ordered.get(i + 1);
			SymbolCluster last = ordered.getLast();
			SymbolCluster first = ordered.getFirst();

			if (candidate.symbol() == first.symbol() || before.symbol() == last.symbol() || after.symbol() == first.symbol()) {
				continue;
			}

			Collections.swap(ordered, i, lastIndex);
			return;
		}
	}

	private static void shuffle(List<SymbolCluster> clusters, class_5819 random) {
		for (int i = clusters.size() - 1; i > 0; i--) {
			int swapIndex = random.method_43048(i + 1);
			Collections.swap(clusters, i, swapIndex);
		}
	}

	/**
	 * Weights below 1 count as 1, so a symbol of weight 1 gets only its guaranteed three
	 * positions.
	 */
	private static int reelWeight(SlotSymbol symbol) {
		return Math.max(1, symbol.weight());
	}

	private static int extraWeight(SlotSymbol symbol) {
		return Math.max(0, reelWeight(symbol) - 1);
	}

	private static long seed(String themeId, int reelIndex) {
		// The reel term differs for each reel index, so the three reels of one theme get different
		// seeds.
		long seed = 0x9E3779B97F4A7C15L;
		seed ^= themeId.hashCode();
		seed ^= (reelIndex + 1L) * 0xC2B2AE3D27D4EB4FL;
		return seed;
	}

	private record SymbolCluster(SlotSymbol symbol, int length) {
	}

	private record AllocationRemainder(SlotSymbol symbol, double remainder) {
	}
}
