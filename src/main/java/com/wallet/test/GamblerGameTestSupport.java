/*
 * Helpers for the gambler tests. They spawn a patron through GamblerSpawnService, place an owned
 * standard slot machine, work out the stand point a patron would approach at a roulette table or
 * slot machine, and read the wallet's primary currency id. For both anchor helpers, the fixture's
 * facing is read from its block state. The geometry's stand candidates for that facing, the
 * fixture position and a start point are then passed to GamblerApproachResolver.
 */
package com.wallet.test;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.gambler.GamblerApproachResolver;
import com.wallet.gambler.GamblerEntity;
import com.wallet.gambler.GamblerSpawnService;
import com.wallet.roulette.RouletteTableBlock;
import com.wallet.roulette.RouletteTableBlockEntity;
import com.wallet.roulette.RouletteTableGeometry;
import com.wallet.slots.SlotMachineBlock;
import com.wallet.slots.SlotMachineBlockEntity;
import com.wallet.slots.SlotMachineGeometry;
import com.wallet.slots.SlotMachineRegistry;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4516;

final class GamblerGameTestSupport {
	private GamblerGameTestSupport() {
	}

	static GamblerEntity spawnPatron(class_4516 helper, class_2338 relativePos, String name) {
		// The wallet is set up first because a spawn result carries a funding outcome. That
		// outcome's message is used when the spawn fails.
		RouletteGameTestSupport.ensureWalletInitialised();
		class_3218 level = helper.method_35943();
		class_2338 absolutePos = helper.method_36052(relativePos);
		GamblerSpawnService.SpawnResult result = GamblerSpawnService.spawn(level, absolutePos, class_2561.method_43470(name), null);
		// A result reporting success without a gambler is also treated as failure, so callers
		// never receive null.
		if (!result.success() || result.gambler() == null) {
			throw new IllegalStateException("Failed to spawn gambler for test: " + result.funding().message());
		}
		return result.gambler();
	}

	static SlotMachineBlockEntity placeStandardSlot(class_4516 helper, class_2338 relativePos, class_2350 facing, class_3222 owner) {
		class_3218 level = helper.method_35943();
		class_2338 machinePos = helper.method_36052(relativePos);
		// Uses the block registered under "standard"; it throws if there is none rather than
		// placing nothing.
		SlotMachineBlock block = SlotMachineRegistry.BLOCKS.get("standard");
		if (block == null) {
			throw new IllegalStateException("Standard slot machine block is not registered.");
		}
		// The facing is written into the state before placement, so the facing later read by
		// resolveSlotAnchor matches the one the test asked for.
		class_2680 state = block.method_9564().method_11657(SlotMachineBlock.FACING, facing);
		level.method_8501(machinePos, state);
		// As with the clerk, the placement hook runs with the owner and a matching item stack
		// after the state is set, and the block entity is then read back and type-checked.
		block.method_9567(level, machinePos, state, owner, new class_1799(SlotMachineRegistry.ITEMS.get("standard")));
		class_2586 blockEntity = level.method_8321(machinePos);
		if (blockEntity instanceof SlotMachineBlockEntity machine) {
			return machine;
		}
		throw new IllegalStateException("Expected slot machine block entity at " + machinePos);
	}

	static class_243 resolveRouletteAnchor(class_3218 level, class_2338 fromPos, RouletteTableBlockEntity table) {
		class_2350 facing = table.method_11010().method_11654(RouletteTableBlock.FACING);
		// The start point is derived from fromPos. The resolver chooses among the roulette
		// geometry's candidates for the table position and its facing.
		return GamblerApproachResolver.resolveStandAnchor(
				level,
				fromPos.method_46558(),
				table.method_11016(),
				RouletteTableGeometry.playerStandCandidates(table.method_11016(), facing));
	}

	static class_243 resolveSlotAnchor(class_3218 level, class_2338 fromPos, SlotMachineBlockEntity machine) {
		class_2350 facing = machine.method_11010().method_11654(SlotMachineBlock.FACING);
		// This is the same resolution as for roulette, using the slot machine geometry's
		// candidates and the FACING of the slot machine block.
		return GamblerApproachResolver.resolveStandAnchor(
				level,
				fromPos.method_46558(),
				machine.method_11016(),
				SlotMachineGeometry.playerStandCandidates(machine.method_11016(), facing));
	}

	static String primaryCurrencyId() {
		Currency currency = WalletMod.getService().getPrimaryCurrency();
		// A missing primary currency throws, so tests fail here rather than setting a null
		// currency id on tables and machines.
		if (currency == null) {
			throw new IllegalStateException("Wallet primary currency is not configured for gambler tests.");
		}
		return currency.currencyId();
	}
}
