/*
 * Builds the top-level wallet menu for one player and currency. The middle row has the balance
 * item at slot 13 between a history button (11) and a display settings button (15). The row below
 * has quick-pay (21) and close (23). redraw runs once in the constructor and resolves the player's
 * account and balance through the wallet service before any slot is set. The history and settings
 * buttons open new GUI instances that carry the same service and currency id. Their back buttons
 * each construct a new WalletMainGui, so returning reloads current data.
 */
package com.wallet.gui;

import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * Main wallet GUI: 3 rows.
 * Middle row: [History] [Balance display] [Display Settings]
 * Bottom row: [Quick Pay command hint] [Close]
 */
public final class WalletMainGui extends SimpleGui {

    private final SqliteWalletService wallet;
    private final String currencyId;

    public WalletMainGui(class_3222 player, SqliteWalletService wallet, String currencyId) {
        super(class_3917.field_17326, player, false);
        this.wallet = wallet;
        this.currencyId = currencyId;
        this.setTitle(class_2561.method_43470("Wallet"));
        redraw();
    }

    private void redraw() {
        // The account is resolved first because getBalance takes the AccountRef. The same
        // reference is captured by the history button's callback and passed to WalletHistoryGui.
        AccountRef account = wallet.getOrCreatePlayerAccount(player.method_5667());
        long balance = wallet.getBalance(account, currencyId);
        Currency currency = wallet.getPrimaryCurrency();
        // Without a primary currency the raw long is shown, so a balance of 1250 reads "Balance:
        // 1250". Otherwise formatting is left to PlayerCommands.formatBalance.
        String formatted = currency != null ? PlayerCommands.formatBalance(balance, currency) : String.valueOf(balance);

        // Balance display (center)
        this.setSlot(13, new GuiElementBuilder(class_1802.field_8687)
                .setName(class_2561.method_43470("Balance: " + formatted).method_27692(class_124.field_1060))
                .addLoreLine(class_2561.method_43470("Currency: " + currencyId).method_27692(class_124.field_1080))
                .hideDefaultTooltip()
                .build());

        // History button
        this.setSlot(11, new GuiElementBuilder(class_1802.field_8407)
                .setName(class_2561.method_43470("Transaction History").method_27692(class_124.field_1065))
                .addLoreLine(class_2561.method_43470("View recent transactions").method_27692(class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    // Each click builds a new history GUI that queries the service in its own
                    // constructor.
                    new WalletHistoryGui(player, wallet, currencyId, account).open();
                })
                .build());

        // Display Settings button
        this.setSlot(15, new GuiElementBuilder(class_1802.field_8530)
                .setName(class_2561.method_43470("Display Settings").method_27692(class_124.field_1075))
                .addLoreLine(class_2561.method_43470("Toggle HUD & scoreboard mirror").method_27692(class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    new WalletDisplayGui(player, wallet, currencyId).open();
                })
                .build());

        // Quick Pay hint
        this.setSlot(21, new GuiElementBuilder(class_1802.field_8695)
                .setName(class_2561.method_43470("Quick Pay").method_27692(class_124.field_1054))
                .addLoreLine(class_2561.method_43470("Use /wallet pay <player> <amount>").method_27692(class_124.field_1080))
                .setCallback((index, click, action, gui) -> {
                    // Closes the menu, then sends a chat line whose style sets a colour and
                    // attaches a class_2558.class_10610 click event carrying the text "/wallet pay
                    // ".
                    this.close();
                    player.method_64398(
                            class_2561.method_43470("Type /wallet pay <player> <amount>:")
                                    .method_27696(class_2583.field_24360.method_10977(class_124.field_1054)
                                            .method_10958(new class_2558.class_10610("/wallet pay "))));
                })
                .build());

        // Close button
        this.setSlot(23, new GuiElementBuilder(class_1802.field_8077)
                .setName(class_2561.method_43470("Close").method_27692(class_124.field_1061))
                .setCallback((index, click, action, gui) -> {
                    // The close button's only action is closing this GUI.
                    this.close();
                })
                .build());
    }

    /** Open the wallet GUI for a player. */
    public static void open(class_3222 player, SqliteWalletService wallet, String currencyId) {
        // Convenience entry that constructs the menu, which loads its data in the constructor, and
        // opens it.
        new WalletMainGui(player, wallet, currencyId).open();
    }
}
