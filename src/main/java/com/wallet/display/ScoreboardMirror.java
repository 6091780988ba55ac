package com.wallet.display;

import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.WalletEvents;
import com.wallet.service.SqliteWalletService;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirrors the player's primary currency balance to the vanilla Minecraft scoreboard.
 *
 * <p>Subscribes to {@link WalletEvents#BALANCE_CHANGED}. When a player's balance changes,
 * sets their scoreboard value to the ledger balance. Uses a single objective
 * named {@value #OBJECTIVE_NAME}.</p>
 *
 * <p><b>Contract:</b>
 * <ul>
 *   <li>Respects {@link DisplayPreference#scoreboardMirror()} toggle.</li>
 *   <li>Scoreboard values are integers; wallet balances are longs. Values outside
 *       the int range are clamped with a warning (never overflow).</li>
 *   <li>Uses the primary currency scale to convert minor units to display units
 *       (e.g. 12345 cents -> 123 dollars-only, because scoreboard is integer-only
 *       at the display level). Cents are not shown in the scoreboard.</li>
 *   <li>The objective is created on first use if it doesn't exist.</li>
 *   <li>A missing server or player returns early.</li>
 * </ul>
 *
 * <p><b>Note:</b> Scoreboard display is inherently limited to integers.
 * For precise balances, use the actionbar.</p>
 */
public final class ScoreboardMirror {

    private static final Logger LOGGER = LoggerFactory.getLogger("wallet/scoreboard");

    private static final String OBJECTIVE_NAME = "wallet.money";
    private static MinecraftServer server;

    private ScoreboardMirror() {}

    public static void init(MinecraftServer srv) {
        server = srv;
    }

    public static void register(SqliteWalletService service) {
        WalletEvents.BALANCE_CHANGED.register((accountId, currencyId, oldBalance, newBalance) -> {
            // The early return keeps the listener inert until init provides a server.
            if (server == null) return;

            UUID ownerUuid = service.getCachedAccountOwner(accountId);
            if (ownerUuid == null) {
                LOGGER.debug("No cached owner for account {}, skipping scoreboard", accountId);
                return;
            }

            class_3222 player = server.method_3760().method_14602(ownerUuid);
            if (player == null) {
                LOGGER.debug("Player {} offline, skipping scoreboard", ownerUuid);
                return;
            }

            DisplayPreference pref = service.getDisplayPreference(ownerUuid, currencyId);
            // Turning the toggle off leaves the last mirrored score in place; nothing is reset.
            if (!pref.scoreboardMirror()) return;

            Currency currency = service.getPrimaryCurrency();
            if (currency == null) return;
            if (!Objects.equals(currency.currencyId(), currencyId)) return;

            // Convert minor units to display units for scoreboard
            int scoreValue = toScoreboardValue(newBalance, currency.scale());
            updateScore(player, scoreValue);
        });
    }

    /**
     * Update a player's scoreboard value for the wallet objective.
     *
     * <p>Creates the objective if it doesn't exist.</p>
     */
    public static void updateScore(class_3222 player, int value) {
        // updateScore is public and may be called directly, so it checks the server again.
        if (server == null) return;

        class_269 scoreboard = server.method_3845();
        // The objective is looked up by name on every call and created lazily the first time, so
        // the mirror works on a fresh world.
        class_266 objective = scoreboard.method_1170(OBJECTIVE_NAME);

        if (objective == null) {
            // Create the objective: name, criterion, display name, render type, auto-update, number format
            objective = scoreboard.method_1168(
                    OBJECTIVE_NAME,
                    class_274.field_1468,
                    class_2561.method_43470("Money"),
                    class_274.class_275.field_1472,
                    true,
                    null
            );
        }

        // Gets or creates the player's score entry for this objective, then sets the value.
        scoreboard.method_1180(player, objective).method_55410(value);
    }

    /**
     * Convert balance from minor units to scoreboard integer.
     * Shows only the whole-unit portion (cents truncated).
     * Clamps to int range with a warning if out of range.
     */
    public static int toScoreboardValue(long balanceMinorUnits, int scale) {
        // Integer division truncates the fractional minor units
        long whole = scale > 0 ? balanceMinorUnits / (long) Math.pow(10, scale) : balanceMinorUnits;
        // The warning logs the raw minor-unit balance rather than the divided value.
        if (whole > Integer.MAX_VALUE) {
            LOGGER.warn("Scoreboard balance clamped: {} exceeds Integer.MAX_VALUE",
                    balanceMinorUnits);
            return Integer.MAX_VALUE;
        }
        if (whole < Integer.MIN_VALUE) {
            LOGGER.warn("Scoreboard balance clamped: {} below Integer.MIN_VALUE",
                    balanceMinorUnits);
            return Integer.MIN_VALUE;
        }
        return (int) whole;
    }
}
