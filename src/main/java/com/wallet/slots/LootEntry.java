/*
 * Describes one weighted loot option: an item, a minimum and maximum count, a weight, and an
 * optional function that turns a class_5455 value into a class_1799 stack.
 */
package com.wallet.slots;

import java.util.function.Function;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_5455;

import org.jetbrains.annotations.Nullable;

public record LootEntry(
		class_1792 item,
		int minCount,
		int maxCount,
		int weight,
		@Nullable Function<class_5455, class_1799> stackFactory
) {
	/**
	 * Leaves stackFactory null.
	 */
	public LootEntry(class_1792 item, int minCount, int maxCount, int weight) {
		this(item, minCount, maxCount, weight, null);
	}

	@Nullable
	public Function<class_5455, class_1799> stackFactory() {
		return this.stackFactory;
	}
}
