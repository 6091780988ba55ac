/*
 * Registers the cash clerk block, its block entity, the villager entity type and the block's item,
 * plus one chip item per value in CHIP_VALUES. The created objects are kept in static fields and a
 * value-keyed map for lookup. register() can run repeatedly: chip registration is skipped once the
 * map is filled, and the rest is skipped once CASH_CLERK_BLOCK is set. The block, block entity and
 * item share the wallet:cash_clerk id, while the villager uses wallet:cash_clerk_villager.
 */
package com.wallet.cash;

import eu.pb4.polymer.core.api.block.PolymerBlockUtils;
import eu.pb4.polymer.core.api.entity.PolymerEntityUtils;
import eu.pb4.polymer.core.api.item.PolymerBlockItem;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

import xyz.nucleoid.packettweaker.PacketContext;

public final class CashClerkRegistry {
	/**
	 * Chip denominations in ascending order; each becomes an item with id
	 * wallet:casino_chip_<value>.
	 */
	public static final long[] CHIP_VALUES = {1, 5, 10, 25, 50, 100, 250, 500, 1_000, 2_500};
	private static final class_2960 CASH_CLERK_BLOCK_ID = class_2960.method_60655("wallet", "cash_clerk");
	private static final class_2960 CASH_CLERK_ENTITY_ID = class_2960.method_60655("wallet", "cash_clerk_villager");

	public static CashClerkBlock CASH_CLERK_BLOCK;
	public static class_2591<CashClerkBlockEntity> CASH_CLERK_BLOCK_ENTITY;
	public static class_1299<CashClerkVillagerEntity> CASH_CLERK_VILLAGER;
	public static class_1792 CASH_CLERK_ITEM;
	/**
	 * LinkedHashMap keeps insertion order, which follows CHIP_VALUES.
	 */
	private static final Map<Long, CasinoChipItem> CHIP_ITEMS = new LinkedHashMap<>();

	private CashClerkRegistry() {
	}

	public static void register() {
		// Chips register before the early-return guard, so even a repeated call ensures they
		// exist; registerChipItems has its own guard against registering twice.
		registerChipItems();
		// A set block means this method already ran past this point, so the registrations below
		// would otherwise repeat.
		if (CASH_CLERK_BLOCK != null) {
			return;
		}

		CASH_CLERK_BLOCK = class_2378.method_10230(class_7923.field_41175, CASH_CLERK_BLOCK_ID, new CashClerkBlock(
			class_4970.class_2251.method_9630(class_2246.field_16328)
				.method_9632(2.5F)
				.method_63500(class_5321.method_29179(class_7924.field_41254, CASH_CLERK_BLOCK_ID))
		));

		// The block entity type is built against CASH_CLERK_BLOCK, so the block must be registered
		// before this line.
		CASH_CLERK_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181, CASH_CLERK_BLOCK_ID, FabricBlockEntityTypeBuilder.create(CashClerkBlockEntity::new, CASH_CLERK_BLOCK).build());
		PolymerBlockUtils.registerBlockEntity(CASH_CLERK_BLOCK_ENTITY);

		CASH_CLERK_VILLAGER = class_2378.method_10230(class_7923.field_41177, CASH_CLERK_ENTITY_ID, class_1299.class_1300.method_5903(CashClerkVillagerEntity::new, class_1311.field_17715)
			.method_17687(0.6F, 1.95F)
			.method_27299(10)
			.method_5905(class_5321.method_29179(class_7924.field_41266, CASH_CLERK_ENTITY_ID)));
		// The entity type must be registered before its default attributes and its Polymer
		// registration can reference it.
		FabricDefaultAttributeRegistry.register(CASH_CLERK_VILLAGER, class_1308.method_26828());
		PolymerEntityUtils.registerType(CASH_CLERK_VILLAGER);

		CASH_CLERK_ITEM = class_2378.method_10230(class_7923.field_41178, CASH_CLERK_BLOCK_ID, new PolymerBlockItem(
			CASH_CLERK_BLOCK,
			new class_1792.class_1793().method_63686(class_5321.method_29179(class_7924.field_41197, CASH_CLERK_BLOCK_ID)),
			class_1802.field_16307
		) {
			@Override
			public class_2960 getPolymerItemModel(class_1799 stack, PacketContext ctx) {
				return CASH_CLERK_BLOCK_ID;
			}

			@Override
			public void modifyBasePolymerItemStack(class_1799 base, class_1799 original, PacketContext context) {
				base.method_57379(class_9334.field_50239, class_2561.method_43471(method_7876()).method_27694(style -> style.method_10978(false)));
			}
		});
	}

	/**
	 * Registers only the chip items, without the block, block entity, villager or block item.
	 */
	public static void registerChipItemsForTesting() {
		registerChipItems();
	}

	/**
	 * For example, value 25 gives wallet:casino_chip_25; any long is accepted, whether or not it
	 * is a registered denomination.
	 */
	public static class_2960 chipId(long value) {
		return class_2960.method_60655("wallet", "casino_chip_" + value);
	}

	/**
	 * Throws for any value not in CHIP_VALUES, and for every value before the chips are
	 * registered, since the map is then empty.
	 */
	public static CasinoChipItem chipItem(long value) {
		CasinoChipItem item = CHIP_ITEMS.get(value);
		if (item == null) {
			throw new IllegalArgumentException("Unknown casino chip denomination: " + value);
		}
		return item;
	}

	/**
	 * Throws chipItem's exception for unknown values.
	 */
	public static class_1799 chipStack(long value, int count) {
		return new class_1799(chipItem(value), count);
	}

	/**
	 * Returns a copy so callers can't alter CHIP_VALUES; it is ascending only because CHIP_VALUES
	 * is written in that order.
	 */
	public static long[] chipValuesAscending() {
		return Arrays.copyOf(CHIP_VALUES, CHIP_VALUES.length);
	}

	private static void registerChipItems() {
		// A non-empty map means the chips are already registered, so the same ids are not
		// registered again.
		if (!CHIP_ITEMS.isEmpty()) {
			return;
		}
		for (long value : CHIP_VALUES) {
			class_2960 chipId = chipId(value);
			// Each chip stacks to 64 and carries its value and its id.
			CasinoChipItem item = class_2378.method_10230(
				class_7923.field_41178,
				chipId,
				new CasinoChipItem(
					new class_1792.class_1793().method_7889(64).method_63686(class_5321.method_29179(class_7924.field_41197, chipId)),
					value,
					chipId
				)
			);
			// Keyed by value so chipItem can look chips up by denomination.
			CHIP_ITEMS.put(value, item);
		}
	}
}
