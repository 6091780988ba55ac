/*
 * Formats integer minor units as a decimal string: 12345 with "$" and scale 2 gives "$123.45", and
 * -5 gives "-$0.05", with the sign before the symbol.
 */
package com.wallet.common;

import com.wallet.api.Currency;

import java.math.BigInteger;

public final class MoneyFormatter {
    private MoneyFormatter() {}

    public static String format(long amount, Currency currency) {
        // A null currency yields just the digits.
        if (currency == null) return Long.toString(amount);
        return format(amount, currency.symbol(), currency.scale());
    }

    public static String format(long amount, String symbol, int scale) {
        String sym = symbol != null ? symbol : "";
        // With no decimal places, a negative amount's minus sign follows the symbol.
        if (scale <= 0) return sym + amount;

        // BigInteger keeps abs of Long.MIN_VALUE from overflowing.
        BigInteger total = BigInteger.valueOf(amount).abs();
        BigInteger factorDenominator = BigInteger.TEN.pow(scale);

        BigInteger[] wholeAndRemainder = total.divideAndRemainder(factorDenominator);
        String wholePart = wholeAndRemainder[0].toString();
        String fractionalPart = wholeAndRemainder[1].toString();

        // Pad fractional part with leading zeros to match scale
        if (fractionalPart.length() < scale) {
            // Example: scale 3 with remainder 7 becomes "007".
            fractionalPart = "0".repeat(scale - fractionalPart.length()) + fractionalPart;
        }

        String sign = amount < 0L ? "-" : "";
        return sign + sym + wholePart + "." + fractionalPart;
    }
}
