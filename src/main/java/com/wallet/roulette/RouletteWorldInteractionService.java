/*
 * Turns a right-click on a roulette table into a single game action for a server player. interact
 * looks up the table block entity at the core position. resolveAction picks an Action from
 * ownership, client support, the clicked segment (localZ) and the felt hit point, and handle
 * carries it out. Bet and spin paths go through the session manager's handleIntent, then push the
 * new state with syncViews and report refusals on the action bar.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.common.CasinoConfigGui;
import com.wallet.common.CasinoRewardMode;

import eu.pb4.sgui.api.ClickType;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

import org.jetbrains.annotations.Nullable;

/**
 * Handles block-entity interactions with the roulette table.
 *
 * Right click:
 * - wheel segment (localZ 0) => spin
 * - felt => place one selected chip on the clicked bet
 *
 * Sneak + right click:
 * - felt => remove one selected chip from the clicked bet
 * - owner, outside a bet area => open the owner config
 *
 * Players without roulette client support get the fallback UI instead.
 */
final class RouletteWorldInteractionService {

    private RouletteWorldInteractionService() {}

    /**
     * Returns class_1269.field_5811 when the player is not a class_3222 or no
     * RouletteTableBlockEntity sits at corePos; every resolved action, IGNORE included, ends in
     * class_1269.field_5812.
     */
    static class_1269 interact(class_1937 world, class_2338 corePos, class_1657 player, @Nullable class_3965 hit, int localZ) {
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }

        class_2586 blockEntity = world.method_8321(corePos);
        if (!(blockEntity instanceof RouletteTableBlockEntity table)) {
            return class_1269.field_5811;
        }

        ResolvedAction resolved = resolveAction(serverPlayer, table, hit, localZ);
        return handle(serverPlayer, table, resolved);
    }

    /**
     * Order matters: the owner check runs first so a qualifying owner click reaches the config
     * even without roulette client support, and the support check runs before the wheel and felt
     * checks so unsupported players get the fallback UI instead of spinning or betting.
     */
    private static ResolvedAction resolveAction(class_3222 player, RouletteTableBlockEntity table,
                                                @Nullable class_3965 hit, int localZ) {
        if (shouldOpenOwnerConfig(player, table, localZ, hit)) {
            return new ResolvedAction(Action.OPEN_OWNER_CONFIG, null);
        }

        if (!RouletteNetworking.playerSupportsRoulette(player)) {
            return new ResolvedAction(Action.OPEN_FALLBACK_UI, null);
        }

        if (localZ == 0) {
            return new ResolvedAction(Action.SPIN, null);
        }

        if (hit != null && RouletteInteractionMath.isFeltSurfaceHit(hit)) {
            RouletteBet bet = RouletteInteractionMath.resolveBetArea(
                    table.method_11010().method_11654(RouletteTableBlock.FACING),
                    localZ,
                    hit
            );
            if (bet == null) {
                return new ResolvedAction(Action.IGNORE, null);
            }
            // A bet area under the hit becomes a removal when player.method_5715() is true and a
            // placement otherwise; a felt hit outside every bet area is ignored.
            return new ResolvedAction(player.method_5715() ? Action.REMOVE_BET : Action.PLACE_BET, bet);
        }

        return new ResolvedAction(Action.IGNORE, null);
    }

    private static class_1269 handle(class_3222 player, RouletteTableBlockEntity table, ResolvedAction resolved) {
        return switch (resolved.action()) {
            case IGNORE -> class_1269.field_5812;
            case PLACE_BET -> mutateBet(player, table, resolved.bet(), false);
            case REMOVE_BET -> mutateBet(player, table, resolved.bet(), true);
            case SPIN -> spin(player, table);
            case OPEN_SUPPORT_PANEL -> class_1269.field_5812;
            case OPEN_OWNER_CONFIG -> openOwnerConfig(player, table);
            case OPEN_FALLBACK_UI -> {
                RouletteNetworking.openFallbackUi(player, table);
                yield class_1269.field_5812;
            }
        };
    }

    /**
     * Removal looks up an existing session by table id and player UUID and stops if there is none,
     * so removing never starts a session; placing lets openCompanionSession supply the session.
     * Either way the change is refused while the engine is outside IDLE.
     */
    private static class_1269 mutateBet(class_3222 player, RouletteTableBlockEntity table,
                                        @Nullable RouletteBet bet, boolean removing) {
        if (bet == null) {
            return class_1269.field_5812;
        }

        RouletteSessionManager.SessionHandle session;
        if (removing) {
            session = WalletMod.getRouletteSessionManager().findSessionByTableAndPlayer(table.getTableId(), player.method_5667());
            if (session == null) {
                return class_1269.field_5812;
            }
            RouletteNetworking.openCompanionSession(player, table);
        } else {
            session = RouletteNetworking.openCompanionSession(player, table);
        }
        if (session == null) {
            return class_1269.field_5812;
        }
        if (session.engine().getPhase() != RouletteEngine.Phase.IDLE) {
            actionBar(player, "Wait for the spin to end.", class_124.field_1061);
            return class_1269.field_5812;
        }

        // The intent carries the session's currently selected chip, so the chip value placed or
        // removed is whatever the player last selected.
        RouletteSessionManager.IntentOutcome outcome = WalletMod.getRouletteSessionManager().handleIntent(player,
                removing
                        ? RouletteIntent.removeBet(session.sessionId(), session.tableRef(), bet, session.selectedChip())
                        : RouletteIntent.addBet(session.sessionId(), session.tableRef(), bet, session.selectedChip()));
        if (!outcome.success()) {
            actionBar(player, outcome.error(), class_124.field_1061);
            return class_1269.field_5812;
        }

        // A successful outcome without a session skips the sync but still shows the confirmation;
        // with a selected chip of 10 on a bet whose display name is Red, the message reads "Placed
        // 10-value chip on Red".
        if (outcome.session() != null) {
            WalletMod.getRouletteSessionManager().syncViews(outcome.session(), true);
        }

        actionBar(player, (removing ? "Removed " : "Placed ") + session.selectedChip() + "-value chip " + (removing ? "from " : "on ") + bet.displayName(), class_124.field_1065);
        return class_1269.field_5812;
    }

    /**
     * Spinning needs an existing session for this table and player, then an IDLE engine and a
     * total stake above zero; a missing session and a zero stake give the same "Place a bet" hint.
     */
    private static class_1269 spin(class_3222 player, RouletteTableBlockEntity table) {
        RouletteSessionManager.SessionHandle existing = WalletMod.getRouletteSessionManager().findSessionByTableAndPlayer(table.getTableId(), player.method_5667());
        if (existing == null) {
            actionBar(player, "Place a bet on the felt first.", class_124.field_1054);
            return class_1269.field_5812;
        }

        RouletteSessionManager.SessionHandle session = RouletteNetworking.openCompanionSession(player, table);
        if (session == null) {
            return class_1269.field_5812;
        }
        if (session.engine().getPhase() != RouletteEngine.Phase.IDLE) {
            actionBar(player, "Wait for the spin to end.", class_124.field_1061);
            return class_1269.field_5812;
        }
        if (session.engine().getTotalStake() <= 0L) {
            actionBar(player, "Place a bet on the felt first.", class_124.field_1054);
            return class_1269.field_5812;
        }

        RouletteSessionManager.IntentOutcome outcome = WalletMod.getRouletteSessionManager().handleIntent(player,
                RouletteIntent.spin(session.sessionId(), session.tableRef()));
        if (!outcome.success()) {
            actionBar(player, outcome.error(), class_124.field_1061);
            return class_1269.field_5812;
        }

        if (outcome.session() != null) {
            WalletMod.getRouletteSessionManager().syncViews(outcome.session(), true);
        }
        return class_1269.field_5812;
    }

    private static class_1269 openOwnerConfig(class_3222 player, RouletteTableBlockEntity table) {
        // Each toggle method reads table.getRewardMode() when called instead of capturing it once,
        // so after onClick runs cycleRewardMode the label, currency selection and amount
        // formatting follow the new mode.
        CasinoConfigGui.open(player, table, new CasinoConfigGui.GameToggle() {
            @Override
            public class_2561 display() {
                return class_2561.method_43470("Mode: " + table.getRewardMode().displayName())
                        .method_27692(class_124.field_1075);
            }

            @Override
            public void onClick(ClickType click) {
                table.cycleRewardMode();
            }

            @Override
            public boolean usesCurrencySelection() {
                return table.getRewardMode() == CasinoRewardMode.CURRENCY;
            }

            @Override
            public String formatAmount(long amount, Currency currency) {
                return table.getRewardMode().formatAmount(amount, currency);
            }

            @Override
            public class_2561 infoLine(Currency currency, String currencyId) {
                return class_2561.method_43470("Stake Unit: " + table.getRewardMode().unitLabel(currency, currencyId))
                        .method_27692(class_124.field_1080);
            }
        });
        return class_1269.field_5812;
    }

    /**
     * True only for the owner while player.method_5715() is true, and then only when the click is
     * on the wheel segment, has no hit, misses the felt, or lands on felt outside every bet area.
     * An owner's qualifying click on a bet area still removes a chip, and one on the wheel segment
     * opens the config instead of spinning.
     */
    private static boolean shouldOpenOwnerConfig(class_3222 player, RouletteTableBlockEntity table, int localZ, @Nullable class_3965 hit) {
        if (!table.isOwner(player.method_5667()) || !player.method_5715()) {
            return false;
        }
        if (localZ == 0 || hit == null || !RouletteInteractionMath.isFeltSurfaceHit(hit)) {
            return true;
        }
        return RouletteInteractionMath.resolveBetArea(
                table.method_11010().method_11654(RouletteTableBlock.FACING),
                localZ,
                hit
        ) == null;
    }

    private static void actionBar(class_3222 player, String message, class_124 formatting) {
        player.method_7353(class_2561.method_43470(message).method_27692(formatting), true);
    }

    private enum Action {
        PLACE_BET,
        REMOVE_BET,
        SPIN,
        OPEN_SUPPORT_PANEL,
        OPEN_OWNER_CONFIG,
        OPEN_FALLBACK_UI,
        IGNORE
    }

    /**
     * bet is non-null only for PLACE_BET and REMOVE_BET; every other action carries null.
     */
    private record ResolvedAction(
            Action action,
            @Nullable RouletteBet bet
    ) {}
}
