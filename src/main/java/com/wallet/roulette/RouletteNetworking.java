/*
 * Picks how a player sees a roulette table and carries the roulette traffic between server and
 * client. Opening first asks the session manager for a session. A client that answered the
 * handshake or can receive the companion channels gets companion mode: the world display is
 * removed and open and snapshot payloads are sent. Any other client gets a server-side GUI and a
 * spawned world display. init registers the payload types and the intent receiver, so it has to
 * run before payloads are exchanged; the receiver passes each client intent to the session manager
 * and answers with an error, a close or a view sync.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;

import eu.pb4.polymer.networking.api.server.PolymerServerNetworking;
import eu.pb4.sgui.virtual.inventory.VirtualScreenHandler;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class RouletteNetworking
{
    /**
     * Set on the first init call, so later calls return at once and nothing is registered twice.
     */
    private static boolean initialized;

    private RouletteNetworking() {}

    public static void init()
    {
        if (initialized) {
            return;
        }
        initialized = true;
        RoulettePayloads.registerHandshakeCapability();
        registerPayloads();
        registerHandlers();
    }

    // ── Session open ──────────────────────────────────────────────────────────

    @Nullable
    public static RouletteSessionManager.SessionHandle openPreferredUi(
        class_3222 player,
        RouletteTableBlockEntity table)
    {
        // Both checks are worked out once and passed on, so the debug line logs the same values
        // that chose the mode.
        boolean handshakeSupport = clientSupportsRoulette(player);
        boolean channelSupport = hasRouletteCompanionChannels(player);
        if (shouldUseCompanionMode(handshakeSupport, channelSupport)) {
            return openCompanionSession(player, table, handshakeSupport, channelSupport);
        }
        return openFallbackUi(player, table, handshakeSupport, channelSupport);
    }

    /**
     * Forces companion mode whatever the client reports; the two flags are computed only for the
     * debug log.
     */
    @Nullable
    public static RouletteSessionManager.SessionHandle openCompanionSession(
        class_3222 player,
        RouletteTableBlockEntity table)
    {
        return openCompanionSession(
            player,
            table,
            clientSupportsRoulette(player),
            hasRouletteCompanionChannels(player));
    }

    /**
     * Forces the GUI path whatever the client supports; the flags are again only logged.
     */
    @Nullable
    public static RouletteSessionManager.SessionHandle openFallbackUi(
        class_3222 player,
        RouletteTableBlockEntity table)
    {
        return openFallbackUi(
            player,
            table,
            clientSupportsRoulette(player),
            hasRouletteCompanionChannels(player));
    }

    /**
     * Either signal is enough: (true, false) and (false, true) both give companion mode, and only
     * (false, false) falls back to the GUI.
     */
    static boolean shouldUseCompanionMode(boolean handshakeSupport, boolean channelSupport)
    {
        return handshakeSupport || channelSupport;
    }

    @Nullable
    private static RouletteSessionManager.SessionHandle openCompanionSession(
        class_3222 player,
        RouletteTableBlockEntity table,
        boolean handshakeSupport,
        boolean channelSupport)
    {
        // A null session is reported to the player as the table being in use, and null goes back
        // to the caller with no display change.
        RouletteSessionManager.SessionHandle session =
            WalletMod.getRouletteSessionManager().openSession(player, table);
        if (session == null) {
            player.method_7353(class_2561.method_43470("This roulette table is currently in use.")
                .method_27692(class_124.field_1061), true);
            return null;
        }

        // The display is removed on every companion open, even when attachCompanion reports no
        // change.
        table.destroyDisplay();
        boolean changed = WalletMod.getRouletteSessionManager().attachCompanion(session);
        // Only a change in attachment sends the open payload, so opening again for an attached
        // companion sends no second open; the snapshot below goes out either way.
        if (changed) {
            WalletMod.LOGGER.debug(
                "Roulette opening companion mode for {} (handshakeSupport={}, channelSupport={})",
                player.method_5477().getString(),
                handshakeSupport,
                channelSupport);
            ServerPlayNetworking.send(player, new RoulettePayloads.OpenRouletteS2CPayload(
                session.sessionId(),
                session.tableRef()));
        }
        sendSnapshot(session);
        return session;
    }

    @Nullable
    private static RouletteSessionManager.SessionHandle openFallbackUi(
        class_3222 player,
        RouletteTableBlockEntity table,
        boolean handshakeSupport,
        boolean channelSupport)
    {
        RouletteSessionManager.SessionHandle session =
            WalletMod.getRouletteSessionManager().openSession(player, table);
        if (session == null) {
            player.method_7353(class_2561.method_43470("This roulette table is currently in use.")
                .method_27692(class_124.field_1061), true);
            return null;
        }

        WalletMod.LOGGER.debug(
            "Roulette opening fallback UI for {} (handshakeSupport={}, channelSupport={})",
            player.method_5477().getString(),
            handshakeSupport,
            channelSupport);
        // An existing display is kept, so opening again does not spawn a second one.
        if (!table.hasDisplay()) {
            table.spawnDisplay(session.engine());
        }
        WalletMod.getRouletteSessionManager().attachSgui(session);
        // A GUI already showing this session stays open: opening a new one over it would close it,
        // and its close releases the session and the display.
        if (!(player.field_7512 instanceof VirtualScreenHandler open
                && open.getGui() instanceof RouletteGui gui && gui.session == session)) {
            new RouletteGui(player, session).open();
        }
        return session;
    }

    // ── Broadcasts ────────────────────────────────────────────────────────────

    public static void sendSnapshot(RouletteSessionManager.SessionHandle session)
    {
        // The snapshot is skipped when there is no live player or when either player status check
        // holds.
        class_3222 player = session.livePlayer();
        if (player == null || player.method_14239() || player.method_31481()) {
            return;
        }
        ServerPlayNetworking.send(player, new RoulettePayloads.RouletteSnapshotS2CPayload(
            WalletMod.getRouletteSessionManager().snapshot(session)));
    }

    public static void broadcastVisualSnapshot(RouletteTableBlockEntity table, RouletteVisualSnapshot snapshot)
    {
        // Only a server level can be searched for tracking players; any other level, or none,
        // sends nothing.
        if (!(table.method_10997() instanceof class_3218 serverLevel)) {
            return;
        }

        // Every player tracking the table's position can get the visuals, not just the session
        // owner; clients without the visual channel are skipped.
        for (class_3222 trackedPlayer : PlayerLookup.tracking(serverLevel, table.method_11016())) {
            if (!playerSupportsVisuals(trackedPlayer)) {
                continue;
            }
            ServerPlayNetworking.send(trackedPlayer, new RoulettePayloads.RouletteVisualS2CPayload(snapshot));
        }
    }

    public static boolean playerSupportsRoulette(class_3222 player)
    {
        return clientSupportsRoulette(player) || hasRouletteCompanionChannels(player);
    }

    /**
     * Visuals need only the visual channel, unlike playerSupportsRoulette, which needs the
     * handshake or all five companion channels.
     */
    public static boolean playerSupportsVisuals(class_3222 player)
    {
        return clientSupportsVisuals(player)
            || ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteVisualS2CPayload.TYPE);
    }

    public static void sendClose(
        class_3222 player,
        UUID sessionId,
        String reason)
    {
        // Uses the same two status checks as sendSnapshot before sending.
        if (player.method_14239() || player.method_31481()) {
            return;
        }
        ServerPlayNetworking.send(player, new RoulettePayloads.RouletteCloseS2CPayload(sessionId, reason));
    }

    private static boolean clientSupportsRoulette(class_3222 player)
    {
        // Any negotiated version above zero counts as support; zero or below means the handshake
        // was not answered.
        return PolymerServerNetworking.getSupportedVersion(
            player.field_13987,
            RoulettePayloads.HANDSHAKE_PACKET_ID) > 0;
    }

    private static boolean clientSupportsVisuals(class_3222 player)
    {
        return clientSupportsRoulette(player)
            && ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteVisualS2CPayload.TYPE);
    }

    private static boolean hasRouletteCompanionChannels(class_3222 player)
    {
        // All five server-to-client channels must be open; a client missing any one of them, even
        // the error channel, is not treated as a companion.
        return ServerPlayNetworking.canSend(player, RoulettePayloads.OpenRouletteS2CPayload.TYPE)
            && ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteSnapshotS2CPayload.TYPE)
            && ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteVisualS2CPayload.TYPE)
            && ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteCloseS2CPayload.TYPE)
            && ServerPlayNetworking.canSend(player, RoulettePayloads.RouletteErrorS2CPayload.TYPE);
    }

    // ── Networking setup ──────────────────────────────────────────────────────

    private static void registerPayloads()
    {
        // The intent is the only client-to-server type; the other five go server to client.
        PayloadTypeRegistry.playC2S().register(RoulettePayloads.RouletteIntentC2SPayload.TYPE, RoulettePayloads.RouletteIntentC2SPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RoulettePayloads.OpenRouletteS2CPayload.TYPE, RoulettePayloads.OpenRouletteS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RoulettePayloads.RouletteSnapshotS2CPayload.TYPE, RoulettePayloads.RouletteSnapshotS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RoulettePayloads.RouletteVisualS2CPayload.TYPE, RoulettePayloads.RouletteVisualS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RoulettePayloads.RouletteCloseS2CPayload.TYPE, RoulettePayloads.RouletteCloseS2CPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(RoulettePayloads.RouletteErrorS2CPayload.TYPE, RoulettePayloads.RouletteErrorS2CPayload.CODEC);
    }

    private static void registerHandlers()
    {
        ServerPlayNetworking.registerGlobalReceiver(RoulettePayloads.RouletteIntentC2SPayload.TYPE, (payload, context) ->
        {
            class_3222 player = context.player();
            // The outcome is checked in a fixed order, failure, then close, then sync, so a failed
            // intent never also sends a close or a sync.
            RouletteSessionManager.IntentOutcome outcome =
                WalletMod.getRouletteSessionManager().handleIntent(player, payload.intent());
            // The error payload carries the session id from the intent itself, so the client can
            // match it even if no session was found.
            if (!outcome.success()) {
                ServerPlayNetworking.send(player, new RoulettePayloads.RouletteErrorS2CPayload(
                    payload.intent().sessionId(),
                    outcome.error()));
                return;
            }
            if (outcome.closed()) {
                // A close that follows a client intent is sent with a null reason.
                ServerPlayNetworking.send(player, new RoulettePayloads.RouletteCloseS2CPayload(
                    payload.intent().sessionId(),
                    null));
                return;
            }
            if (outcome.session() != null) {
                // A SET_CHIP intent passes false to syncViews and every other action passes true.
                WalletMod.getRouletteSessionManager().syncViews(
                    outcome.session(),
                    payload.intent().action() != RouletteIntent.Action.SET_CHIP);
            }
        });
    }
}
