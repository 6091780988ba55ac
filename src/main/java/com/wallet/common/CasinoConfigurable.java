/*
 * Contract a block entity fulfils so CasinoConfigGui can read and set its limits and currency; by
 * default it is never locked and the change hook does nothing.
 */
package com.wallet.common;

public interface CasinoConfigurable extends OwnedBlockEntity {
    long getMinBet();

    void setMinBet(long minBet);

    long getMaxBet();

    void setMaxBet(long maxBet);

    String getCurrencyId();

    void setCurrencyId(String currencyId);

    String getConfigDisplayName();

    default boolean isConfigLocked() {
        return false;
    }

    default void onConfigChanged() {
    }
}
