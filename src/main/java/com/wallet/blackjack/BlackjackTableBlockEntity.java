/*
 * Holds per-table data: a tableId, an optional owner, bet limits with a currency, and a reward
 * mode. All of it is saved by method_11007 and read back by method_11014, and every change calls
 * method_5431. An EntityLifecycleManager tracks this table's dealer, matching a
 * BlackjackDealerEntity within 4.0 whose getTablePos equals this position and whose method_5805()
 * is true. serverTick lets the manager call spawnDealer, which copies the current settings onto a
 * new dealer; onConfigChanged pushes later edits to an existing dealer, and isConfigLocked reports
 * whether that dealer's game phase is active.
 */
package com.wallet.blackjack;

import com.wallet.common.BettingConfig;
import com.wallet.common.CasinoConfigurable;
import com.wallet.common.CasinoRewardMode;
import com.wallet.common.EntityLifecycleManager;
import com.wallet.common.OwnedBlockEntity;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public class BlackjackTableBlockEntity extends class_2586 implements CasinoConfigurable {
    /**
     * Random at construction and replaced by method_11014 on load; getTableId regenerates it if it
     * is null.
     */
    private UUID tableId = UUID.randomUUID();
    @Nullable
    private UUID ownerUuid;
    /**
     * Defaults are a 10 to 1000 bet range in "coins"; method_11014 falls back to the same values.
     */
    private BettingConfig bettingConfig = new BettingConfig(10L, 1000L, "coins");
    private CasinoRewardMode rewardMode = CasinoRewardMode.CURRENCY;
    private final EntityLifecycleManager<BlackjackDealerEntity> dealerManager;

    public BlackjackTableBlockEntity(class_2338 pos, class_2680 state) {
        super(BlackjackRegistry.TABLE_BLOCK_ENTITY, pos, state);
        // The predicate requires both a matching table position and method_5805(), so a dealer at
        // this position fails the match when method_5805() returns false.
        this.dealerManager = new EntityLifecycleManager<>(
            BlackjackDealerEntity.class,
            4.0,
            dealer -> pos.equals(dealer.getTablePos()) && dealer.method_5805());
    }

    public UUID getTableId() {
        // A null tableId is replaced and marked changed, so spawnDealer and saving never receive
        // null.
        if (tableId == null) {
            tableId = UUID.randomUUID();
            method_5431();
        }
        return tableId;
    }

    @Override
    @Nullable
    public UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
        method_5431();
    }

    @Override
    public long getMinBet() {
        return bettingConfig.minBet();
    }

    @Override
    public long getMaxBet() {
        return bettingConfig.maxBet();
    }

    @Override
    public String getCurrencyId() {
        return bettingConfig.currencyId();
    }

    @Override
    public void setMinBet(long minBet) {
        // minBet is raised to at least 1, and maxBet is lifted if it falls below the new minimum;
        // for example, setMinBet(0) with max 1000 gives 1..1000, and setMinBet(5000) with max 1000
        // gives 5000..5000.
        long clamped = Math.max(1L, minBet);
        this.bettingConfig = new BettingConfig(clamped, Math.max(clamped, bettingConfig.maxBet()), bettingConfig.currencyId());
        method_5431();
    }

    @Override
    public void setMaxBet(long maxBet) {
        // A maximum below the current minimum is raised to it; with min 10, setMaxBet(3) stores
        // max 10.
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), Math.max(bettingConfig.minBet(), maxBet), bettingConfig.currencyId());
        method_5431();
    }

    @Override
    public void setCurrencyId(String id) {
        // The id is stored exactly as given, with no check.
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), bettingConfig.maxBet(), id);
        method_5431();
    }

    public CasinoRewardMode getRewardMode() {
        return rewardMode;
    }

    /**
     * The new mode reaches a dealer only through onConfigChanged or the next spawnDealer.
     */
    public void cycleRewardMode() {
        this.rewardMode = rewardMode.next();
        method_5431();
    }

    @Override
    public String getConfigDisplayName() {
        return "Blackjack Table";
    }

    @Override
    public boolean isConfigLocked() {
        // Only a class_3218 level can be searched; in any other level the config reports unlocked.
        // It is locked only while a matching dealer exists and its game phase isActive().
        if (this.field_11863 instanceof class_3218 serverLevel) {
            BlackjackDealerEntity dealer = dealerManager.findNearby(serverLevel, method_11016());
            return dealer != null && dealer.getGame().getPhase().isActive();
        }
        return false;
    }

    @Override
    public void onConfigChanged() {
        // The setters change only this entity. Here all four settings are copied to the dealer
        // that dealerManager finds, and nothing happens when no dealer is found.
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        BlackjackDealerEntity dealer = dealerManager.findNearby(serverLevel, method_11016());
        if (dealer != null) {
            dealer.setMinBet(bettingConfig.minBet());
            dealer.setMaxBet(bettingConfig.maxBet());
            dealer.setCurrencyId(bettingConfig.currencyId());
            dealer.setRewardMode(rewardMode);
        }
    }

    public void serverTick() {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            // spawnDealer is passed as a callback; EntityLifecycleManager decides when to invoke
            // it.
            dealerManager.tick(serverLevel, method_11016(), () -> spawnDealer(serverLevel));
        }
    }

    private void spawnDealer(class_3218 level) {
        class_2338 pos = method_11016();
        class_2680 state = method_11010();
        class_2350 facing = state.method_11654(BlackjackTableBlock.FACING);

        BlackjackDealerEntity dealer = new BlackjackDealerEntity(BlackjackRegistry.DEALER_ENTITY_TYPE, level);
        // The dealer gets both the position and tableId; the position is what findDealer and the
        // manager predicate match on.
        dealer.setTablePos(pos);
        dealer.setTableId(getTableId());
        class_243 spawnPos = BlackjackTableMultiblock.dealerSpawnPosition(pos, facing);
        // The spawn point comes from BlackjackTableMultiblock.dealerSpawnPosition, and the same
        // facing.method_10144() value goes to both method_36456 and method_5847.
        dealer.method_5814(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
        dealer.method_36456(facing.method_10144());
        dealer.method_5847(facing.method_10144());
        // The dealer starts with the current limits, currency and reward mode, so it needs no
        // onConfigChanged call at spawn.
        dealer.setMinBet(bettingConfig.minBet());
        dealer.setMaxBet(bettingConfig.maxBet());
        dealer.setCurrencyId(bettingConfig.currencyId());
        dealer.setRewardMode(rewardMode);
        level.method_8649(dealer);
        // The dealer is handed to the manager after method_8649, and method_5431 then marks the
        // entity changed so saveAdditional can write it under "DealerUUID".
        dealerManager.setEntity(dealer);

        method_5431();
    }

    public void removeDealer() {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            // Every dealer the manager removes first has its game ended through
            // getGame().destroy().
            dealerManager.removeAll(serverLevel, method_11016(), dealer -> dealer.getGame().destroy());
            method_5431();
        }
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        OwnedBlockEntity.saveOwner(output, ownerUuid);
        // getTableId is used instead of the field, so a null id is never written.
        output.method_71469("TableId", getTableId().toString());
        BettingConfig.save(output, bettingConfig);
        output.method_71469("RewardMode", rewardMode.name());
        dealerManager.saveAdditional(output, "DealerUUID");
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        ownerUuid = OwnedBlockEntity.loadOwner(input);
        // An empty or unparsable TableId yields a fresh random id, so the table gets a new
        // identity in that case.
        String table = input.method_71428("TableId", "");
        if (!table.isEmpty()) {
            try {
                tableId = UUID.fromString(table);
            } catch (IllegalArgumentException e) {
                tableId = UUID.randomUUID();
            }
        } else {
            tableId = UUID.randomUUID();
        }
        bettingConfig = BettingConfig.load(input, 10L, 1000L, "coins");
        try {
            // An unknown RewardMode name falls back to CURRENCY.
            rewardMode = CasinoRewardMode.valueOf(input.method_71428("RewardMode", CasinoRewardMode.CURRENCY.name()));
        } catch (IllegalArgumentException ignored) {
            rewardMode = CasinoRewardMode.CURRENCY;
        }
        dealerManager.loadAdditional(input, "DealerUUID");
    }
}
