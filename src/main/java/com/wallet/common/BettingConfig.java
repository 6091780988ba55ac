/*
 * Holds a table's bet limits and currency id and writes them to, or reads them back from,
 * serialized storage under the keys MinBet, MaxBet and Currency.
 */
package com.wallet.common;

import net.minecraft.class_11368;
import net.minecraft.class_11372;

public record BettingConfig(long minBet, long maxBet, String currencyId) {
    public static void save(class_11372 output, BettingConfig config) {
        output.method_71466("MinBet", config.minBet);
        output.method_71466("MaxBet", config.maxBet);
        output.method_71469("Currency", config.currencyId);
    }

    public static BettingConfig load(class_11368 input, long defaultMin, long defaultMax, String defaultCurrency) {
        // Loaded limits are clamped in order: min is raised to at least 1, then max is raised to
        // at least that min. For example, stored values 0 and 0 load as 1 and 1.
        long min = Math.max(1L, input.method_71425("MinBet", defaultMin));
        long max = Math.max(min, input.method_71425("MaxBet", defaultMax));
        String currency = input.method_71428("Currency", defaultCurrency);
        return new BettingConfig(min, max, currency);
    }
}
