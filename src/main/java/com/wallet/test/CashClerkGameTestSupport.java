/*
 * Helpers for the cash clerk game tests. They set up a "coins" currency in the wallet service when
 * needed, fund a player account with a balanced ledger post from the treasury, and build a player
 * joined through an in-memory Netty channel. They also place the clerk block and return its block
 * entity and villager, and run the block's interaction by reflection. The balance-seeding path
 * calls ensureWalletInitialised itself, so it does not depend on call order. requireVillager
 * expects a clerk returned by placeClerk, and useWithoutItem acts on whatever block sits at the
 * absolute position it is given.
 */
package com.wallet.test;

import com.mojang.authlib.GameProfile;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.SupplyModel;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CashClerkBlockEntity;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CashClerkVillagerEntity;
import com.wallet.market.MarketStallRegistry;

import io.netty.channel.embedded.EmbeddedChannel;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1728;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2598;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4516;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

final class CashClerkGameTestSupport {
	private CashClerkGameTestSupport() {
	}

	/**
	 * Creates the "coins" currency (two decimal places, uncapped supply) and finalises setup with
	 * it only when the service says it is not yet initialised, so calls after the first do
	 * nothing.
	 */
	static void ensureWalletInitialised() {
		if (!WalletMod.getService().isInitialised()) {
			WalletMod.getService().createCurrency(new Currency("coins", "Coins", "$", 2, SupplyModel.UNCAPPED,
					null, false));
			WalletMod.getService().finaliseSetup("coins", 0L);
		}
	}

	/**
	 * Seeds the balance with one "ADJUST" post whose two legs sum to zero: an amount of 500 debits
	 * the treasury by -500 and credits the player by +500. The reference string is built from the
	 * player UUID.
	 */
	static void seedPlayerBalance(UUID playerUuid, long amount) {
		ensureWalletInitialised();
		AccountRef playerAccount = WalletMod.getService().getOrCreatePlayerAccount(playerUuid);
		AccountRef treasury = WalletMod.getService().getSystemAccount("treasury");
		TransactionResult result = WalletMod.getService().post(new LedgerPostRequest(
				"coins",
				null,
				"ADJUST",
				"cash-clerk-gametest-seed:" + playerUuid,
				null,
				List.of(
						new LedgerLeg(treasury, -amount, "cash clerk test debit"),
						new LedgerLeg(playerAccount, amount, "cash clerk test credit"))));
		// A rejected post is turned into an exception, so the test fails here at setup instead of
		// later on a wrong balance.
		if (!result.success()) {
			throw new IllegalStateException("Failed to seed balance: " + result.message());
		}
	}

	static long walletBalance(class_3222 player) {
		// Reads only the "coins" balance, going through getOrCreatePlayerAccount rather than a
		// plain lookup.
		return WalletMod.getService().getBalance(WalletMod.getService().getOrCreatePlayerAccount(player.method_5667()), "coins");
	}

	/**
	 * Builds a player from a fresh GameProfile and the cookie created from it. The player is then
	 * given a connection and moved to the test structure.
	 */
	static class_3222 spawnFakePlayer(class_4516 helper, UUID uuid, String name) {
		MinecraftServer server = helper.method_35943().method_8503();
		class_3218 level = server.method_30002();
		GameProfile profile = new GameProfile(uuid, name);
		class_8792 cookie = class_8792.method_53824(profile, false);
		class_3222 player = new class_3222(server, level, profile, cookie.comp_1961());
		class_2535 connection = new class_2535(class_2598.field_11941);
		// The EmbeddedChannel constructor adds the connection to its pipeline as a handler, so
		// traffic stays in memory, and the channel object does not need to be kept.
		new EmbeddedChannel(connection);
		// Passes the connection, player and cookie to the server, which ties the player to the
		// embedded connection.
		server.method_3760().method_14570(connection, player, cookie);
		// Moves the player to the point derived from the test's relative origin converted to an
		// absolute position.
		player.method_33574(helper.method_36052(class_2338.field_10980).method_46558());
		return player;
	}

	/**
	 * Sets the block state first and then calls the block's placement hook with the owner and a
	 * clerk item stack, so the placement logic also runs in the test. The block entity is then
	 * read back and type-checked.
	 */
	static CashClerkBlockEntity placeClerk(class_4516 helper, class_2338 relativePos, class_3222 owner) {
		class_2338 pos = helper.method_36052(relativePos);
		class_2680 state = CashClerkRegistry.CASH_CLERK_BLOCK.method_9564();
		helper.method_35943().method_8501(pos, state);
		CashClerkRegistry.CASH_CLERK_BLOCK.method_9567(helper.method_35943(), pos, state, owner,
				new class_1799(CashClerkRegistry.CASH_CLERK_ITEM));
		class_2586 blockEntity = helper.method_35943().method_8321(pos);
		if (blockEntity instanceof CashClerkBlockEntity clerk) {
			return clerk;
		}
		throw new IllegalStateException("Expected cash clerk block entity at " + pos);
	}

	/**
	 * ensureVillager needs a server level. A non-server level and a null villager both throw, so
	 * callers never get null.
	 */
	static CashClerkVillagerEntity requireVillager(class_4516 helper, CashClerkBlockEntity clerk) {
		if (helper.method_35943() instanceof class_3218 serverLevel) {
			CashClerkVillagerEntity villager = clerk.ensureVillager(serverLevel);
			if (villager == null) {
				throw new IllegalStateException("Expected cash clerk villager to exist");
			}
			return villager;
		}
		throw new IllegalStateException("Cash clerk gametests require a server level");
	}

	/**
	 * getDeclaredMethod only finds a method declared on the block's own runtime class, not an
	 * inherited one. The hit is aimed at the centre of the block's top surface: for a block at
	 * (10, 64, -3) the hit vector is (10.5, 65.0, -2.5).
	 */
	static class_1269 useWithoutItem(class_3222 player, class_2338 absolutePos) {
		class_1937 level = player.method_51469();
		class_2248 block = level.method_8320(absolutePos).method_26204();
		try {
			Method method = block.getClass().getDeclaredMethod(
					"method_55766",
					class_2680.class,
					class_1937.class,
					class_2338.class,
					class_1657.class,
					class_3965.class);
			method.setAccessible(true);
			return (class_1269) method.invoke(
					block,
					level.method_8320(absolutePos),
					level,
					absolutePos,
					player,
					new class_3965(
							new class_243(absolutePos.method_10263() + 0.5D, absolutePos.method_10264() + 1.0D, absolutePos.method_10260() + 0.5D),
							class_2350.field_11036,
							absolutePos,
							false));
		} catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException exception) {
			// An InvocationTargetException carries any exception thrown by the interaction itself,
			// and it is kept as the cause.
			throw new IllegalStateException("Failed to invoke clerk block interaction", exception);
		}
	}

	/**
	 * Walks the slots in order and shrinks matching stacks until count items are gone. For a count
	 * of 5 with stacks of 3 and 4, it takes 3 and then 2, leaving 2. If the inventory holds fewer
	 * items, it removes all of them without error, and a count of 0 skips the loop.
	 */
	static void removeItems(class_3222 player, class_1792 item, int count) {
		int remaining = count;
		for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
			class_1799 stack = player.method_31548().method_5438(i);
			if (stack.method_31574(item)) {
				int taken = Math.min(remaining, stack.method_7947());
				stack.method_7934(taken);
				remaining -= taken;
			}
		}
		// The inventory is signalled once after the loop, not once for each changed slot.
		player.method_31548().method_5431();
	}

	static int countItem(class_3222 player, class_1792 item) {
		return player.method_31548().method_18861(item);
	}

	static int walletCardCount(class_3222 player) {
		// Counts the wallet card item registered by the market stall code.
		return countItem(player, MarketStallRegistry.WALLET_CARD_ITEM);
	}

	static void assertMerchantMenuOpen(class_4516 helper, class_3222 player) {
		// Passes only when the player's open menu is a class_1728 instance.
		helper.method_75529(player.field_7512 instanceof class_1728, "Player should have a merchant menu open");
	}

	static void disconnect(class_3222 player, String reason) {
		// Disconnects through the player's network field, using the reason as literal text.
		player.field_13987.method_52396(class_2561.method_43470(reason));
	}
}
