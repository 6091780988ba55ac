/*
 * Lists one account's most recent transactions for a currency, one item each in slots 0 to 26,
 * with a back button in slot 31. The constructor runs redraw once. redraw asks the service for at
 * most 27 summaries and turns each into a named item whose item type and colour follow the sign of
 * its delta. Amounts are formatted with the service's primary currency when one exists, and as the
 * raw long otherwise.
 */
package com.wallet.gui;

import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;

/**
 * 4-row GUI showing recent transactions.
 */
public final class WalletHistoryGui extends SimpleGui {

    /**
     * Timestamps are rendered as month/day hour:minute in the JVM's default time zone, with no
     * year.
     */
    private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("MM/dd HH:mm").withZone(ZoneId.systemDefault());

    private final SqliteWalletService wallet;
    private final String currencyId;
    private final AccountRef account;

    public WalletHistoryGui(class_3222 player, SqliteWalletService wallet, String currencyId, AccountRef account) {
        super(class_3917.field_18666, player, false);
        this.wallet = wallet;
        this.currencyId = currencyId;
        this.account = account;
        this.setTitle(class_2561.method_43470("Transaction History"));
        redraw();
    }

    private void redraw() {
        Currency currency = wallet.getPrimaryCurrency();
        // 27 fills slots 0 to 26, the first three rows of nine. The loop repeats the cap so that a
        // longer list cannot reach the bottom row, where slot 31 (27 + 4) is the row's middle.
        List<SqliteWalletService.TxSummary> txns = wallet.getRecentTransactions(account.accountId(), currencyId, 27);

        for (int i = 0; i < 27 && i < txns.size(); i++) {
            var tx = txns.get(i);
            // Zero counts as positive, so a zero delta gets the "+" prefix and the positive item
            // and colour. Negative values get no prefix here, so any minus sign comes from the
            // formatting.
            boolean positive = tx.delta() >= 0;
            String prefix = positive ? "+" : "";
            String amount = prefix + (currency != null ? PlayerCommands.formatBalance(tx.delta(), currency) : String.valueOf(tx.delta()));
            String time = TIME_FMT.format(Instant.ofEpochMilli(tx.createdAtMs()));

            this.setSlot(i, new GuiElementBuilder(positive ? class_1802.field_8581 : class_1802.field_8879)
                    .setName(class_2561.method_43470(amount).method_27692(positive ? class_124.field_1060 : class_124.field_1061))
                    .addLoreLine(class_2561.method_43470("#" + tx.txId() + " " + tx.txType()).method_27692(class_124.field_1080))
                    .addLoreLine(class_2561.method_43470(time).method_27692(class_124.field_1063))
                    .addLoreLine(tx.memo() != null ? class_2561.method_43470(tx.memo()).method_27692(class_124.field_1080) : class_2561.method_43473())
                    .build());
        }

        // Back button (bottom row, center)
        this.setSlot(31, new GuiElementBuilder(class_1802.field_8107)
                .setName(class_2561.method_43470("Back").method_27692(class_124.field_1068))
                .setCallback((index, click, action, gui) -> {
                    // A new main menu is built on each click, so it reloads the account and
                    // balance.
                    new WalletMainGui(player, wallet, currencyId).open();
                })
                .build());
    }
}
