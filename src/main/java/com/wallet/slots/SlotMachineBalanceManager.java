/*
 * Keeps one global target return-to-player ratio, clamped to the range 0.50 to 0.99 and stored as
 * the targetRtp field of a JSON file, and rescales theme payouts toward it. A theme's base ratio
 * is the average raw line multiplier over every stop combination of its three reels. It is
 * computed once per theme id and cached until load or reset. The payout scale is the target
 * divided by the base.
 */
package com.wallet.slots;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wallet.WalletMod;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

public final class SlotMachineBalanceManager {
	public static final double DEFAULT_TARGET_RTP = 0.90d;
	public static final double MIN_TARGET_RTP = 0.50d;
	public static final double MAX_TARGET_RTP = 0.99d;

	/**
	 * Keyed by theme id; the entries never depend on targetRtp, so changing the target leaves them
	 * in place.
	 */
	private static final ConcurrentHashMap<String, Double> BASE_THEME_RTP_CACHE = new ConcurrentHashMap<>();
	private static double targetRtp = DEFAULT_TARGET_RTP;

	private SlotMachineBalanceManager() {
	}

	public static void load() {
		targetRtp = DEFAULT_TARGET_RTP;
		BASE_THEME_RTP_CACHE.clear();
		Path configPath = configPath();

		// A missing file is created holding the default 0.90.
		if (!Files.exists(configPath)) {
			save();
			return;
		}

		try {
			String json = Files.readString(configPath, StandardCharsets.UTF_8);
			JsonObject root = JsonParser.parseString(json).getAsJsonObject();
			if (root.has("targetRtp")) {
				// Out-of-range values are clamped, so 1.5 becomes 0.99; a missing key keeps the
				// default, and any read or parse failure restores it.
				targetRtp = clamp(root.get("targetRtp").getAsDouble());
			}
		} catch (Exception e) {
			WalletMod.LOGGER.warn("Failed to load slot balance config from {}", configPath, e);
			targetRtp = DEFAULT_TARGET_RTP;
		}
	}

	public static void save() {
		JsonObject root = new JsonObject();
		root.addProperty("targetRtp", targetRtp);

		Path configPath = configPath();
		try {
			Files.createDirectories(configPath.getParent());
			Files.writeString(configPath, root.toString(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			WalletMod.LOGGER.warn("Failed to save slot balance config to {}", configPath, e);
		}
	}

	public static double getTargetRtp() {
		return targetRtp;
	}

	public static void setTargetRtp(double newTargetRtp) {
		targetRtp = clamp(newTargetRtp);
		save();
	}

	public static void reset() {
		targetRtp = DEFAULT_TARGET_RTP;
		BASE_THEME_RTP_CACHE.clear();
		save();
	}

	public static double getPayoutScale(SlotMachineTheme theme) {
		double baseRtp = getBaseRtp(theme);
		// A theme whose reels never pay would divide by zero, so it is left unscaled. Example: a
		// base of 1.2 and a target of 0.9 give a scale of 0.75.
		if (baseRtp <= 0.0d) {
			return 1.0d;
		}

		return targetRtp / baseRtp;
	}

	public static double getBaseRtp(SlotMachineTheme theme) {
		return BASE_THEME_RTP_CACHE.computeIfAbsent(theme.id(), ignored -> computeBaseRtp(theme));
	}

	public static double getDisplayedMultiplier(SlotMachineTheme theme, int baseMultiplier) {
		return baseMultiplier * getPayoutScale(theme);
	}

	public static long scalePayout(SlotMachineTheme theme, long rawPayout) {
		if (rawPayout <= 0L) {
			return 0L;
		}

		// Rounds to the nearest value: a raw payout of 10 at scale 0.75 gives 7.5 and pays 8.
		return Math.max(0L, Math.round(rawPayout * getPayoutScale(theme)));
	}

	private static double clamp(double value) {
		return Math.max(MIN_TARGET_RTP, Math.min(MAX_TARGET_RTP, value));
	}

	private static Path configPath() {
		// Any failure to reach the loader, or a null config directory, falls back to the system
		// temp directory.
		try {
			Path configDir = FabricLoader.getInstance().getConfigDir();
			if (configDir != null) {
				return configDir.resolve("wallet-slot-balance.json");
			}
		} catch (Exception ignored) {
		}

		return Path.of(System.getProperty("java.io.tmpdir"), "wallet-slot-balance.json");
	}

	// Average raw line multiplier over every combination of reel stops.
	private static double computeBaseRtp(SlotMachineTheme theme) {
		ReelStrip reel0 = theme.strip(0);
		ReelStrip reel1 = theme.strip(1);
		ReelStrip reel2 = theme.strip(2);
		double totalMultiplier = 0.0d;
		// Computed as long so the product of three lengths cannot overflow int; three strips of 96
		// positions give 884,736 outcomes, each one evaluated below.
		long totalOutcomes = (long) reel0.length() * reel1.length() * reel2.length();

		for (int stop0 = 0; stop0 < reel0.length(); stop0++) {
			SlotSymbol s0 = reel0.at(stop0);
			for (int stop1 = 0; stop1 < reel1.length(); stop1++) {
				SlotSymbol s1 = reel1.at(stop1);
				for (int stop2 = 0; stop2 < reel2.length(); stop2++) {
					SlotSymbol s2 = reel2.at(stop2);
					totalMultiplier += rawLineMultiplier(theme, s0, s1, s2);
				}
			}
		}

		return totalOutcomes <= 0L ? 0.0d : totalMultiplier / totalOutcomes;
	}

	private static double rawLineMultiplier(SlotMachineTheme theme, SlotSymbol s0, SlotSymbol s1, SlotSymbol s2) {
		// The s0–s2 check matters when s1 is wild: A, wild, B passes the first two checks but
		// fails the third, so it falls through and pays A's two-match value; a two-match only
		// counts the first two reels.
		if (symbolsMatch(s0, s1) && symbolsMatch(s1, s2) && symbolsMatch(s0, s2)) {
			return resolveNonWild(theme, s0, s1, s2).threeMatchMultiplier();
		}

		if (symbolsMatch(s0, s1)) {
			return resolveNonWild(theme, s0, s1).twoMatchMultiplier();
		}

		return 0.0d;
	}

	private static boolean symbolsMatch(SlotSymbol left, SlotSymbol right) {
		return left == right || left.wild() || right.wild();
	}

	/**
	 * Prices the line by the first non-wild symbol in reel order; an all-wild line uses the
	 * theme's first non-wild symbol, or its first symbol if every symbol is wild.
	 */
	private static SlotSymbol resolveNonWild(SlotMachineTheme theme, SlotSymbol first, SlotSymbol second, SlotSymbol third) {
		if (!first.wild()) {
			return first;
		}

		if (!second.wild()) {
			return second;
		}

		if (!third.wild()) {
			return third;
		}

		return firstNonWild(theme);
	}

	private static SlotSymbol resolveNonWild(SlotMachineTheme theme, SlotSymbol first, SlotSymbol second) {
		if (!first.wild()) {
			return first;
		}

		if (!second.wild()) {
			return second;
		}

		return firstNonWild(theme);
	}

	private static SlotSymbol firstNonWild(SlotMachineTheme theme) {
		for (SlotSymbol symbol : theme.symbols()) {
			if (!symbol.wild()) {
				return symbol;
			}
		}

		return theme.symbols().getFirst();
	}
}
