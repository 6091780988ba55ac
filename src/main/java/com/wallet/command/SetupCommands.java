/*
 * Defines the admin commands that bootstrap the economy, registered under the same "wallet"
 * literal and guarded by a requires predicate on the quickstart and setup branches. The
 * step-by-step path creates a currency as UNCAPPED, optionally changes its supply model, then
 * finalises setup with that currency and a starting balance. Quickstart does both create and
 * finalise in one call for a fixed "coins" currency, then ensures the caller has an account.
 * doQuickstart and doFinalize refuse to run once the service reports it is initialised; currency
 * creation and supply changes leave that decision to the service.
 */
package com.wallet.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.api.SupplyModel;
import com.wallet.api.TransactionResult;
import com.wallet.common.MoneyFormatter;

import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Admin setup commands, required to bootstrap the economy.
 * Flow: currency create -> finalize [startingBalance]
 * quickstart does the whole setup in one command.
 */
public final class SetupCommands {

    /**
     * A currency id must start with a lowercase letter, followed by 0 to 31 lowercase letters,
     * digits or underscores, so ids run from 1 to 32 characters. "gold_2" passes, while "2gold",
     * "Gold" and a 33-character id fail.
     */
    private static final Pattern CURRENCY_ID_PATTERN = Pattern.compile("^[a-z][a-z0-9_]{0,31}$");

    private SetupCommands() {}

    /**
     * Brigadier merges this "wallet" literal with the other registrations of the same name, so
     * these branches sit next to the player commands in one tree. The requires predicate on
     * quickstart and setup hides and blocks both branches for sources that fail it.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("wallet")
                
                .then(class_2170.method_9247("quickstart")
                        .requires(class_2170.method_71774(class_2170.field_31839))
                        .executes(ctx -> doQuickstart(ctx.getSource(), 10000L)) // Default 10,000 starting balance
                        .then(class_2170.method_9244("startingBalance", LongArgumentType.longArg(0L))
                                .executes(ctx -> doQuickstart(ctx.getSource(),
                                        LongArgumentType.getLong(ctx, "startingBalance")))))
                
                .then(class_2170.method_9247("setup")
                        .requires(class_2170.method_71774(class_2170.field_31839))

                        .then(class_2170.method_9247("begin")
                                .executes(ctx -> {
                                    var service = WalletMod.getService();
                                    // "begin" only checks initialisation and prints the next
                                    // commands to run; it changes no state.
                                    if (service.isInitialised()) {
                                        ctx.getSource().method_9213(class_2561.method_43470("Wallet is already initialised!"));
                                        return 0;
                                    }
                                    ctx.getSource().method_9226(() -> class_2561.method_43470("Wallet setup started. Use:")
                                            .method_27692(class_124.field_1060)
                                            .method_10852(class_2561.method_43470("\n  /wallet setup currency create <id> <name> <symbol> <scale>")
                                                    .method_27692(class_124.field_1080))
                                            .method_10852(class_2561.method_43470("\n  /wallet setup currency supply <id> <capped|uncapped|disabled_mint> [max]")
                                                    .method_27692(class_124.field_1080))
                                            .method_10852(class_2561.method_43470("\n  /wallet setup finalize <currencyId> [startingBalance]")
                                                    .method_27692(class_124.field_1080)), false);
                                    return 1;
                                }))

                        .then(class_2170.method_9247("currency")
                                .then(class_2170.method_9247("create")
                                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                                .then(class_2170.method_9244("name", StringArgumentType.string())
                                                        .then(class_2170.method_9244("symbol", StringArgumentType.string())
                                                                .then(class_2170.method_9244("scale", IntegerArgumentType.integer(0, 9))
                                                                        .executes(ctx -> {
                                                                            // The id is checked with CURRENCY_ID_PATTERN here,
                                                                            // while the parser limits scale to 0 to 9. Name and
                                                                            // symbol use the quotable string type, so values
                                                                            // with spaces must be quoted.
                                                                            String id = StringArgumentType.getString(ctx, "id");

                                                                            if (!CURRENCY_ID_PATTERN.matcher(id).matches()) {
                                                                                ctx.getSource().method_9213(class_2561.method_43470(
                                                                                        "Invalid currency ID. Use lowercase letters, digits, underscores " +
                                                                                                "(max 32 chars, must start with a letter)"));
                                                                                return 0;
                                                                            }

                                                                            String name = StringArgumentType.getString(ctx, "name");
                                                                            String symbol = StringArgumentType.getString(ctx, "symbol");
                                                                            int scale = IntegerArgumentType.getInteger(ctx, "scale");

                                                                            // New currencies always start as UNCAPPED; the
                                                                            // separate supply command changes the model
                                                                            // afterwards.
                                                                            Currency currency = new Currency(
                                                                                    id, name, symbol, scale,
                                                                                    SupplyModel.UNCAPPED, null, false
                                                                            );

                                                                            TransactionResult result =
                                                                                    WalletMod.getService().createCurrency(currency);

                                                                            if (result.success()) {
                                                                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                                                                                "Currency '" + id + "' created!")
                                                                                        .method_27692(class_124.field_1060), true);
                                                                            } else {
                                                                                ctx.getSource().method_9213(class_2561.method_43470(result.message()));
                                                                            }

                                                                            // The return value follows the service result, so a
                                                                            // duplicate or otherwise rejected currency gives 0
                                                                            // along with the service's message.
                                                                            return result.success() ? 1 : 0;
                                                                        }))))))

                                .then(class_2170.method_9247("supply")
                                        .then(class_2170.method_9244("id", StringArgumentType.word())
                                                .then(class_2170.method_9244("model", StringArgumentType.word())
                                                        .executes(ctx -> {
                                                            String id = StringArgumentType.getString(ctx, "id");
                                                            String modelStr = StringArgumentType.getString(ctx, "model");
                                                            // Without the optional max argument, doSupply gets a
                                                            // null max, which is rejected for CAPPED and passed
                                                            // through as null for the other models.
                                                            return doSupply(ctx.getSource(), id, modelStr, null);
                                                        })
                                                        .then(class_2170.method_9244("max", LongArgumentType.longArg(1L))
                                                                .executes(ctx -> {
                                                                    String id = StringArgumentType.getString(ctx, "id");
                                                                    String modelStr = StringArgumentType.getString(ctx, "model");
                                                                    long max = LongArgumentType.getLong(ctx, "max");
                                                                    return doSupply(ctx.getSource(), id, modelStr, max);
                                                                }))))))

                        .then(class_2170.method_9247("finalize")
                                .then(class_2170.method_9244("currencyId", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String currencyId = StringArgumentType.getString(ctx, "currencyId");
                                            // Omitting the startingBalance argument finalises with
                                            // 0, which also skips the "New players will receive"
                                            // line in doFinalize.
                                            return doFinalize(ctx.getSource(), currencyId, 0L);
                                        })
                                        .then(class_2170.method_9244("startingBalance", LongArgumentType.longArg(0L))
                                                .executes(ctx -> {
                                                    String currencyId = StringArgumentType.getString(ctx, "currencyId");
                                                    long startingBalance = LongArgumentType.getLong(ctx, "startingBalance");
                                                    return doFinalize(ctx.getSource(), currencyId, startingBalance);
                                                })))))
        );
    }

    /**
     * Runs the whole setup in order: refuse if already initialised, create the fixed "coins"
     * currency (scale 2, UNCAPPED), finalise with it as primary, then create the caller's account
     * if a player ran it. Each failing step returns 0 straight away with the service's message, so
     * later steps run only after earlier ones succeed.
     */
    private static int doQuickstart(class_2168 source, long startingBalance) {
        var service = WalletMod.getService();
        
        if (service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet is already initialised! Use /wallet admin give <player> <amount> to add funds."));
            return 0;
        }

        // Create default currency
        Currency currency = new Currency(
                "coins", "Coins", "$", 2, SupplyModel.UNCAPPED, null, false
        );
        
        TransactionResult createResult = service.createCurrency(currency);
        if (!createResult.success()) {
            source.method_9213(class_2561.method_43470("Failed to create currency: " + createResult.message()));
            return 0;
        }

        // Finalize
        TransactionResult finalizeResult = service.finaliseSetup("coins", startingBalance);
        // finaliseSetup gets the same "coins" id as the Currency built above; the two literals
        // must match or finalising will look up a different currency.
        if (!finalizeResult.success()) {
            source.method_9213(class_2561.method_43470("Failed to finalize: " + finalizeResult.message()));
            return 0;
        }

        // Ensure player has account
        if (source.method_44023() != null) {
            // This runs only after finalising, so the caller's account is created once the primary
            // currency and starting balance have been set; a source with no player skips it.
            service.getOrCreatePlayerAccount(source.method_44023().method_5667());
        }

        // The starting balance is formatted with the local Currency object rather than one read
        // back from the service. The summary text below repeats "Coins ($)" literally, so it must
        // be edited together with the Currency values.
        String displayBal = MoneyFormatter.format(startingBalance, currency);
        source.method_9226(() -> class_2561.method_43470("✔ Economy ready!").method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470("\n  Currency: Coins ($)").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("\n  Starting balance: " + displayBal + " per player").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("\n  Market stalls, roulette, blackjack, slots, and /wallet commands are now active.").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("\n\nUseful commands:").method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470("\n  /wallet balance").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Check your balance").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /wallet admin give <player> <amount>").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Give money").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /give @s wallet:blackjack_table").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Get a blackjack table").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /give @s wallet:roulette_table").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Get a roulette table").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /give @s wallet:cash_clerk").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Get a Cash Clerk").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /give @s wallet:market_stall").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Get a market stall").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /wallet admin chips give <player> <amount>").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Issue casino chips").method_27692(class_124.field_1063))
                .method_10852(class_2561.method_43470("\n  /wallet admin clerk give <player>").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470(" - Issue a Cash Clerk block").method_27692(class_124.field_1063)), true);
        return 1;
    }

    /**
     * Finalises setup with any existing currency id as primary, refusing if the service already
     * reports initialisation.
     */
    private static int doFinalize(class_2168 source, String currencyId, long startingBalance) {
        var service = WalletMod.getService();

        if (service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet is already finalised!"));
            return 0;
        }

        TransactionResult result = service.finaliseSetup(currencyId, startingBalance);

        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470("Wallet finalised! Primary currency: " + currencyId)
                    .method_27692(class_124.field_1060), true);
            // The follow-up line appears only for a positive starting balance. If the currency
            // cannot be read back, it falls back to the raw number, for example "New players will
            // receive 500."
            if (startingBalance > 0) {
                Currency currency = service.getCurrency(currencyId);
                String formatted = currency != null ? MoneyFormatter.format(startingBalance, currency) : Long.toString(startingBalance);
                source.method_9226(() -> class_2561.method_43470("New players will receive " + formatted + ".")
                        .method_27692(class_124.field_1080), false);
            }
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }

        return result.success() ? 1 : 0;
    }

    /**
     * Turns modelStr into a SupplyModel by upper-casing it and calling valueOf, so "capped"
     * becomes CAPPED and "disabled_mint" becomes DISABLED_MINT. Any other text throws
     * IllegalArgumentException, which is caught and reported with the allowed values.
     */
    private static int doSupply(class_2168 source, String currencyId, String modelStr, Long max) {
        SupplyModel model;
        try {
            model = SupplyModel.valueOf(modelStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("Invalid supply model: " + modelStr +
                    ". Use: capped, uncapped, or disabled_mint"));
            return 0;
        }

        // Only CAPPED requires a max. For UNCAPPED or DISABLED_MINT a supplied max is still
        // forwarded to the service and echoed in the success message.
        if (model == SupplyModel.CAPPED && max == null) {
            source.method_9213(class_2561.method_43470("CAPPED model requires a max supply value"));
            return 0;
        }

        // Whether the currency exists and whether its supply can change are left to
        // updateCurrencySupply; this method returns 1 or 0 according to its result.
        TransactionResult result = WalletMod.getService().updateCurrencySupply(currencyId, model, max);

        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470("Supply model for '" + currencyId + "' set to " + model +
                            (max != null ? " (max: " + max + ")" : ""))
                    .method_27692(class_124.field_1060), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }

        return result.success() ? 1 : 0;
    }
}
