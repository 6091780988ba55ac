/*
 * Creates a gambler entity and pays it a starter bankroll from the treasury account in one ledger
 * post. spawn checks that the wallet is initialised and that a primary currency and a treasury
 * account exist, then builds and names the entity, funds its control UUID's account, and adds the
 * entity to the level only after funding succeeds. Failures are returned as a SpawnResult rather
 * than thrown.
 */
package com.wallet.gambler;

import com.wallet.WalletMod;
import com.wallet.api.AccountRef;
import com.wallet.api.Currency;
import com.wallet.api.LedgerLeg;
import com.wallet.api.LedgerPostRequest;
import com.wallet.api.TransactionResult;
import com.wallet.service.SqliteWalletService;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public final class GamblerSpawnService {

    public static final int DEFAULT_HOME_RADIUS = 32;
    /**
     * Amount in ledger balance units; with a currency scale of 2 it formats as 10 whole units.
     */
    public static final long STARTER_BANKROLL = 1_000L;

    private GamblerSpawnService() {
    }

    public static SpawnResult spawn(
            class_3218 level,
            class_2338 spawnPos,
            @Nullable class_2561 customName,
            @Nullable UUID actorUuid
    ) {
        SqliteWalletService service;
        try {
            // getService reports an unavailable service with IllegalStateException, which is
            // turned into a failure result here.
            service = WalletMod.getService();
        } catch (IllegalStateException e) {
            return SpawnResult.failure(TransactionResult.fail("wallet_unavailable", "Wallet service is unavailable. Start the server and run /wallet setup first."));
        }
        return spawn(level, spawnPos, customName, actorUuid, service);
    }

    /**
     * Overload that takes the service directly; the public overload delegates here after resolving
     * it.
     */
    static SpawnResult spawn(
            class_3218 level,
            class_2338 spawnPos,
            @Nullable class_2561 customName,
            @Nullable UUID actorUuid,
            SqliteWalletService service
    ) {
        if (!service.isInitialised()) {
            return SpawnResult.failure(TransactionResult.fail("wallet_not_initialised", "Wallet is not initialised. Run /wallet setup first."));
        }
        Currency primaryCurrency = service.getPrimaryCurrency();
        if (primaryCurrency == null) {
            return SpawnResult.failure(TransactionResult.fail("primary_currency_missing", "No primary currency is configured. Run /wallet setup first."));
        }
        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) {
            return SpawnResult.failure(TransactionResult.fail("treasury_missing", "Treasury account not found. Run /wallet setup first."));
        }

        GamblerEntity gambler = new GamblerEntity(GamblerRegistry.GAMBLER_ENTITY_TYPE, level);
        // Centres the entity on the block horizontally while keeping the block's bottom y. For
        // example, block (10, 64, -3) gives (10.5, 64, -2.5).
        gambler.method_5814(spawnPos.method_10263() + 0.5, spawnPos.method_10264(), spawnPos.method_10260() + 0.5);
        gambler.setHome(spawnPos, DEFAULT_HOME_RADIUS);
        if (customName != null) {
            gambler.method_5665(customName);
        } else {
            // Generated names come from the control UUID, so they stay the same for a given
            // entity.
            gambler.method_5665(GamblerNames.generatedDisplayName(gambler.getControlUuid()));
        }
        gambler.method_5880(true);

        // Funding runs before the entity is added to the level, so a failed post leaves no
        // unfunded gambler in the world.
        TransactionResult funding = seedStarterBankroll(
                service,
                gambler.getControlUuid(),
                primaryCurrency.currencyId(),
                treasury,
                STARTER_BANKROLL,
                actorUuid
        );
        if (!funding.success()) {
            return SpawnResult.failure(funding);
        }

        level.method_8649(gambler);
        return new SpawnResult(gambler, funding, primaryCurrency);
    }

    /**
     * Overload for funding an existing control UUID. It repeats the service checks with shorter
     * messages, then uses the primary currency and the treasury account.
     */
    static TransactionResult seedStarterBankroll(
            SqliteWalletService service,
            UUID controlUuid,
            long amount,
            @Nullable UUID actorUuid
    ) {
        if (!service.isInitialised()) {
            return TransactionResult.fail("wallet_not_initialised", "Wallet is not initialised.");
        }
        Currency primaryCurrency = service.getPrimaryCurrency();
        if (primaryCurrency == null) {
            return TransactionResult.fail("primary_currency_missing", "No primary currency is configured.");
        }
        AccountRef treasury = service.getSystemAccount("treasury");
        if (treasury == null) {
            return TransactionResult.fail("treasury_missing", "Treasury account not found.");
        }
        return seedStarterBankroll(service, controlUuid, primaryCurrency.currencyId(), treasury, amount, actorUuid);
    }

    private static TransactionResult seedStarterBankroll(
            SqliteWalletService service,
            UUID controlUuid,
            String currencyId,
            AccountRef treasury,
            long amount,
            @Nullable UUID actorUuid
    ) {
        // Zero and negative amounts are rejected before any account lookup, which also keeps
        // -amount from overflowing.
        if (amount <= 0L) {
            return TransactionResult.fail("invalid_amount", "Starter bankroll must be positive.");
        }
        AccountRef gamblerAccount = service.getOrCreatePlayerAccount(controlUuid);
        // Posts two legs that sum to zero: with 1000 the treasury gets -1000 and the gambler
        // +1000. The post uses the ADJUST type and records the actor, which may be null.
        return service.post(new LedgerPostRequest(
                currencyId,
                actorUuid,
                "ADJUST",
                "Casino patron starter bankroll",
                null,
                List.of(
                        new LedgerLeg(treasury, -amount, "casino patron starter debit"),
                        new LedgerLeg(gamblerAccount, amount, "casino patron starter credit")
                )
        ));
    }

    public record SpawnResult(@Nullable GamblerEntity gambler, TransactionResult funding, @Nullable Currency currency) {
        public static SpawnResult failure(TransactionResult funding) {
            return new SpawnResult(null, funding, null);
        }

        /**
         * A result counts as success only when it has both an entity and a successful funding;
         * failure() always leaves the entity and currency null.
         */
        public boolean success() {
            return gambler != null && funding.success();
        }

        @Nullable
        public GamblerEntity gambler() {
            return gambler;
        }

        @Nullable
        public Currency currency() {
            return currency;
        }
    }
}
