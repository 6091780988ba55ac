/*
 * Holds a reel symbol's item, label, weight, three- and two-match multipliers and wild flag; the
 * shorter constructor makes a non-wild symbol.
 */
package com.wallet.slots;

import net.minecraft.class_1792;

public record SlotSymbol(
	class_1792 item,
	String displayName,
	int weight,
	int threeMatchMultiplier,
	int twoMatchMultiplier,
	boolean wild
) {
	public SlotSymbol(
		class_1792 item,
		String displayName,
		int weight,
		int threeMatchMultiplier,
		int twoMatchMultiplier
	) {
		this(item, displayName, weight, threeMatchMultiplier, twoMatchMultiplier, false);
	}
}
