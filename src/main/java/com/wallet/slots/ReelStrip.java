/*
 * A fixed ring of symbols: at() wraps any index with floorMod, including negative ones, so at(-1)
 * returns the last position.
 */
package com.wallet.slots;

public record ReelStrip(SlotSymbol[] positions) {
	public int length() {
		return positions.length;
	}

	public SlotSymbol at(int index) {
		return positions[Math.floorMod(index, positions.length)];
	}
}
