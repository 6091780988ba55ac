/*
 * Helpers that decide whether a hit landed on the table's felt and turn that hit into a bet
 * through RouletteLayout.
 */
package com.wallet.roulette;

import net.minecraft.class_2350;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

final class RouletteInteractionMath {
	private static final double FELT_INTERACTION_Y_FLOOR = 0.795D;

	private RouletteInteractionMath() {
	}

	static boolean isFeltSurfaceHit(class_3965 hit) {
		if (hit.method_17780() == class_2350.field_11036) {
			return true;
		}
		// localY is the hit coordinate minus the block's coordinate; for example, 64.8 against 64
		// gives 0.8, which clears the 0.795 floor.
		double localY = hit.method_17784().field_1351 - hit.method_17777().method_10264();
		return localY >= FELT_INTERACTION_Y_FLOOR;
	}

	@Nullable
	static RouletteBet resolveBetArea(class_2350 facing, int localZ, class_3965 hit) {
		RouletteLayout.BetArea area = RouletteLayout.areaForWorldHit(
				facing,
				localZ,
				hit.method_17777(),
				hit);
		return area != null ? area.bet() : null;
	}
}
