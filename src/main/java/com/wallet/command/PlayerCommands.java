/*
 * Defines the player-facing /wallet command tree and the handlers it runs: open the wallet GUI,
 * show a balance, pay another player, page through transaction history, and toggle three display
 * channels. Each handler first checks that the service from WalletMod.getService() reports it is
 * initialised, then that the command came from a player, then (except pay, which checks
 * self-payment first) that a primary currency is configured. Only after these checks pass does it
 * create or fetch accounts and call the service. Handlers return 1 when they succeed and 0 when
 * they stop early or the service reports a failure, which Brigadier passes back as the command
 * result.
 */
package com.wallet.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.TransactionResult;
import com.wallet.api.TransferRequest;
import com.wallet.common.MoneyFormatter;
import com.wallet.gui.WalletMainGui;
import com.wallet.service.SqliteWalletService;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Player-facing commands: /wallet, /wallet balance, /wallet pay, /wallet history, /wallet display.
 */
public final class PlayerCommands {

    private PlayerCommands() {}

    /**
     * Builds one Brigadier tree under the "wallet" literal; a bare /wallet runs openGui. The
     * argument types enforce limits before any handler runs: pay amounts must be at least 1 and
     * history pages at least 1. The memo is a greedy string, so it takes the rest of the line and
     * must stay the last argument of pay.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("wallet")
                .executes(ctx -> openGui(ctx.getSource()))
                .then(class_2170.method_9247("balance")
                        .executes(ctx -> showBalance(ctx.getSource(), null))
                        .then(class_2170.method_9244("currency", StringArgumentType.word())
                                .executes(ctx -> showBalance(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "currency")))))
                .then(class_2170.method_9247("pay")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1L))
                                        .executes(ctx -> doPay(ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount"),
                                                null))
                                        .then(class_2170.method_9244("memo", StringArgumentType.greedyString())
                                                .executes(ctx -> doPay(ctx.getSource(),
                                                        class_2186.method_9315(ctx, "player"),
                                                        LongArgumentType.getLong(ctx, "amount"),
                                                        StringArgumentType.getString(ctx, "memo")))))))
                .then(class_2170.method_9247("history")
                        .executes(ctx -> showHistory(ctx.getSource(), 1))
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(ctx -> showHistory(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "page")))))
                .then(class_2170.method_9247("display")
                        .then(class_2170.method_9247("actionbar")
                                .then(class_2170.method_9247("on").executes(ctx -> toggleDisplay(ctx.getSource(), "actionbar", true)))
                                .then(class_2170.method_9247("off").executes(ctx -> toggleDisplay(ctx.getSource(), "actionbar", false))))
                        .then(class_2170.method_9247("bossbar")
                                .then(class_2170.method_9247("on").executes(ctx -> toggleDisplay(ctx.getSource(), "bossbar", true)))
                                .then(class_2170.method_9247("off").executes(ctx -> toggleDisplay(ctx.getSource(), "bossbar", false))))
                        .then(class_2170.method_9247("scoreboard")
                                .then(class_2170.method_9247("on").executes(ctx -> toggleDisplay(ctx.getSource(), "scoreboard", true)))
                                .then(class_2170.method_9247("off").executes(ctx -> toggleDisplay(ctx.getSource(), "scoreboard", false)))))
        );
    }

    /**
     * Opens WalletMainGui for the calling player, keyed to the primary currency id; it never takes
     * a currency argument.
     */
    private static int openGui(class_2168 source) {
        var service = WalletMod.getService();

        if (!requireInitialised(source, service)) return 0;

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command requires a player"));
            return 0;
        }

        Currency primary = service.getPrimaryCurrency();
        if (primary == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        WalletMainGui.open(player, service, primary.currencyId());
        return 1;
    }

    /**
     * A null currencyId means the bare /wallet balance form, which falls back to the primary
     * currency; an explicit id must resolve through service.getCurrency or the command fails with
     * "Unknown currency".
     */
    private static int showBalance(class_2168 source, String currencyId) {
        var service = WalletMod.getService();

        if (!requireInitialised(source, service)) return 0;

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command requires a player"));
            return 0;
        }

        Currency primary = service.getPrimaryCurrency();
        if (primary == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        String cid = currencyId != null ? currencyId : primary.currencyId();
        Currency currency = service.getCurrency(cid);
        if (currency == null) {
            source.method_9213(class_2561.method_43470("Unknown currency: " + cid));
            return 0;
        }

        // Looking up a balance creates the player's account on first use, so even a read-only
        // balance check can add an account.
        AccountRef account = service.getOrCreatePlayerAccount(player.method_5667());
        long balance = service.getBalance(account, cid);
        String formatted = formatBalance(balance, currency);

        source.method_9226(() -> class_2561.method_43470("Balance: " + formatted).method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Transfers amount (at least 1, enforced by the parser) of the primary currency from the
     * calling player to target. The amount is handed to the service unchanged and formatted with
     * formatBalance, the same unit used for balances.
     */
    private static int doPay(class_2168 source, class_3222 target, long amount, String memo) {
        var service = WalletMod.getService();

        if (!requireInitialised(source, service)) return 0;

        class_3222 sender = source.method_44023();
        if (sender == null) {
            source.method_9213(class_2561.method_43470("This command requires a player"));
            return 0;
        }

        // Self-payment is rejected before the primary currency is looked up or any account is
        // created, so a refused self-payment leaves no new accounts behind.
        if (sender.method_5667().equals(target.method_5667())) {
            source.method_9213(class_2561.method_43470("You cannot pay yourself"));
            return 0;
        }

        Currency primary = service.getPrimaryCurrency();
        if (primary == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        AccountRef from = service.getOrCreatePlayerAccount(sender.method_5667());
        AccountRef to = service.getOrCreatePlayerAccount(target.method_5667());

        // The nonce joins the sender id with a millisecond and a nanosecond clock reading, for
        // example "<id>:<millis>:<nanos>". Each call therefore builds a fresh string, and it goes
        // into the TransferRequest with everything else.
        String nonce = sender.method_5667() + ":" + System.currentTimeMillis() + ":" + System.nanoTime();

        // With no memo given, the request carries a default memo of "Payment to " followed by the
        // target's profile name.
        TransferRequest req = new TransferRequest(
                primary.currencyId(),
                sender.method_5667(),
                from,
                to,
                amount,
                memo != null ? memo : "Payment to " + target.method_7334().name(),
                nonce
        );

        TransactionResult result = service.transfer(req);

        // Only on success does anything go to the target, via method_7353. On failure, the
        // service's own message is the only output, and no confirmation is sent to either player.
        if (result.success()) {
            String formatted = formatBalance(amount, primary);
            source.method_9226(() -> class_2561.method_43470("Sent " + formatted + " to " + target.method_7334().name())
                    .method_27692(class_124.field_1060), false);
            target.method_7353(class_2561.method_43470("Received " + formatted + " from " + sender.method_7334().name())
                    .method_27692(class_124.field_1060), false);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }

        return result.success() ? 1 : 0;
    }

    /**
     * Shows one page of the caller's primary-currency transactions. The page number is turned into
     * an offset for service.getRecentTransactions.
     */
    private static int showHistory(class_2168 source, int page) {
        var service = WalletMod.getService();

        if (!requireInitialised(source, service)) return 0;

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command requires a player"));
            return 0;
        }

        Currency primary = service.getPrimaryCurrency();
        if (primary == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        AccountRef account = service.getOrCreatePlayerAccount(player.method_5667());
        int pageSize = 10;
        // Pages are ten rows each: page 1 gives offset 0, and page 3 gives (3 - 1) * 10 = 20,
        // which asks for rows 21 to 30.
        int offset = (page - 1) * pageSize;

        List<SqliteWalletService.TxSummary> txns =
                service.getRecentTransactions(account.accountId(), primary.currencyId(), pageSize, offset);

        // An empty result on page 1 means the account has no history yet; on a later page it means
        // the list has run past the end. Either way the command still counts as a success.
        if (txns.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(page == 1 ? "No transactions yet." : "No more transactions.")
                    .method_27692(class_124.field_1080), false);
            return 1;
        }

        source.method_9226(() -> class_2561.method_43470("— Transactions (page " + page + ") —")
                .method_27692(class_124.field_1065), false);

        for (SqliteWalletService.TxSummary tx : txns) {
            // Non-negative deltas get an explicit "+" and one style, negative deltas another
            // style. Their sign text is left to formatBalance.
            String sign = tx.delta() >= 0 ? "+" : "";
            String formatted = sign + formatBalance(tx.delta(), primary);
            class_124 color = tx.delta() >= 0 ? class_124.field_1060 : class_124.field_1061;

            // Each row reads "#<txId> <txType> <amount>", followed by " — memo" in a second style
            // when a memo exists, or an empty text otherwise.
            source.method_9226(() -> class_2561.method_43470("#" + tx.txId() + " " + tx.txType() + " " + formatted)
                    .method_27692(color)
                    .method_10852(tx.memo() != null
                            ? class_2561.method_43470(" — " + tx.memo()).method_27692(class_124.field_1080)
                            : class_2561.method_43473()), false);
        }

        return 1;
    }

    private static int toggleDisplay(class_2168 source, String channel, boolean enabled) {
        var service = WalletMod.getService();

        if (!requireInitialised(source, service)) return 0;

        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("This command requires a player"));
            return 0;
        }

        Currency primary = service.getPrimaryCurrency();
        if (primary == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        var uuid = player.method_5667();
        DisplayPreference current = service.getDisplayPreference(uuid, primary.currencyId());

        // DisplayPreference takes its fields in the order scoreboardMirror, actionbar, bossbar.
        // Each case swaps in the new flag for one channel and copies the other two from the stored
        // preference, so switching one channel keeps the others.
        DisplayPreference updated = switch (channel) {
            case "actionbar" -> new DisplayPreference(current.scoreboardMirror(), enabled, current.bossbar());
            case "bossbar" -> new DisplayPreference(current.scoreboardMirror(), current.actionbar(), enabled);
            case "scoreboard" -> new DisplayPreference(enabled, current.actionbar(), current.bossbar());
            // The tree only registers "actionbar", "bossbar" and "scoreboard", so this fallback is
            // not reached from the command tree; any other string would store the preference
            // unchanged.
            default -> current;
        };

        // The preference is stored per player and per primary currency, so it applies only to the
        // currency that is primary when the command runs.
        service.setDisplayPreference(uuid, primary.currencyId(), updated);

        source.method_9226(() -> class_2561.method_43470(channel + " display " + (enabled ? "enabled" : "disabled"))
                .method_27692(enabled ? class_124.field_1060 : class_124.field_1080), false);
        return 1;
    }

    /**
     * Every player handler calls this first, so none of them touch accounts or currencies before
     * setup has been finalised. Returns false after reporting the failure, and the caller returns
     * 0.
     */
    private static boolean requireInitialised(class_2168 source, SqliteWalletService service) {
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not yet initialised. An admin must run /wallet setup first."));
            return false;
        }
        return true;
    }

    /**
     * Formats an amount given in minor units; delegates to {@link MoneyFormatter}.
     */
    public static String formatBalance(long minorUnits, Currency currency) {
        return MoneyFormatter.format(minorUnits, currency);
    }
}
