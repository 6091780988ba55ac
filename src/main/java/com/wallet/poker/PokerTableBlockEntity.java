/*
 * Holds a poker table's persistent data (table id, owner and PokerTableConfig) and keeps a
 * PokerDealerEntity bound to it through an EntityLifecycleManager. Each server tick hands the
 * manager a spawner that builds a dealer carrying this table's position, id and config. The
 * CasinoConfigurable setters mark the entity changed, and onConfigChanged pushes the current
 * config to the nearby dealer. The bet limits exposed to CasinoConfigurable are the config's
 * buy-in limits. Save and load carry the id, owner, config and dealer UUID across reloads.
 */
package com.wallet.poker;

import com.wallet.common.CasinoConfigurable;
import com.wallet.common.EntityLifecycleManager;
import com.wallet.common.OwnedBlockEntity;

import org.jetbrains.annotations.Nullable;

public class PokerTableBlockEntity extends net.minecraft.class_2586 implements CasinoConfigurable {
    private java.util.UUID tableId = java.util.UUID.randomUUID();
    private @Nullable java.util.UUID ownerUuid;
    private PokerTableConfig config = PokerTableConfig.defaults();
    private final EntityLifecycleManager<PokerDealerEntity> dealerManager;

    public PokerTableBlockEntity(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
        super(PokerRegistry.TABLE_BLOCK_ENTITY, pos, state);
        // Matches dealers within 6.0 of this table whose stored table position is this exact pos
        // and for which method_5805 holds. The lambda captures the constructor's pos.
        this.dealerManager = new EntityLifecycleManager<>(
            PokerDealerEntity.class,
            6.0D,
            dealer -> pos.equals(dealer.getTablePos()) && dealer.method_5805()
        );
    }

    public java.util.UUID getTableId() {
        // The id is set at construction or load, so this branch runs only if it was lost. It makes
        // a new id and marks the entity changed so the new id gets saved.
        if (tableId == null) {
            tableId = java.util.UUID.randomUUID();
            method_5431();
        }
        return tableId;
    }

    public PokerTableConfig getConfig() {
        return config;
    }

    public void setConfig(PokerTableConfig config) {
        this.config = config;
        method_5431();
    }

    @Override
    public long getMinBet() {
        return config.minBuyIn();
    }

    @Override
    public void setMinBet(long minBet) {
        // withMinBuyIn clamps the value. With bigBlind 10, setMinBet(50) stores 100, and maxBuyIn
        // is raised if it would fall below the new minimum.
        this.config = config.withMinBuyIn(minBet);
        method_5431();
    }

    @Override
    public long getMaxBet() {
        return config.maxBuyIn();
    }

    @Override
    public void setMaxBet(long maxBet) {
        this.config = config.withMaxBuyIn(maxBet);
        method_5431();
    }

    @Override
    public String getCurrencyId() {
        return config.currencyId();
    }

    @Override
    public void setCurrencyId(String currencyId) {
        this.config = config.withCurrencyId(currencyId);
        method_5431();
    }

    @Override
    public String getConfigDisplayName() {
        return "Poker Table";
    }

    @Override
    public boolean isConfigLocked() {
        // With no server level or no dealer found, the config stays editable.
        if (!(field_11863 instanceof net.minecraft.class_3218 serverLevel)) {
            return false;
        }
        PokerDealerEntity dealer = dealerManager.findNearby(serverLevel, method_11016());
        if (dealer == null) {
            return false;
        }
        // Locked while a hand is running or any seated player still has chips on the table
        if (dealer.getGame().getPhase().isActiveHand()) {
            return true;
        }
        // Between hands, one occupied seat with a positive stack is enough to lock. Empty seats
        // and seats with a zero stack do not lock.
        for (PokerSeat seat : dealer.getGame().getSeats()) {
            if (seat.isOccupied() && seat.getStack() > 0L) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onConfigChanged() {
        if (!(field_11863 instanceof net.minecraft.class_3218 serverLevel)) {
            return;
        }
        // Without a dealer nothing is pushed; a dealer spawned later receives the config in
        // spawnDealer.
        PokerDealerEntity dealer = dealerManager.findNearby(serverLevel, method_11016());
        if (dealer != null) {
            dealer.setConfig(config);
        }
    }

    @Override
    public @Nullable java.util.UUID getOwnerUuid() {
        return ownerUuid;
    }

    @Override
    public void setOwner(java.util.UUID uuid) {
        this.ownerUuid = uuid;
        method_5431();
    }

    public void serverTick() {
        if (!(field_11863 instanceof net.minecraft.class_3218 serverLevel)) {
            return;
        }
        dealerManager.tick(serverLevel, method_11016(), () -> spawnDealer(serverLevel));
    }

    private void spawnDealer(net.minecraft.class_3218 serverLevel) {
        // Table position, id and config are set before the dealer enters the world. The manager is
        // told about it afterwards so it is tracked and saved under DealerUUID.
        PokerDealerEntity dealer = new PokerDealerEntity(PokerRegistry.DEALER_ENTITY_TYPE, serverLevel);
        dealer.setTablePos(method_11016());
        dealer.setTableId(getTableId());
        dealer.setConfig(config);
        net.minecraft.class_2350 facing = method_11010().method_11654(PokerTableBlock.FACING);
        net.minecraft.class_243 spawnPos = PokerTableMultiblock.dealerSpawnPosition(method_11016(), facing);
        dealer.method_5814(spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350);
        // method_36456 and method_5847 both get facing.method_10144(), so the dealer is turned by
        // the table's FACING.
        dealer.method_36456(facing.method_10144());
        dealer.method_5847(facing.method_10144());
        serverLevel.method_8649(dealer);
        dealerManager.setEntity(dealer);
    }

    public void removeDealer() {
        if (!(field_11863 instanceof net.minecraft.class_3218 serverLevel)) {
            return;
        }
        // Each dealer the manager finds for this position is passed to method_31472.
        dealerManager.removeAll(serverLevel, method_11016(), dealer -> dealer.method_31472());
    }

    @Override
    protected void method_11007(net.minecraft.class_11372 output) {
        super.method_11007(output);
        OwnedBlockEntity.saveOwner(output, ownerUuid);
        // Writes via getTableId rather than the field, so a null id is replaced before it is
        // stored.
        output.method_71469("TableId", getTableId().toString());
        PokerTableConfig.save(output, config);
        dealerManager.saveAdditional(output, "DealerUUID");
    }

    @Override
    protected void method_11014(net.minecraft.class_11368 input) {
        super.method_11014(input);
        ownerUuid = OwnedBlockEntity.loadOwner(input);
        String table = input.method_71428("TableId", "");
        // A missing TableId keeps the random id from construction, and a malformed one is swapped
        // for a new random id.
        if (!table.isEmpty()) {
            try {
                tableId = java.util.UUID.fromString(table);
            } catch (IllegalArgumentException ignored) {
                tableId = java.util.UUID.randomUUID();
            }
        }
        // The config falls back to defaults key by key. The dealer UUID is read under the same
        // DealerUUID key used for saving.
        config = PokerTableConfig.load(input);
        dealerManager.loadAdditional(input, "DealerUUID");
    }
}
