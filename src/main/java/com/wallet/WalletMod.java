/*
 * Boots the wallet mod: it registers blocks, items, resources, networking, a creative tab and
 * commands, then hooks server lifecycle, connection and tick events. The database-backed wallet
 * service, its data source and the two casino recovery ledgers exist only from SERVER_STARTING
 * until SERVER_STOPPED, held in static fields that the getters guard. On startup and again on each
 * player join, outstanding roulette state is recovered, and on join pending roulette and blackjack
 * item claims go to the joining player. On shutdown, roulette sessions and gambler entities are
 * stopped first, and the server-scoped fields are cleared only once the server has stopped.
 */
package com.wallet;

import com.wallet.blackjack.BlackjackRecoveryLedger;
import com.wallet.cash.CashClerkRegistry;
import com.wallet.command.AdminCommands;
import com.wallet.command.PlayerCommands;
import com.wallet.command.SetupCommands;
import com.wallet.db.DatabaseManager;
import com.wallet.display.ActionbarAdapter;
import com.wallet.display.BossbarAdapter;
import com.wallet.display.ScoreboardMirror;
import com.wallet.gambler.GamblerRegistry;
import com.wallet.market.MarketStallBlockEntity;
import com.wallet.market.MarketStallRegistry;
import com.wallet.market.resource.WalletResourceSetup;
import com.wallet.roulette.RouletteRecoveryLedger;
import com.wallet.roulette.RouletteSessionManager;
import com.wallet.service.LockManager;
import com.wallet.service.SqliteWalletService;

import java.nio.file.Path;

import javax.sql.DataSource;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5218;
import net.minecraft.class_5321;
import net.minecraft.class_7828;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WalletMod implements ModInitializer {

    public static final String MOD_ID = "wallet";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Null outside the started-server window; getService throws rather than returning null while
     * it is unset.
     */
    private static SqliteWalletService service;
    /**
     * Shared by the service and both recovery ledgers, so all of them read and write the same
     * wallet.db.
     */
    private static DataSource dataSource;
    private static BlackjackRecoveryLedger blackjackRecoveryLedger;
    private static RouletteRecoveryLedger rouletteRecoveryLedger;
    /**
     * Created once when the class loads and never replaced, so unlike the fields above it survives
     * a server stop and a later restart.
     */
    private static final RouletteSessionManager ROULETTE_SESSION_MANAGER = new RouletteSessionManager();

    @Override
    public void onInitialize() {
        // Register content, resources and networking
        com.wallet.market.MarketStallRegistry.register();
        com.wallet.cash.CashClerkRegistry.register();
        com.wallet.gambler.GamblerRegistry.register();
        WalletResourceSetup.init();
        com.wallet.blackjack.BlackjackRegistry.register();
        com.wallet.blackjack.resource.BlackjackResourceSetup.init();
        com.wallet.poker.PokerRegistry.register();
        com.wallet.poker.PokerResourceSetup.init();
        com.wallet.common.OverflowChestRegistry.register();
        com.wallet.slots.SlotMachineRegistry.register();
        com.wallet.slots.resource.SlotMachineResourceSetup.init();
        com.wallet.roulette.RouletteRegistry.register();
        com.wallet.roulette.resource.RouletteResourceSetup.init();
        com.wallet.roulette.RouletteNetworking.init();
        com.wallet.blackjack.BlackjackNetworking.init();
        com.wallet.slots.SlotNetworking.init();
        
        // Check for Digital Chest mod integration
        if (FabricLoader.getInstance().isModLoaded("digitalchest")) {
            // Only ever set to true here; when the other mod is absent the stall keeps whatever
            // default it already holds.
            MarketStallBlockEntity.setDigitalChestModLoaded(true);
            LOGGER.debug("Digital Chest integration enabled for Market Stalls.");
        }

        // The tab is keyed under the mod id with path "main".
        var walletTabKey = class_5321.method_29179(
            class_7924.field_44688,
            class_2960.method_60655(MOD_ID, "main"));
        var walletTab = FabricItemGroup.builder()
                .method_47321(class_2561.method_43470("Wallet").method_27694(s -> s.method_36139(0x55FF55)))
                .method_47320(() -> new class_1799(MarketStallRegistry.MARKET_STALL_ITEM))
            .method_47317((params, output) -> {
                    // Items go into the tab in the order they are added here, so moving these
                    // lines reorders the tab.
                    output.method_45421(MarketStallRegistry.MARKET_STALL_ITEM);
                    output.method_45421(MarketStallRegistry.WALLET_CARD_ITEM);
                    output.method_45421(CashClerkRegistry.CASH_CLERK_ITEM);
                // Chips are listed from lowest to highest value, one entry per value that
                // CashClerkRegistry reports.
                for (long value : CashClerkRegistry.chipValuesAscending()) {
                    output.method_45421(CashClerkRegistry.chipItem(value));
                }
                    output.method_45421(GamblerRegistry.GAMBLER_SPAWN_EGG_ITEM);
                    output.method_45421(com.wallet.blackjack.BlackjackRegistry.TABLE_ITEM);
                    output.method_45421(com.wallet.poker.PokerRegistry.TABLE_ITEM);
                    output.method_45421(com.wallet.roulette.RouletteRegistry.TABLE_ITEM);
                    com.wallet.slots.SlotMachineRegistry.ITEMS.values().forEach(output::method_45421);
                    output.method_45421(com.wallet.slots.SlotMachineRegistry.SLOT_REMOTE_ITEM);
                })
                .method_47324();
        class_2378.method_39197(class_7923.field_44687, walletTabKey, walletTab);

        // Runs on every command registration pass, adding the wallet, roulette, slots and
        // blackjack command trees to the same dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            SetupCommands.register(dispatcher);
            PlayerCommands.register(dispatcher);
            AdminCommands.register(dispatcher);
            com.wallet.roulette.RouletteRegistry.registerCommands(dispatcher);
            com.wallet.slots.SlotMachineRegistry.registerCommands(dispatcher);
            com.wallet.blackjack.BlackjackRegistry.registerCommands(dispatcher);
        });

        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            Path worldDir = server.method_27050(class_5218.field_24188);
            // One database file per world, placed in the directory the server returns here, so
            // each world keeps its own balances.
            Path dbPath = worldDir.resolve("wallet.db");

            DatabaseManager dbManager = new DatabaseManager(dbPath);
            // A fresh lock manager on each server start, so no lock state carries over from a
            // previous run in the same process.
            LockManager lockManager = new LockManager();
            dataSource = dbManager.getDataSource();
            service = new SqliteWalletService(dataSource, lockManager);
            blackjackRecoveryLedger = new BlackjackRecoveryLedger(dataSource);
            rouletteRecoveryLedger = new RouletteRecoveryLedger(dataSource);

            // Wire display adapters once the database is open
            ScoreboardMirror.init(server);
            // Display adapters get the server before they are registered with the service; each
            // init comes before its register.
            ScoreboardMirror.register(service);
            ActionbarAdapter.init(server);
            ActionbarAdapter.register(service);
            BossbarAdapter.init(server);
            BossbarAdapter.register(service);

            // Runs after the service and adapters are wired, so any refunds it posts go through
            // the fully set-up service; the log line follows only when at least one refund or item
            // claim was made.
            RouletteRecoveryLedger.RecoverySummary startupRecovery = rouletteRecoveryLedger.recoverOutstanding(service);
            if (startupRecovery.refundedCurrency() > 0 || startupRecovery.createdItemClaims() > 0) {
                LOGGER.debug("Recovered roulette state: refunded {} currency units, created {} item claims",
                        startupRecovery.refundedCurrency(),
                        startupRecovery.createdItemClaims());
            }

            LOGGER.debug("Wallet service ready (initialised={})", service.isInitialised());
        });

        // Recover casino state and deliver pending item claims on join
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Players whose UUID is a gambler control UUID get no recovery and no delivery.
            if (com.wallet.gambler.GamblerRegistry.isControlUuid(handler.method_32311().method_5667())) {
                return;
            }

            // Joins can fire while the ledgers are unset (before start or after stop), so recovery
            // is skipped then instead of throwing.
            if (rouletteRecoveryLedger == null || blackjackRecoveryLedger == null) {
                return;
            }

            // recoverOutstanding takes only the service and no player, so each join reruns
            // recovery for every outstanding roulette entry, not only the joining player's.
            RouletteRecoveryLedger.RecoverySummary joinRecovery = rouletteRecoveryLedger.recoverOutstanding(getService());
            // Delivery, by contrast, targets just the joining player and returns how many items
            // were handed over.
            int deliveredRoulette = rouletteRecoveryLedger.deliverPendingItemClaims(handler.method_32311());
            int deliveredBlackjack = blackjackRecoveryLedger.deliverPendingItemClaims(handler.method_32311());
            if (joinRecovery.refundedCurrency() > 0
                    || joinRecovery.createdItemClaims() > 0
                    || deliveredRoulette > 0
                    || deliveredBlackjack > 0) {
                LOGGER.debug("Casino recovery on join for {}: roulette refunded {} currency units, roulette created {} item claims, roulette delivered {} items, blackjack delivered {} items",
                        handler.method_32311().method_5667(),
                        joinRecovery.refundedCurrency(),
                        joinRecovery.createdItemClaims(),
                        deliveredRoulette,
                        deliveredBlackjack);
            }

            var controlUuids = com.wallet.gambler.GamblerRegistry.controlUuids();
            // The packet built from the control UUIDs is sent over the joining player's connection
            // only when at least one such UUID exists.
            if (!controlUuids.isEmpty()) {
                handler.method_32311().field_13987.method_14364(new class_7828(controlUuids));
            }
        });

        // Clean up boss bar and roulette session state on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Per-player boss bar and roulette session state is dropped when that player leaves.
            BossbarAdapter.onPlayerDisconnect(handler.method_32311());
            ROULETTE_SESSION_MANAGER.onPlayerDisconnect(handler.method_32311());
        });

        // Tick blackjack simulations
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Steps every blackjack simulation once at the end of each server tick.
            com.wallet.blackjack.BlackjackSimController.tickAll();
        });

        // Stop roulette sessions and gamblers before shutdown
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Roulette sessions stop before the database fields are cleared in SERVER_STOPPED, so
            // anything they write still has a live service.
            ROULETTE_SESSION_MANAGER.onServerStopping();
            for (var world : server.method_3738()) {
                // The predicate accepts every entity, so all gamblers in every world are asked to
                // stop.
                for (var gambler : world.method_18198(com.wallet.gambler.GamblerRegistry.GAMBLER_ENTITY_TYPE, entity -> true)) {
                    gambler.requestStop();
                }
            }
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // Clearing these fields makes the getters throw after shutdown, and the next
            // SERVER_STARTING builds new instances.
            BossbarAdapter.clearAll();
            blackjackRecoveryLedger = null;
            rouletteRecoveryLedger = null;
            service = null;
            dataSource = null;
        });

    }

    /**
     * Throws IllegalStateException when called before the server has started or after it has
     * stopped; it never returns null.
     */
    public static SqliteWalletService getService() {
        if (service == null) {
            throw new IllegalStateException("Wallet service not yet initialised (server not started?)");
        }
        return service;
    }

        public static BlackjackRecoveryLedger getBlackjackRecoveryLedger() {
            if (blackjackRecoveryLedger == null) {
                throw new IllegalStateException("Blackjack recovery ledger not yet initialised (server not started?)");
            }
            return blackjackRecoveryLedger;
        }

        public static RouletteRecoveryLedger getRouletteRecoveryLedger() {
            if (rouletteRecoveryLedger == null) {
                throw new IllegalStateException("Roulette recovery ledger not yet initialised (server not started?)");
            }
            return rouletteRecoveryLedger;
        }

        /**
         * Needs no check because this field is final and set when the class loads.
         */
        public static RouletteSessionManager getRouletteSessionManager() {
            return ROULETTE_SESSION_MANAGER;
        }

    public static DataSource getDataSource() {
        if (dataSource == null) {
            throw new IllegalStateException("Wallet database not yet initialised (server not started?)");
        }
        return dataSource;
    }
}
