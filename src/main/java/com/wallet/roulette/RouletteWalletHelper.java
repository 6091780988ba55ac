package com.wallet.roulette;

import com.wallet.common.CasinoWalletHelper;

/**
 * Handles wallet operations for roulette games.
 */
public class RouletteWalletHelper extends CasinoWalletHelper {

    public RouletteWalletHelper() {
        // Fixed house account, settlement label and game key that identify roulette to the shared
        // casino wallet logic.
        super("roulette_house", "ROULETTE_SETTLEMENT", "roulette");
    }
}
