/*
 * A 27-slot sgui menu where a player changes a CashClerkBlockEntity's mode and bound currency.
 * LAYOUT names each slot used; redraw rebuilds every slot from the clerk's current state and runs
 * again after each click that changes it, so nothing shown is cached between clicks. The previous
 * and next currency buttons only act when the mode uses the wallet and the service lists at least
 * one currency.
 */
package com.wallet.cash;

import com.wallet.api.Currency;
import com.wallet.common.CasinoGuiFrame;

import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

public final class CashClerkConfigGui extends SimpleGui {

    /**
     * Shared by every instance and also returned by layout(), so the slot names used in redraw
     * must exist here.
     */
    static final CasinoGuiFrame.Layout LAYOUT = CasinoGuiFrame.layout(27)
        .slot("header", 4)
        .slot("mode", 11)
        .slot("currency_prev", 18)
        .slot("currency_card", 20)
        .slot("currency_next", 22)
        .slot("close", 26)
        .build();

    private final CashClerkBlockEntity clerk;

    private CashClerkConfigGui(class_3222 player, CashClerkBlockEntity clerk) {
        super(class_3917.field_17326, player, false);
        this.clerk = clerk;
        this.setTitle(class_2561.method_43470("Cash Clerk Config"));
        // The first draw happens before open(), so the menu appears already filled.
        this.redraw();
    }

    public static void open(class_3222 player, CashClerkBlockEntity clerk) {
        new CashClerkConfigGui(player, clerk).open();
    }

    static CasinoGuiFrame.Layout layout() {
        return LAYOUT;
    }

    private void redraw() {
        // The background fill runs first; the accents and the named slots then draw over it.
        CasinoGuiFrame.fill(this, this.LAYOUT.size());
        CasinoGuiFrame.accent(this, this.LAYOUT.slot("header"), this.LAYOUT.slot("mode"), this.LAYOUT.slot("currency_card"));

        this.setSlot(
            this.LAYOUT.slot("header"),
            CasinoGuiFrame.card(
                class_1802.field_8529,
                "Cash Clerk",
                CasinoGuiFrame.Tone.SUMMARY,
                CasinoGuiFrame.line("Mode controls which tender this clerk trades against.", class_124.field_1080),
                CasinoGuiFrame.line("Currency selection only applies in Currency mode.", class_124.field_1063)
            )
        );

        int slot = this.LAYOUT.slot("mode");
        this.setSlot(slot,
            CasinoGuiFrame.action(
                this.clerk.getMode() == CashClerkMode.CURRENCY
                    ? class_1802.field_17525
                    : this.clerk.getMode() == CashClerkMode.EMERALD
                        ? class_1802.field_8687
                        : class_1802.field_8477,
                "Mode: " + this.clerk.getMode().displayName(),
                CasinoGuiFrame.Tone.PRIMARY,
                true,
                CasinoGuiFrame.line("Click to cycle Currency, Emeralds, and Diamonds.", class_124.field_1080)
            ).setCallback((index, click, action, gui) -> {
                // Mode changes go through setMode, which saves the change and refreshes the
                // villager before the menu is redrawn.
                this.clerk.setMode(this.clerk.getMode().next());
                this.redraw();
            })
        );

        // Captured when the menu is drawn; the button callbacks test this captured value, so they
        // stay inert until a redraw after the mode changes.
        boolean currencyEnabled = this.clerk.getMode().usesWallet() && !this.clerk.availableCurrencies().isEmpty();
        Currency currency = this.clerk.resolvedCurrency();
        // Without a resolved Currency, for example in item modes, the label falls back to the bare
        // resolved id.
        String currencyLabel = currency != null
            ? currency.displayName() + " (" + currency.currencyId() + ")"
            : this.clerk.resolvedCurrencyId();

        this.setSlot(this.LAYOUT.slot("currency_prev"),
            CasinoGuiFrame.action(class_1802.field_8236, "Previous", CasinoGuiFrame.Tone.NAVIGATION, currencyEnabled,
                CasinoGuiFrame.line(currencyEnabled ? "Select the previous configured currency." : "Enable Currency mode first.", class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    if (currencyEnabled) {
                        // Passing true steps backwards through the service's currency list,
                        // wrapping from the first entry to the last.
                        this.clerk.cycleCurrency(true);
                        this.redraw();
                    }
                })
        );
        this.setSlot(this.LAYOUT.slot("currency_card"),
            CasinoGuiFrame.card(
                class_1802.field_8448,
                "Bound Currency",
                currencyEnabled ? CasinoGuiFrame.Tone.SECONDARY : CasinoGuiFrame.Tone.DISABLED,
                CasinoGuiFrame.line(currencyLabel, currencyEnabled ? class_124.field_1054 : class_124.field_1080),
                CasinoGuiFrame.line(currencyEnabled ? "Used for wallet-backed chip trades." : "Not active in item modes.", class_124.field_1080)
            )
        );
        this.setSlot(this.LAYOUT.slot("currency_next"),
            CasinoGuiFrame.action(class_1802.field_8107, "Next", CasinoGuiFrame.Tone.NAVIGATION, currencyEnabled,
                CasinoGuiFrame.line(currencyEnabled ? "Select the next configured currency." : "Enable Currency mode first.", class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    if (currencyEnabled) {
                        this.clerk.cycleCurrency(false);
                        this.redraw();
                    }
                })
        );

        this.setSlot(this.LAYOUT.slot("close"),
            CasinoGuiFrame.action(class_1802.field_8077, "Close", CasinoGuiFrame.Tone.DESTRUCTIVE, true,
                CasinoGuiFrame.line("Close the clerk configuration.", class_124.field_1080))
                .setCallback((index, click, action, gui) -> this.close())
        );
    }
}
