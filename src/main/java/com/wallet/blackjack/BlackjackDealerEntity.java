/*
 * Runs a blackjack dealer mob tied to a table block by position and UUID. Each server-side tick it
 * copies bet limits, currency and reward mode from the table's block entity, tries ledger recovery
 * once per table, advances the card-deal pose, then ticks the game, the player overlays and the
 * table visuals in that order. Main-hand interactions go through the same sync and recovery steps
 * and are then passed to BlackjackWorldInteractionService. Overlays and visuals are created on the
 * first server tick and are cleared on removal before the game is destroyed. Table binding,
 * limits, currency, reward mode and game state are saved and loaded, and loading re-arms recovery.
 */
package com.wallet.blackjack;

import com.wallet.WalletMod;
import com.wallet.common.CasinoRewardMode;

import eu.pb4.polymer.core.api.entity.PolymerEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1314;
import net.minecraft.class_1361;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Dealer NPC entity for a blackjack table.
 */
public class BlackjackDealerEntity extends class_1314 implements PolymerEntity {

    /**
     * Changing this or tableId through the setters clears recoveryChecked, so recovery runs again
     * for the new binding.
     */
    private class_2338 tablePos;
    private UUID tableId;
    /**
     * These defaults last only until syncConfigFromTable finds a BlackjackTableBlockEntity at
     * tablePos, which then overwrites all four on every sync.
     */
    private long minBet = 10;
    private long maxBet = 1000;
    private String currencyId = "coins";
    private CasinoRewardMode rewardMode = CasinoRewardMode.CURRENCY;

    private final BlackjackGame game;
    private BlackjackPlayerOverlayManager overlayManager;
    private BlackjackTableVisuals visuals;
    /**
     * -1 means no deal animation is running. A running animation counts down to -1, and reaching
     * -1 ends it.
     */
    private int dealAnimTicksLeft = -1;
    private int dealAnimDuration;
    /**
     * Set once the mid-animation second swing has fired, so it fires at most once per deal.
     */
    private boolean dealReswingDone;
    private class_243 dealLookTarget;
    /**
     * Set only after a ledger recovery call returns without IllegalStateException, so a failed
     * attempt is retried on a later tick.
     */
    private boolean recoveryChecked;

    public BlackjackDealerEntity(class_1299<? extends BlackjackDealerEntity> entityType, class_1937 world) {
        super(entityType, world);
        this.method_5875(true);
        this.method_5684(true);
        this.method_5971();
        // The game is built with no visuals. Visuals are attached on the first server tick, once
        // the entity is in a world.
        this.game = new BlackjackGame(this);
        this.method_5665(class_2561.method_43470("\u2660 Blackjack Dealer"));
        this.method_5880(true);
    }

    @Override
    public class_1299<?> getPolymerEntityType(PacketContext context) {
        return class_1299.field_6077;
    }

    @Override
    public void modifyRawTrackedData(List<class_2945.class_7834<?>> data, class_3222 player, boolean initial) {
    }

    @Override
    protected void method_5959() {
        field_6201.method_6277(0, new class_1361(this, class_1657.class, 8.0f));
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        // Any hand other than the main hand gets class_1269.field_5811 and is not handled, so one
        // click is not processed twice.
        if (hand != class_1268.field_5808) return class_1269.field_5811;

        if (player instanceof class_3222 serverPlayer) {
            // On the client side the interaction is reported with the same result as the server
            // but does nothing, because all game logic runs on the server.
            if (method_73183().method_8608()) {
                return class_1269.field_5812;
            }
            handlePlayerInteract(serverPlayer, serverPlayer.method_5715());
            return class_1269.field_5812;
        }

        return class_1269.field_5811;
    }

    /**
     * Called when a player interacts with this dealer entity.
     */
    public void handlePlayerInteract(class_3222 player) {
        // Uses the player's current sneak state as the shift-click flag.
        handlePlayerInteract(player, player.method_5715());
    }

    /**
     * Called when a player interacts with this dealer entity.
     * @param shiftClick whether the interaction counts as a shift-click
     */
    public void handlePlayerInteract(class_3222 player, boolean shiftClick) {
        // Re-sync table config before handling the interaction.
        syncConfigFromTable();
        // Recovery runs before the interaction so refunds owed from an earlier session are settled
        // before new bets are taken.
        attemptRecoveryCheck();
        BlackjackWorldInteractionService.interactDealer(this, player, shiftClick);
    }

    // ── Card deal animation ───────────────────────────────────────────────────

    /**
     * Animates the dealer holding out the card in their main hand while looking at the target.
     */
    public void startDealAnimation(Card card, boolean faceUp, int durationTicks, class_243 targetPos) {
        method_6122(class_1268.field_5808, PlayingCardItem.createCardStack(card, faceUp));
        method_6104(class_1268.field_5808);
        // A requested duration below 2 is raised to 2. For example, durationTicks 0 gives 2.
        dealAnimDuration    = Math.max(durationTicks, 2);
        dealAnimTicksLeft   = dealAnimDuration;
        dealReswingDone     = false;
        dealLookTarget      = targetPos;
        applyDealPose();
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_73183().method_8608()) return;

        // Keep table config synced.
        syncConfigFromTable();
        attemptRecoveryCheck();

        // Card deal pose animation
        if (dealAnimTicksLeft >= 0) {
            applyDealPose();

            // Only animations longer than 3 ticks get a second swing. For example, with a duration
            // of 10 the pose runs from 10 ticks left, and the swing fires once 5 ticks remain
            // (10/2). With a duration of 3 or less there is no second swing.
            if (!dealReswingDone && dealAnimDuration > 3 && dealAnimTicksLeft <= Math.max(1, dealAnimDuration / 2)) {
                method_6104(class_1268.field_5808);
                dealReswingDone = true;
            }

            // The pose is applied on each tick from dealAnimDuration down to 0 inclusive. With a
            // duration of 10 that is 11 ticks, and the cleanup runs when the counter passes below
            // 0.
            dealAnimTicksLeft--;
            if (dealAnimTicksLeft < 0) {
                // Animation done — clear held item and restore idle pose
                method_6122(class_1268.field_5808, class_1799.field_8037);
                dealLookTarget = null;
                restoreIdlePose();
            }
        }

        // Created lazily here rather than in the constructor, so they only exist for a dealer that
        // is ticking on the server.
        if (overlayManager == null) {
            overlayManager = new BlackjackPlayerOverlayManager(this);
        }
        if (visuals == null) {
            visuals = new BlackjackTableVisuals(this);
            game.setVisuals(visuals);
        }
        // The game advances first so that overlays and visuals draw the state from this tick.
        game.tick();
        overlayManager.tick();
        visuals.tick();
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        // Overlays and visuals are cleared and nulled before game.destroy(), so nothing is left
        // behind for the removed dealer.
        if (overlayManager != null) {
            overlayManager.clearAll();
            overlayManager = null;
        }
        if (visuals != null) {
            visuals.clearAll();
            visuals = null;
        }
        game.destroy();
        super.method_5650(reason);
    }

    // ── Config ────────────────────────────────────────────────────────────────

    public class_2338 getTablePos() {
        return tablePos;
    }

    public void setTablePos(class_2338 pos) {
        this.tablePos = pos;
        this.recoveryChecked = false;
    }

    public UUID getTableId() {
        return tableId;
    }

    public void setTableId(UUID tableId) {
        this.tableId = tableId;
        this.recoveryChecked = false;
    }

    public long getMinBet() { return minBet; }
    public void setMinBet(long minBet) { this.minBet = minBet; }
    public long getMaxBet() { return maxBet; }
    public void setMaxBet(long maxBet) { this.maxBet = maxBet; }
    public String getCurrencyId() { return currencyId; }
    public void setCurrencyId(String currencyId) { this.currencyId = currencyId; }
    public CasinoRewardMode getRewardMode() {
        return rewardMode;
    }
    public void setRewardMode(CasinoRewardMode rewardMode) {
        this.rewardMode = rewardMode;
    }

    public BlackjackGame getGame() {
        return game;
    }

    public void syncRecoveryState() {
        // Syncing needs a server level and a bound table position. Otherwise this does nothing.
        if (!(method_73183() instanceof class_3218 serverLevel) || tablePos == null) {
            return;
        }
        syncConfigFromTable();
        // tableId may still be null here if the table block entity is missing or is a different
        // type. In that case the ledger is not updated.
        resolveTableIdFromBlockEntity();
        if (tableId == null) {
            return;
        }
        try {
            // The ledger records the table id, a string identifying the level, the position,
            // currency, reward mode and the game's outstanding liabilities. An
            // IllegalStateException is swallowed, and this method does not retry it.
            WalletMod.getBlackjackRecoveryLedger().syncTableState(
                    tableId,
                    serverLevel.method_27983().method_29177().toString(),
                    tablePos,
                    currencyId,
                    rewardMode,
                    game.snapshotOutstandingLiabilities()
            );
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Runs at most once successfully per binding. It returns early on the client and when no table
     * id can be resolved.
     */
    void attemptRecoveryCheck() {
        if (recoveryChecked || method_73183().method_8608()) {
            return;
        }
        resolveTableIdFromBlockEntity();
        if (tableId == null) {
            return;
        }

        try {
            // recoverOutstanding returns how many units were refunded. Only a positive count is
            // logged, at debug level.
            long refunded = WalletMod.getBlackjackRecoveryLedger().recoverOutstanding(tableId, WalletMod.getService());
            if (refunded > 0) {
                WalletMod.LOGGER.debug("Recovered {} outstanding blackjack units for table {}", refunded, tableId);
            }
            recoveryChecked = true;
        } catch (IllegalStateException ignored) {
            // Retry on a later tick.
        }
    }

    private void resolveTableIdFromBlockEntity() {
        // Only fills a missing id. An id that is already set is never replaced by the block
        // entity's id.
        if (tableId != null || tablePos == null || method_73183() == null) {
            return;
        }
        if (method_73183().method_8321(tablePos) instanceof BlackjackTableBlockEntity table) {
            tableId = table.getTableId();
        }
    }

    /** Copies bet limits, currency and reward mode from the table block entity. */
    private void syncConfigFromTable() {
        // Does nothing when there is no bound position or no world. A block entity of another type
        // at tablePos also leaves the current values unchanged.
        if (tablePos == null || method_73183() == null) return;
        if (method_73183().method_8321(tablePos) instanceof BlackjackTableBlockEntity table) {
            minBet = table.getMinBet();
            maxBet = table.getMaxBet();
            currencyId = table.getCurrencyId();
            rewardMode = table.getRewardMode();
        }
    }

    // ── Pose helpers ──────────────────────────────────────────────────────────

    private void applyDealPose() {
        // The head aims at dealLookTarget from the eye position. The body turns only part of the
        // way, starting from the table's facing.
        float idleYaw = getIdleYaw();
        float headYaw = idleYaw;
        float headPitch = 0.0f;
        if (dealLookTarget != null) {
            class_243 delta = dealLookTarget.method_1020(method_33571());
            double horizontal = Math.sqrt(delta.field_1352 * delta.field_1352 + delta.field_1350 * delta.field_1350);
            // A target almost straight above or below (horizontal distance at most 1e-4) keeps the
            // idle yaw and 0 pitch, because its direction on the ground plane is undefined.
            if (horizontal > 1.0e-4) {
                // atan2(dz, dx) minus 90 turns the angle measured from +X into yaw. For example, a
                // target straight along +Z gives atan2(1, 0) = 90, so the yaw is 0.
                headYaw   = (float) Math.toDegrees(Math.atan2(delta.field_1350, delta.field_1352)) - 90.0f;
                // Pitch is negative for a target above the eyes. For example, 1 block up and 1
                // block across gives -45, which the clamp below raises to -35.
                headPitch = (float) -Math.toDegrees(Math.atan2(delta.field_1351, horizontal));
            }
        }

        // Limits the pitch to between -35 and 40 degrees.
        headPitch = class_3532.method_15363(headPitch, -35.0f, 40.0f);
        // The body turns 45% of the head's offset from idle. For example, idle 0 and head 90 give
        // a body yaw of 40.5.
        float bodyYaw = idleYaw + class_3532.method_15393(headYaw - idleYaw) * 0.45f;
        setPoseRotations(bodyYaw, headYaw, headPitch);
    }

    private void restoreIdlePose() {
        float idleYaw = getIdleYaw();
        setPoseRotations(idleYaw, idleYaw, 0.0f);
    }

    /**
     * The body yaw is written to every body-rotation field, and the head yaw and pitch to their
     * paired fields, so no copy is left holding an older angle.
     */
    private void setPoseRotations(float bodyYaw, float headYaw, float headPitch) {
        method_36456(bodyYaw);
        field_5982 = bodyYaw;
        field_6283   = bodyYaw;
        field_6220  = bodyYaw;

        this.method_5847(headYaw);
        field_6259 = headYaw;
        method_36457(headPitch);
        field_6004 = headPitch;
    }

    /**
     * Faces the same way as the table block's FACING property when a table block is at tablePos.
     * Otherwise it keeps the entity's current yaw.
     */
    private float getIdleYaw() {
        if (tablePos != null && method_73183() != null) {
            class_2680 state = method_73183().method_8320(tablePos);
            if (state.method_27852(BlackjackRegistry.TABLE_BLOCK)) {
                return state.method_11654(BlackjackTableBlock.FACING).method_10144();
            }
        }
        return method_36454();
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    public void method_5652(class_11372 output) {
        super.method_5652(output);
        // The position is stored as three separate ints, and only when bound. An unbound dealer
        // writes no TableX, which load relies on.
        if (tablePos != null) {
            output.method_71465("TableX", tablePos.method_10263());
            output.method_71465("TableY", tablePos.method_10264());
            output.method_71465("TableZ", tablePos.method_10260());
        }
        if (tableId != null) output.method_71469("TableId", tableId.toString());
        output.method_71466("MinBet", minBet);
        output.method_71466("MaxBet", maxBet);
        output.method_71469("Currency", currencyId);
        output.method_71469("RewardMode", rewardMode.name());
        game.saveAdditional(output);
    }

    @Override
    public void method_5749(class_11368 input) {
        super.method_5749(input);
        // Integer.MIN_VALUE marks a missing TableX, and in that case tablePos is left unchanged.
        // TableY and TableZ fall back to 0 only when TableX is present.
        int tx = input.method_71424("TableX", Integer.MIN_VALUE);
        if (tx != Integer.MIN_VALUE) {
            tablePos = new class_2338(tx,
                    input.method_71424("TableY", 0),
                    input.method_71424("TableZ", 0));
        }
        // An empty string leaves tableId as it was. A string that is not a valid UUID sets it to
        // null, so it can be resolved again from the block entity.
        String savedTableId = input.method_71428("TableId", "");
        if (!savedTableId.isEmpty()) {
            try {
                tableId = UUID.fromString(savedTableId);
            } catch (IllegalArgumentException ignored) {
                tableId = null;
            }
        }
        // The fallbacks match the field defaults, so a save without these keys loads as a fresh
        // dealer.
        minBet      = input.method_71425("MinBet", 10L);
        maxBet      = input.method_71425("MaxBet", 1000L);
        currencyId  = input.method_71428("Currency", "coins");
        // An unknown or renamed reward mode name falls back to CURRENCY instead of failing the
        // load.
        try {
            rewardMode = CasinoRewardMode.valueOf(
                    input.method_71428("RewardMode", CasinoRewardMode.CURRENCY.name()));
        } catch (IllegalArgumentException ignored) {
            rewardMode = CasinoRewardMode.CURRENCY;
        }
        game.loadAdditional(input);
        // After loading, recovery runs again on the next tick or interaction.
        recoveryChecked = false;
    }
}
