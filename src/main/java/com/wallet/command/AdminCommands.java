/*
 * Builds the admin branch of the wallet command tree and carries out each admin action. register
 * nests literals and typed arguments under an admin node, and each executes lambda reads its
 * parsed arguments and calls one private do-method. Each do-method returns 1 on success and 0 on
 * failure, which Brigadier passes back as the command result. Money actions fetch the service,
 * check that it is initialised and post balanced ADJUST ledger transactions between a player or
 * gambler account and the treasury system account. Chip, clerk and gambler actions work on items
 * or entities directly or through helper classes, and most report an outcome to the command
 * source.
 */
package com.wallet.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.TransactionResult;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.cash.CasinoChipHelper;
import com.wallet.gambler.GamblerEntity;
import com.wallet.gambler.GamblerSpawnService;
import com.wallet.service.SqliteWalletService;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Admin sub-commands under {@code /wallet admin}.
 */
public final class AdminCommands {

    /**
     * Holds only static members, so the private constructor keeps it from being instantiated.
     */
    private AdminCommands() {}

    /**
     * Call this once with the server dispatcher. It builds every admin sub-command as a child of
     * the admin literal and then registers that node under the wallet literal.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Brigadier applies this requires predicate to the admin node, so a source that fails it
        // cannot see or run any sub-command beneath it.
        LiteralArgumentBuilder<class_2168> admin = class_2170.method_9247("admin")
                .requires(class_2170.method_71774(class_2170.field_31839));

        // give <player> <amount> [reason]
        admin.then(class_2170.method_9247("give")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> doGive(
                                        ctx.getSource(),
                                        class_2186.method_9315(ctx, "player"),
                                        LongArgumentType.getLong(ctx, "amount"),
                                        null))
                                .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                        .executes(ctx -> doGive(
                                                ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount"),
                                                StringArgumentType.getString(ctx, "reason")))))));

        // take <player> <amount> [reason]
        admin.then(class_2170.method_9247("take")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                .executes(ctx -> doTake(
                                        ctx.getSource(),
                                        class_2186.method_9315(ctx, "player"),
                                        LongArgumentType.getLong(ctx, "amount"),
                                        null))
                                .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                        .executes(ctx -> doTake(
                                                ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount"),
                                                StringArgumentType.getString(ctx, "reason")))))));

        // chips give|take <player> <amount>
        admin.then(class_2170.method_9247("chips")
                .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> doGiveChips(
                                                ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount"))))))
                .then(class_2170.method_9247("take")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(1))
                                        .executes(ctx -> doTakeChips(
                                                ctx.getSource(),
                                                class_2186.method_9315(ctx, "player"),
                                                LongArgumentType.getLong(ctx, "amount")))))));

        // clerk give <player>
        admin.then(class_2170.method_9247("clerk")
                .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ctx -> doGiveCashClerk(
                                        ctx.getSource(),
                                        class_2186.method_9315(ctx, "player"))))));

        // gambler spawn/home/bankroll/chips/status/stop
        LiteralArgumentBuilder<class_2168> gambler = class_2170.method_9247("gambler");
        // The name argument is optional. Without it, null reaches doSpawnGambler. With it, the
        // greedy string takes the rest of the input, so names may contain spaces.
        gambler.then(class_2170.method_9247("spawn")
                .then(class_2170.method_9244("pos", class_2262.method_9698())
                        .executes(ctx -> doSpawnGambler(
                                ctx.getSource(),
                                class_2262.method_9696(ctx, "pos"),
                                null))
                        .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                .executes(ctx -> doSpawnGambler(
                                        ctx.getSource(),
                                        class_2262.method_9696(ctx, "pos"),
                                        StringArgumentType.getString(ctx, "name"))))));

        // If radius is omitted, -1 is passed as a sentinel, and doSetGamblerHome keeps the
        // gambler's current search radius. An explicit radius is limited to 8 through 128 by the
        // integer argument bounds.
        gambler.then(class_2170.method_9247("home")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .executes(ctx -> doSetGamblerHome(
                                ctx.getSource(),
                                class_2186.method_9313(ctx, "entity"),
                                -1))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(8, 128))
                                .executes(ctx -> doSetGamblerHome(
                                        ctx.getSource(),
                                        class_2186.method_9313(ctx, "entity"),
                                        IntegerArgumentType.getInteger(ctx, "radius"))))));

        // Currency is a single word and is checked only later, against service.getCurrency. The
        // amount minimum is 0, so a bankroll can be set to zero, unlike give and take, which
        // require at least 1.
        gambler.then(class_2170.method_9247("bankroll")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .then(class_2170.method_9244("currency", StringArgumentType.word())
                                .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                        .executes(ctx -> doSetGamblerBankroll(
                                                ctx.getSource(),
                                                class_2186.method_9313(ctx, "entity"),
                                                StringArgumentType.getString(ctx, "currency"),
                                                LongArgumentType.getLong(ctx, "amount")))))));

        // Allows 0 as the target chip stash, while chips give and take require at least 1.
        gambler.then(class_2170.method_9247("chips")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .then(class_2170.method_9244("amount", LongArgumentType.longArg(0))
                                .executes(ctx -> doSetGamblerChips(
                                        ctx.getSource(),
                                        class_2186.method_9313(ctx, "entity"),
                                        LongArgumentType.getLong(ctx, "amount"))))));

        // Takes a single-entity selector. Any entity that is not a GamblerEntity is rejected by
        // requireGambler and not by the parser.
        gambler.then(class_2170.method_9247("status")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .executes(ctx -> doGamblerStatus(
                                ctx.getSource(),
                                class_2186.method_9313(ctx, "entity")))));

        // Uses the same single-entity selector and gambler check as status.
        gambler.then(class_2170.method_9247("stop")
                .then(class_2170.method_9244("entity", class_2186.method_9309())
                        .executes(ctx -> doStopGambler(
                                ctx.getSource(),
                                class_2186.method_9313(ctx, "entity")))));

        // Brigadier builds a child node at the moment it is passed to then. So every gambler
        // sub-command must already be added at this point, or it would be missing from the
        // registered tree.
        admin.then(gambler);

        // freeze <player> <true|false>
        admin.then(class_2170.method_9247("freeze")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .then(class_2170.method_9244("frozen", BoolArgumentType.bool())
                                .executes(ctx -> doFreeze(
                                        ctx.getSource(),
                                        class_2186.method_9315(ctx, "player"),
                                        BoolArgumentType.getBool(ctx, "frozen"))))));

        // rollback <txId>
        admin.then(class_2170.method_9247("rollback")
                .then(class_2170.method_9244("txId", LongArgumentType.longArg(1))
                        .executes(ctx -> doRollback(
                                ctx.getSource(),
                                LongArgumentType.getLong(ctx, "txId")))));

        // audit <player>
        admin.then(class_2170.method_9247("audit")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> doAudit(
                                ctx.getSource(),
                                class_2186.method_9315(ctx, "player")))));

        // freeze-currency <currencyId> <true|false>
        admin.then(class_2170.method_9247("freeze-currency")
                .then(class_2170.method_9244("currencyId", StringArgumentType.word())
                        .then(class_2170.method_9244("frozen", BoolArgumentType.bool())
                                .executes(ctx -> doFreezeCurrency(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "currencyId"),
                                        BoolArgumentType.getBool(ctx, "frozen"))))));

        // audit-log [limit]
        admin.then(class_2170.method_9247("audit-log")
                .executes(ctx -> doAuditLog(ctx.getSource(), 10))
                .then(class_2170.method_9244("limit", IntegerArgumentType.integer(1, 50))
                        .executes(ctx -> doAuditLog(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "limit")))));

        // Brigadier merges this literal with any wallet node already registered on the dispatcher,
        // so the admin branch is added beside other wallet sub-commands instead of replacing them.
        dispatcher.register(class_2170.<class_2168>method_9247("wallet").then(admin));
    }

    // ── implementations ─────────────────────────────────────────────────

    private static int doGive(class_2168 source, class_3222 target,
                               long amount, String reason) {
        // The service is looked up on every call, not cached, so the command always uses whatever
        // instance WalletMod currently holds.
        SqliteWalletService service = WalletMod.getService();
        // Without this check the account lookups and post below would run against a service that
        // is not ready. The command returns 0 without touching the ledger.
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        // Give and take always use the primary currency; no currency argument exists for them.
        Currency currency = service.getPrimaryCurrency();
        if (currency == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        // The target's UUID selects the account through getOrCreatePlayerAccount, so a player
        // without prior wallet activity can still be credited.
        AccountRef account = service.getOrCreatePlayerAccount(target.method_5667());
        // actorUuid stays null when method_44023 returns null. The audit log later prints a null
        // actor as console.
        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;

        // Adjust — source debited, target credited (balanced legs)
        AccountRef treasury = service.getSystemAccount("treasury");
        // The treasury supplies the balancing leg. If it is absent, nothing is posted and the
        // command fails with a hint to run setup.
        if (treasury == null) {
            source.method_9213(class_2561.method_43470("Treasury account not found. Run /wallet setup first."));
            return 0;
        }
        // The two legs sum to zero. For amount 500, the treasury leg is -500 and the player leg is
        // +500. The player leg's memo is the reason if one was given, otherwise "admin give".
        List<LedgerLeg> legs = List.of(
                new LedgerLeg(treasury, -amount, "admin give source"),
                new LedgerLeg(account, amount, reason != null ? reason : "admin give"));

        // The transaction-level memo also defaults to the reason, using the capitalised "Admin
        // give" when no reason is given.
        LedgerPostRequest req = new LedgerPostRequest(
                currency.currencyId(), actorUuid, "ADJUST",
                reason != null ? reason : "Admin give", null, legs);

        // Whether funds move is decided entirely inside service.post. On failure, its message is
        // relayed to the sender unchanged.
        TransactionResult result = service.post(req);
        if (result.success()) {
            // The amount is formatted for the primary currency before it is shown to both the
            // sender and the target.
            String formatted = PlayerCommands.formatBalance(amount, currency);
            source.method_9226(() -> class_2561.method_43470("Gave " + formatted + " to "
                    + target.method_7334().name())
                    .method_27692(class_124.field_1060), true);
            // Only give notifies the target player; take reports to the sender alone.
            target.method_7353(class_2561.method_43470("You received " + formatted + " from an admin")
                    .method_27692(class_124.field_1060), false);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        // A failed post yields 0, so Brigadier sees the command as unsuccessful even though a
        // message was already shown.
        return result.success() ? 1 : 0;
    }

    /**
     * Mirrors doGive with the leg signs reversed and the same initialisation, currency and
     * treasury checks. Whether the player may be taken below zero is left to service.post, whose
     * failure message is relayed.
     */
    private static int doTake(class_2168 source, class_3222 target,
                               long amount, String reason) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        Currency currency = service.getPrimaryCurrency();
        if (currency == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        AccountRef account = service.getOrCreatePlayerAccount(target.method_5667());
        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;

        // Adjust — target debited, treasury credited (balanced legs)
        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) {
            source.method_9213(class_2561.method_43470("Treasury account not found. Run /wallet setup first."));
            return 0;
        }
        List<LedgerLeg> legs = List.of(
                new LedgerLeg(account, -amount, reason != null ? reason : "admin take"),
                new LedgerLeg(treasury, amount, "admin take sink"));

        LedgerPostRequest req = new LedgerPostRequest(
                currency.currencyId(), actorUuid, "ADJUST",
                reason != null ? reason : "Admin take", null, legs);

        TransactionResult result = service.post(req);
        if (result.success()) {
            String formatted = PlayerCommands.formatBalance(amount, currency);
            source.method_9226(() -> class_2561.method_43470("Took " + formatted + " from "
                    + target.method_7334().name())
                    .method_27692(class_124.field_1054), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Has no wallet initialisation check of its own; success or failure comes from
     * CasinoChipHelper.giveValue. Amounts are printed with a literal dollar sign instead of
     * formatBalance.
     */
    private static int doGiveChips(class_2168 source, class_3222 target, long amount) {
        TransactionResult result = CasinoChipHelper.giveValue(target, amount, null);
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470("Gave $" + amount + " in casino chips to "
                    + target.method_7334().name())
                    .method_27692(class_124.field_1060), true);
            target.method_7353(class_2561.method_43470("You received $" + amount + " in casino chips from an admin.")
                    .method_27692(class_124.field_1060), false);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Reports success or failure based solely on the TransactionResult from
     * CasinoChipHelper.collectValue. The target player receives no message here.
     */
    private static int doTakeChips(class_2168 source, class_3222 target, long amount) {
        TransactionResult result = CasinoChipHelper.collectValue(target, amount);
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470("Took $" + amount + " in casino chips from "
                    + target.method_7334().name())
                    .method_27692(class_124.field_1054), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Has no failure path and always returns 1 after reporting the gift to the sender.
     */
    private static int doGiveCashClerk(class_2168 source, class_3222 target) {
        class_1799 stack = new class_1799(CashClerkRegistry.CASH_CLERK_ITEM);
        // When this call returns false, the same stack is handed to method_7328 on the target as a
        // fallback.
        if (!target.method_31548().method_7394(stack)) {
            target.method_7328(stack, false);
        }
        source.method_9226(() -> class_2561.method_43470("Gave a Cash Clerk to "
                + target.method_7334().name())
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Spawns a gambler at the given position. The spawning player's UUID, or null, is passed along
     * so GamblerSpawnService can attribute the spawn.
     */
    private static int doSpawnGambler(class_2168 source, class_2338 pos, String name) {
        class_3218 level = source.method_9225();
        // A missing or blank name becomes null, which leaves naming to GamblerSpawnService.
        GamblerSpawnService.SpawnResult result = GamblerSpawnService.spawn(
                level, pos,
                name != null && !name.isBlank() ? class_2561.method_43470(name) : null,
                source.method_44023() != null ? source.method_44023().method_5667() : null);

        // A failed spawn is reported through result.funding().message(), so the failure text comes
        // from the funding step's result.
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.funding().message()));
            return 0;
        }

        String displayName = result.gambler().method_5477().getString();
        // The reported starting amount is the fixed value 1000 formatted in result.currency(), not
        // a value read back from the ledger.
        source.method_9226(() -> class_2561.method_43470("Spawned " + displayName + " at "
                + pos.method_23854() + " with " + PlayerCommands.formatBalance(1000, result.currency()))
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * The home is set to the gambler's own current position from method_24515, not the sender's
     * position. For example, radius -1 keeps getSearchRadius(), while radius 32 sets 32.
     */
    private static int doSetGamblerHome(class_2168 source, class_1297 entity, int radius) {
        GamblerEntity gambler = requireGambler(source, entity);
        if (gambler == null) {
            return 0;
        }
        int effectiveRadius = radius > 0 ? radius : gambler.getSearchRadius();
        gambler.setHome(gambler.method_24515(), effectiveRadius);
        source.method_9226(() -> class_2561.method_43470("Set gambler home to "
                + gambler.method_24515().method_23854() + " (radius " + effectiveRadius + ")")
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Sets an absolute bankroll by posting only the difference from the current balance. The
     * gambler check runs before any service check, so a wrong target is reported even when the
     * wallet is not initialised.
     */
    private static int doSetGamblerBankroll(class_2168 source, class_1297 entity,
                                            String currencyId, long amount) {
        GamblerEntity gambler = requireGambler(source, entity);
        if (gambler == null) {
            return 0;
        }

        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        // Unlike give and take, this looks up the named currency, so a gambler's bankroll can be
        // set in any configured currency.
        Currency currency = service.getCurrency(currencyId);
        if (currency == null) {
            source.method_9213(class_2561.method_43470("Unknown currency: " + currencyId));
            return 0;
        }

        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) {
            source.method_9213(class_2561.method_43470("Treasury account not found. Run /wallet setup first."));
            return 0;
        }

        // The gambler's ledger account is keyed by getControlUuid(), not by the entity's own
        // identity.
        AccountRef account = service.getOrCreatePlayerAccount(gambler.getControlUuid());
        long current = service.getBalance(account, currencyId);
        // Positive delta means money flows from the treasury to the gambler; negative means it
        // flows back. For example, a current balance of 300 with a target of 1000 gives delta 700.
        long delta = amount - current;
        // When the balance already equals the target, no transaction is posted and the command
        // still counts as a success.
        if (delta == 0) {
            source.method_9226(() -> class_2561.method_43470("Gambler bankroll already matches target.")
                    .method_27692(class_124.field_1080), false);
            return 1;
        }

        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;
        // Both branches keep the legs balanced. For delta 700, the treasury leg is -700 and the
        // gambler leg is +700. For target 100 from 300, delta is -200, so the gambler leg is -200
        // and the treasury leg is +200.
        List<LedgerLeg> legs = delta > 0
                ? List.of(
                        new LedgerLeg(treasury, -delta, "gambler bankroll source"),
                        new LedgerLeg(account, delta, "gambler bankroll set"))
                : List.of(
                        new LedgerLeg(account, delta, "gambler bankroll set"),
                        new LedgerLeg(treasury, -delta, "gambler bankroll sink"));

        // Uses the requested currency id and a fixed memo, with the same ADJUST type as give and
        // take.
        LedgerPostRequest req = new LedgerPostRequest(
                currencyId, actorUuid, "ADJUST", "Set gambler bankroll", null, legs);
        TransactionResult result = service.post(req);
        if (!result.success()) {
            source.method_9213(class_2561.method_43470(result.message()));
            return 0;
        }

        // The confirmation shows the requested target amount, not the delta that was posted.
        source.method_9226(() -> class_2561.method_43470("Set gambler bankroll to "
                + PlayerCommands.formatBalance(amount, currency))
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Sets the chip stash directly on the entity with no ledger post, so no treasury balance
     * changes.
     */
    private static int doSetGamblerChips(class_2168 source, class_1297 entity, long amount) {
        GamblerEntity gambler = requireGambler(source, entity);
        if (gambler == null) {
            return 0;
        }
        gambler.setChipStashValue(amount);
        source.method_9226(() -> class_2561.method_43470("Set gambler chip stash to $" + amount)
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Shows the text from gambler.statusSummary() to the sender only.
     */
    private static int doGamblerStatus(class_2168 source, class_1297 entity) {
        GamblerEntity gambler = requireGambler(source, entity);
        if (gambler == null) {
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(gambler.statusSummary())
                .method_27692(class_124.field_1075), false);
        return 1;
    }

    private static int doStopGambler(class_2168 source, class_1297 entity) {
        GamblerEntity gambler = requireGambler(source, entity);
        if (gambler == null) {
            return 0;
        }
        // The stop is a request on the entity; the message confirms only that the request was
        // made.
        gambler.requestStop();
        source.method_9226(() -> class_2561.method_43470("Stopped gambler activity.")
                .method_27692(class_124.field_1054), true);
        return 1;
    }

    /**
     * Returns the gambler, or null after telling the sender that the target is not a gambler.
     * Every caller returns 0 on null.
     */
    private static GamblerEntity requireGambler(class_2168 source, class_1297 entity) {
        if (entity instanceof GamblerEntity gambler) {
            return gambler;
        }
        source.method_9213(class_2561.method_43470("Target is not a gambler."));
        return null;
    }

    /**
     * Freezing and unfreezing go through service.setAccountFrozen with the actor's UUID. The
     * outcome text is red for a freeze and green for an unfreeze.
     */
    private static int doFreeze(class_2168 source, class_3222 target, boolean frozen) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        AccountRef account = service.getOrCreatePlayerAccount(target.method_5667());
        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;

        TransactionResult result = service.setAccountFrozen(actorUuid, account, frozen);
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470(
                    (frozen ? "Froze" : "Unfroze") + " " + target.method_7334().name() + "'s account")
                    .method_27692(frozen ? class_124.field_1061 : class_124.field_1060), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Asks the service to reverse a transaction by id and reports the new reversal transaction id
     * from result.txId(). For example, rolling back 42 might print "tx #42 → reversal tx #57".
     */
    private static int doRollback(class_2168 source, long txId) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;
        TransactionResult result = service.rollbackTransaction(actorUuid, txId);
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470("Rolled back tx #" + txId
                    + " \u2192 reversal tx #" + result.txId())
                    .method_27692(class_124.field_1054), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Prints a header, the account id with its primary-currency balance, then one line per recent
     * transaction. It returns 1 even when the list is empty.
     */
    private static int doAudit(class_2168 source, class_3222 target) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }

        Currency currency = service.getPrimaryCurrency();
        if (currency == null) {
            source.method_9213(class_2561.method_43470("No primary currency configured"));
            return 0;
        }

        AccountRef account = service.getOrCreatePlayerAccount(target.method_5667());
        long balance = service.getBalance(account, currency.currencyId());
        // Transactions are limited to 20 and filtered to the primary currency, matching the
        // balance shown above them.
        List<SqliteWalletService.TxSummary> txns =
                service.getRecentTransactions(account.accountId(), currency.currencyId(), 20);

        source.method_9226(() -> class_2561.method_43470("\u2014 Audit: " + target.method_7334().name() + " \u2014")
                .method_27692(class_124.field_1065), false);
        source.method_9226(() -> class_2561.method_43470("Account ID: " + account.accountId()
                + "  Balance: " + PlayerCommands.formatBalance(balance, currency))
                .method_27692(class_124.field_1068), false);

        for (SqliteWalletService.TxSummary tx : txns) {
            // Only non-negative deltas get an explicit plus. A zero delta counts as a credit and
            // is shown in green.
            String sign = tx.delta() >= 0 ? "+" : "";
            String formatted = sign + PlayerCommands.formatBalance(tx.delta(), currency);
            class_124 color = tx.delta() >= 0 ? class_124.field_1060 : class_124.field_1061;
            // The memo is appended as a separate grey component; when it is null, an empty
            // component is appended so the line keeps the same structure.
            source.method_9226(() -> class_2561.method_43470("#" + tx.txId()
                    + " " + tx.txType() + " " + formatted)
                    .method_27692(color)
                    .method_10852(tx.memo() != null
                            ? class_2561.method_43470(" — " + tx.memo()).method_27692(class_124.field_1080)
                            : class_2561.method_43473()), false);
        }

        return 1;
    }

    /**
     * The currency id is not checked here; an unknown id is left for setCurrencyFrozen to reject
     * through its result.
     */
    private static int doFreezeCurrency(class_2168 source, String currencyId, boolean frozen) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }
        UUID actorUuid = source.method_44023() != null ? source.method_44023().method_5667() : null;
        TransactionResult result = service.setCurrencyFrozen(actorUuid, currencyId, frozen);
        if (result.success()) {
            source.method_9226(() -> class_2561.method_43470(
                    (frozen ? "Froze" : "Unfroze") + " currency '" + currencyId + "'")
                    .method_27692(frozen ? class_124.field_1061 : class_124.field_1060), true);
        } else {
            source.method_9213(class_2561.method_43470(result.message()));
        }
        return result.success() ? 1 : 0;
    }

    /**
     * Lists up to limit admin audit entries, 10 by default from the command tree. An empty log
     * still returns 1 and prints a notice.
     */
    private static int doAuditLog(class_2168 source, int limit) {
        SqliteWalletService service = WalletMod.getService();
        if (!service.isInitialised()) {
            source.method_9213(class_2561.method_43470("Wallet not initialised"));
            return 0;
        }
        List<SqliteWalletService.AuditEntry> entries = service.readAdminAudit(limit);
        if (entries.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("No audit entries.")
                    .method_27692(class_124.field_1080), false);
            return 1;
        }
        source.method_9226(() -> class_2561.method_43470("\u2014 Admin Audit Log \u2014")
                .method_27692(class_124.field_1065), false);
        for (SqliteWalletService.AuditEntry e : entries) {
            // Shortens the actor to its first eight characters plus an ellipsis, which expects
            // stored actor strings at least that long, as UUID strings are. A null actor is shown
            // as console.
            String actor = e.actorUuid() != null ? e.actorUuid().substring(0, 8) + "…" : "console";
            // The parameters JSON, when present, is appended in grey after the action and actor.
            source.method_9226(() -> class_2561.method_43470("#" + e.auditId()
                    + " " + e.action() + " by " + actor)
                    .method_27692(class_124.field_1054)
                    .method_10852(e.paramsJson() != null
                            ? class_2561.method_43470(" " + e.paramsJson()).method_27692(class_124.field_1080)
                            : class_2561.method_43473()), false);
        }
        return 1;
    }
}
