package com.wallet.display;

import com.wallet.api.Currency;
import com.wallet.api.DisplayPreference;
import com.wallet.api.WalletEvents;
import com.wallet.command.PlayerCommands;
import com.wallet.service.SqliteWalletService;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1259;
import net.minecraft.class_2561;
import net.minecraft.class_3213;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a boss bar with the player's current balance.
 *
 * <p>Subscribes to {@link WalletEvents#BALANCE_CHANGED}. When a player's balance changes,
 * the bossbar is updated to show the new balance. The bar persists for the player
 * until they disconnect or the display preference disables bossbar.</p>
 *
 * <p><b>Contract:</b>
 * <ul>
 *   <li>Respects {@link DisplayPreference#bossbar()} toggle. When disabled, the bar is
 *       removed (not just hidden) to avoid stale state.</li>
 *   <li>Bossbar is added on first balance-change after the player joins, and removed
 *       on disconnect to prevent memory leaks.</li>
 * </ul>
 */
public final class BossbarAdapter {

    private static final Logger LOGGER = LoggerFactory.getLogger("wallet/bossbar");

    private static MinecraftServer server;

    // One bossbar per player, keyed by UUID.
    private static final Map<UUID, class_3213> activeBars = new ConcurrentHashMap<>();

    private BossbarAdapter() {}

    public static void init(MinecraftServer srv) {
        server = srv;
    }

    public static void register(SqliteWalletService service) {
        WalletEvents.BALANCE_CHANGED.register((accountId, currencyId, oldBalance, newBalance) -> {
            // Events before init are ignored, so no bar can exist until the server reference is
            // set.
            if (server == null) return;

            UUID ownerUuid = service.getCachedAccountOwner(accountId);
            if (ownerUuid == null) {
                LOGGER.debug("No cached owner for account {}, skipping bossbar", accountId);
                return;
            }

            class_3222 player = server.method_3760().method_14602(ownerUuid);
            if (player == null) {
                LOGGER.debug("Player {} offline, skipping bossbar", ownerUuid);
                return;
            }

            DisplayPreference pref = service.getDisplayPreference(ownerUuid, currencyId);
            // With the toggle off, the bar is removed from the map and from the player, so
            // re-enabling starts a fresh bar.
            if (!pref.bossbar()) {
                // Toggle is off — remove the bar if it exists
                removeBossbar(player);
                return;
            }

            Currency currency = service.getPrimaryCurrency();
            if (currency == null) return;
            if (!Objects.equals(currency.currencyId(), currencyId)) return;

            String formatted = PlayerCommands.formatBalance(newBalance, currency);
            updateBossbar(player, formatted);
        });
    }

    /**
     * Update or create the bossbar for a player.
     *
     * <p>Uses a concurrent map to track active bossbars. If a bossbar already exists for this
     * player, it's updated in-place. Otherwise, a new one is created with the
     * "Balance: &lt;amount&gt;" text.</p>
     */
    public static void updateBossbar(class_3222 player, String balanceText) {
        // The bar is created and the player attached only once per UUID; later calls reuse the
        // same bar.
        class_3213 bar = activeBars.computeIfAbsent(player.method_5667(), uuid -> {
            class_3213 newBar = new class_3213(
                    class_2561.method_43470("Balance: " + balanceText),
                    class_1259.class_1260.field_5785,
                    class_1259.class_1261.field_5795
            );
            newBar.method_14088(player);
            // Progress is fixed at full; the bar carries only text.
            newBar.method_5408(1.0f); // full bar
            return newBar;
        });
        // The name is set on every call, including right after creation, so a new and an existing
        // bar end up with the same text.
        bar.method_5413(class_2561.method_43470("Balance: " + balanceText));
    }

    public static void removeBossbar(class_3222 player) {
        // Removing from the map first means a second call finds nothing and does not detach twice.
        class_3213 bar = activeBars.remove(player.method_5667());
        if (bar != null) {
            bar.method_14094();
        }
    }

    /** Call on player disconnect to clean up the bossbar reference. */
    public static void onPlayerDisconnect(class_3222 player) {
        // Without this, the map would keep a bar for every player who ever left.
        removeBossbar(player);
    }

    /** Clean up all bossbars for server shutdown. */
    public static void clearAll() {
        // Detaches every player before the map is emptied; entries added while this runs may
        // survive the clear.
        activeBars.values().forEach(class_3213::method_14094);
        activeBars.clear();
    }
}
