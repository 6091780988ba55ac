package com.wallet.slots;

import com.wallet.common.CasinoWalletHelper;

/**
 * Wallet helper for the slot machine, using the {@code slot_machine_house} casino account.
 */
public class SlotMachineWalletHelper extends CasinoWalletHelper {

    /**
     * The house account, settlement tag and display label tie this helper to the slot machine's
     * casino account.
     */
    public SlotMachineWalletHelper() {
        super("slot_machine_house", "SLOT_MACHINE_SETTLEMENT", "slot machine");
    }
}
