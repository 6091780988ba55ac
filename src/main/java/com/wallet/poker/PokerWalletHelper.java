/*
 * Configures the shared casino wallet helper with fixed poker identifiers.
 */
package com.wallet.poker;

import com.wallet.common.CasinoWalletHelper;

public class PokerWalletHelper extends CasinoWalletHelper {
    public PokerWalletHelper() {
        super("poker_house", "POKER_SETTLEMENT", "poker");
    }
}
