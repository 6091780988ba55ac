/*
 * Binds the shared casino wallet helper to the cash clerk's fixed identifiers.
 */
package com.wallet.cash;

import com.wallet.common.CasinoWalletHelper;

public final class CashClerkWalletHelper extends CasinoWalletHelper {
    public CashClerkWalletHelper() {
        super("casino_chip_reserve", "CASINO_CHIP_EXCHANGE", "cash clerk");
    }
}
