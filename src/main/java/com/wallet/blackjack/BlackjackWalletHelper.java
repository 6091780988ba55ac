/*
 * Binds CasinoWalletHelper to blackjack by passing three fixed identifier strings.
 */
package com.wallet.blackjack;

import com.wallet.common.CasinoWalletHelper;

public class BlackjackWalletHelper extends CasinoWalletHelper {
    public BlackjackWalletHelper() {
        super("blackjack_house", "BLACKJACK_SETTLEMENT", "blackjack");
    }
}
