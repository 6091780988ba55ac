package com.wallet.display;

import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.WalletEvents;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends an action-bar message (above the hotbar) when a registered
 * player's balance changes.
 *
 * <p>Subscribes to {@link WalletEvents#BALANCE_CHANGED}. Listeners fire with the old and
 * new balances. This adapter formats a "Balance: X (+delta)" message and sends it to
 * the player's action bar.</p>
 *
 * <p><b>Contract:</b>
 * <ul>
 *   <li>No-op if the player is offline or the account owner is not cached.</li>
 *   <li>Resolves the account owner via the service's cached owner lookup.
 *       On a cache miss the display is skipped.</li>
 *   <li>Respects the player's {@link DisplayPreference#actionbar()} toggle.
 *       If false, skips display entirely.</li>
 *   <li>Uses the primary currency for display.</li>
 * </ul>
 *
 * <p>If the player is gone at the moment the event fires, the message is silently
 * dropped. The authoritative balance is in the ledger, not the display.</p>
 */
public final class ActionbarAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger("wallet/actionbar");

    private static MinecraftServer server;

    private ActionbarAdapter() {}

    /** Call once after the server is up. */
    public static void init(MinecraftServer srv) {
        server = srv;
    }

    /**
     * Register the BALANCE_CHANGED listener. Events are ignored until init() has been called.
     */
    public static void register(SqliteWalletService service) {
        WalletEvents.BALANCE_CHANGED.register((accountId, currencyId, oldBalance, newBalance) -> {
            // Register may run before init, so any event arriving before a server reference exists
            // is dropped rather than throwing.
            if (server == null) return;

            // Resolve the account owner from the account ID.
            UUID ownerUuid = service.getCachedAccountOwner(accountId);
            // A cache miss here only skips the display; the balance itself has already been
            // posted.
            if (ownerUuid == null) {
                LOGGER.debug("No cached owner for account {}, skipping actionbar", accountId);
                return;
            }

            // The lookup returns null for players not currently connected, which covers accounts
            // whose owner is offline.
            class_3222 player = server.method_3760().method_14602(ownerUuid);
            if (player == null) {
                LOGGER.debug("Player {} offline, skipping actionbar", ownerUuid);
                return;
            }

            // Respect the actionbar display preference
            DisplayPreference pref = service.getDisplayPreference(ownerUuid, currencyId);
            if (!pref.actionbar()) return;

            Currency currency = service.getPrimaryCurrency();
            if (currency == null) return;
            if (!Objects.equals(currency.currencyId(), currencyId)) return;

            String formatted = PlayerCommands.formatBalance(newBalance, currency);
            // Build colored message
            long delta = newBalance - oldBalance;
            // A negative delta already carries its own minus sign from formatting, so only the
            // plus is added; zero shows as "+0".
            String deltaStr = (delta >= 0 ? "+" : "") + PlayerCommands.formatBalance(delta, currency);
            class_124 color = delta >= 0 ? class_124.field_1060 : class_124.field_1061; // GREEN / RED

            // Passing true sends the text to the action bar; false would put it in chat instead.
            player.method_7353(
                    class_2561.method_43470("Balance: " + formatted + " (")
                            .method_27692(class_124.field_1068)
                            .method_10852(class_2561.method_43470(deltaStr).method_27692(color))
                            .method_10852(class_2561.method_43470(")").method_27692(class_124.field_1068)),
                    true  // overlay = action bar
            );
        });
    }
}
