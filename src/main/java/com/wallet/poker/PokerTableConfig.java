/*
 * Immutable poker table settings: reward mode, currency id, blinds and buy-in range. Every
 * instance passes through the compact constructor, which forces the small blind to at least 1, the
 * big blind to at least the small blind, and the maximum buy-in to at least the minimum. The
 * with-methods copy one changed field and clamp the fields that depend on it. save and load keep
 * each field under its own key, with defaults filling any absent key.
 */
package com.wallet.poker;

import com.wallet.common.CasinoRewardMode;

public record PokerTableConfig(
    CasinoRewardMode rewardMode,
    String currencyId,
    long smallBlind,
    long bigBlind,
    long minBuyIn,
    long maxBuyIn
) {
    // Keeps blinds and buy-ins consistent: minimum buy-in is at least ten big blinds
    public PokerTableConfig {
        smallBlind = Math.max(1L, smallBlind);
        bigBlind = Math.max(smallBlind, bigBlind);
        // Example: blinds 0 and 3 with buy-ins 5 and 2 become 1, 3, 30 and 30.
        minBuyIn = Math.max(bigBlind * 10L, minBuyIn);
        maxBuyIn = Math.max(minBuyIn, maxBuyIn);
    }

    public static PokerTableConfig defaults() {
        // The defaults pass the clamps unchanged, since a min buy-in of 200 is above ten big
        // blinds (100).
        return new PokerTableConfig(CasinoRewardMode.CURRENCY, "coins", 5L, 10L, 200L, 1000L);
    }

    public PokerTableConfig withRewardMode(CasinoRewardMode rewardMode) {
        return new PokerTableConfig(rewardMode, currencyId, smallBlind, bigBlind, minBuyIn, maxBuyIn);
    }

    public PokerTableConfig withCurrencyId(String currencyId) {
        return new PokerTableConfig(rewardMode, currencyId, smallBlind, bigBlind, minBuyIn, maxBuyIn);
    }

    public PokerTableConfig withSmallBlind(long smallBlind) {
        // Raising the small blind pushes the rest up. From defaults, withSmallBlind(20) gives big
        // blind 20, min 200 and max 1000, and withSmallBlind(30) gives 30, 300 and 1000.
        long clampedSmallBlind = Math.max(1L, smallBlind);
        long clampedBigBlind = Math.max(clampedSmallBlind, bigBlind);
        long clampedMinBuyIn = Math.max(clampedBigBlind * 10L, minBuyIn);
        long clampedMaxBuyIn = Math.max(clampedMinBuyIn, maxBuyIn);
        return new PokerTableConfig(rewardMode, currencyId, clampedSmallBlind, clampedBigBlind, clampedMinBuyIn, clampedMaxBuyIn);
    }

    public PokerTableConfig withBigBlind(long bigBlind) {
        // The big blind cannot go below the current small blind. From defaults, withBigBlind(2)
        // gives 5, and withBigBlind(50) lifts the min buy-in to 500.
        long clampedBigBlind = Math.max(smallBlind, bigBlind);
        long clampedMinBuyIn = Math.max(clampedBigBlind * 10L, minBuyIn);
        long clampedMaxBuyIn = Math.max(clampedMinBuyIn, maxBuyIn);
        return new PokerTableConfig(rewardMode, currencyId, smallBlind, clampedBigBlind, clampedMinBuyIn, clampedMaxBuyIn);
    }

    public PokerTableConfig withMinBuyIn(long minBuyIn) {
        long clampedMinBuyIn = Math.max(bigBlind * 10L, minBuyIn);
        return new PokerTableConfig(rewardMode, currencyId, smallBlind, bigBlind, clampedMinBuyIn, Math.max(clampedMinBuyIn, maxBuyIn));
    }

    public PokerTableConfig withMaxBuyIn(long maxBuyIn) {
        // A maximum below the current minimum is raised to it; from defaults, withMaxBuyIn(100)
        // stores 200.
        return new PokerTableConfig(rewardMode, currencyId, smallBlind, bigBlind, minBuyIn, Math.max(minBuyIn, maxBuyIn));
    }

    public static void save(net.minecraft.class_11372 output, PokerTableConfig config) {
        // The reward mode is stored by enum constant name, which load parses back with valueOf.
        output.method_71469("RewardMode", config.rewardMode.name());
        output.method_71469("Currency", config.currencyId);
        output.method_71466("SmallBlind", config.smallBlind);
        output.method_71466("BigBlind", config.bigBlind);
        output.method_71466("MinBuyIn", config.minBuyIn);
        output.method_71466("MaxBuyIn", config.maxBuyIn);
    }

    public static PokerTableConfig load(net.minecraft.class_11368 input) {
        PokerTableConfig defaults = defaults();
        CasinoRewardMode rewardMode;
        try {
            // An unknown stored name throws IllegalArgumentException and falls back to the default
            // mode. The numbers pass through the constructor, so inconsistent saved values come
            // back clamped.
            rewardMode = CasinoRewardMode.valueOf(input.method_71428("RewardMode", defaults.rewardMode.name()));
        } catch (IllegalArgumentException ignored) {
            rewardMode = defaults.rewardMode;
        }
        return new PokerTableConfig(
            rewardMode,
            input.method_71428("Currency", defaults.currencyId),
            input.method_71425("SmallBlind", defaults.smallBlind),
            input.method_71425("BigBlind", defaults.bigBlind),
            input.method_71425("MinBuyIn", defaults.minBuyIn),
            input.method_71425("MaxBuyIn", defaults.maxBuyIn)
        );
    }
}
