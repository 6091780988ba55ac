/*
 * Keeps a market stall's server-side state: nine listing slots, each with a money price and an
 * optional item cost, plus the owner and lock flag, a display name, a stall villager tracked by
 * EntityLifecycleManager, and the DC link settings. serverTick drives the live behaviour. It first
 * lets the manager spawn a villager when it finds none, then pulls stock through
 * MarketStallDCCompat every RESTOCK_INTERVAL ticks, but only while the mod flag, the link flag and
 * the channel are all set. Every setter calls method_5431 after changing state. method_11007 and
 * method_11014 write and read the same keys, so a saved stall reloads with matching slots, prices,
 * costs and link state.
 */
package com.wallet.market;

import com.wallet.common.EntityLifecycleManager;
import com.wallet.common.OwnedBlockEntity;
import com.wallet.market.compat.MarketStallDCCompat;

import java.util.Arrays;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1264;
import net.minecraft.class_1277;
import net.minecraft.class_1297;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * Block entity for a market stall: a nine-slot listing inventory with prices and
 * item costs, a stall villager managed by EntityLifecycleManager, and an optional
 * Digital Chest link used to restock the listings.
 */
public class MarketStallBlockEntity extends class_2586 implements OwnedBlockEntity {

    public static final int SLOT_COUNT = 9;

    /**
     * Overrides the inventory's change hook so that any slot change also runs the block entity's
     * own method_5431. This covers changes made by the GUI and by the restock call as well as by
     * other callers.
     */
    private final class_1277 inventory = new class_1277(SLOT_COUNT) {
        @Override
        public void method_5431() {
            super.method_5431();
            MarketStallBlockEntity.this.method_5431();
        }
    };

    /**
     * Money price per listing slot, indexed like the inventory. setPrice keeps every entry at 0 or
     * above. A slot with price 0 and no item cost is not counted by getActiveListingCount.
     */
    private final long[] prices = new long[SLOT_COUNT];

    /**
     * Item-based cost per slot (barter trades).
     */
    private final class_1799[] itemCosts = new class_1799[SLOT_COUNT];

    /**
     * A null owner means canAccess admits every player, even while the stall is locked.
     */
    @Nullable
    private UUID ownerUuid;
    private boolean locked = false;
    private String stallName = "Market Stall";

    /**
     * Tracks the villager tied to this stall. The predicate accepts only StallVillagerEntity
     * instances whose stall position equals this block's pos and for which method_5805 is true.
     */
    private final EntityLifecycleManager<StallVillagerEntity> villagerManager;

    // ─── Digital Chest Link State ─────────────────────────────────────────────
    @Nullable
    private class_1767 dcChannel    = null;
    private boolean  dcLinked     = false;
    private boolean  dcPrivate    = false;

    /**
     * Not saved, so it starts at 0 after a load and the first linked tick restocks at once. With
     * RESTOCK_INTERVAL at 100, a restock sets it to 100, the next 100 ticks count it down to 0,
     * and the tick after that restocks again, so attempts are 101 ticks apart.
     */
    private int      restockCooldown = 0;
    /**
     * Handed to MarketStallDCCompat.restockFromNetwork as its limit on each attempt.
     */
    private static final int RESTOCK_MAX      = 64;
    private static final int RESTOCK_INTERVAL = 100; // ticks between restock attempts

    /** Whether the Digital Chest mod is present. */
    private static boolean dcModLoaded = false;

    /**
     * itemCosts is filled with the empty stack before anything reads it, so getItemCost,
     * getActiveListingCount and the save loop never meet a null element. The villager predicate
     * captures this constructor's pos.
     */
    public MarketStallBlockEntity(class_2338 pos, class_2680 state) {
        super(MarketStallRegistry.MARKET_STALL_BLOCK_ENTITY, pos, state);
        Arrays.fill(itemCosts, class_1799.field_8037);
        this.villagerManager = new EntityLifecycleManager<>(
                StallVillagerEntity.class,
                3.0,
                v -> pos.equals(v.getStallPos()) && v.method_5805()
        );
    }

    public class_1277 getInventory() {
        return inventory;
    }

    /**
     * Out-of-range slots read as price 0 instead of throwing.
     */
    public long getPrice(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return 0;
        }
        return prices[slot];
    }

    /**
     * Out-of-range slots are ignored and negative prices are stored as 0, so setPrice(2, -5)
     * leaves prices[2] at 0.
     */
    public void setPrice(int slot, long price) {
        if (slot < 0 || slot >= SLOT_COUNT) {
            return;
        }
        prices[slot] = Math.max(0, price);
        method_5431();
    }

    public class_1799 getItemCost(int slot) {
        if (slot < 0 || slot >= SLOT_COUNT) return class_1799.field_8037;
        return itemCosts[slot];
    }

    /**
     * A null cost is stored as the empty stack, which keeps the array free of nulls for the
     * listing count and the save loop.
     */
    public void setItemCost(int slot, class_1799 cost) {
        if (slot < 0 || slot >= SLOT_COUNT) return;
        itemCosts[slot] = cost != null ? cost : class_1799.field_8037;
        method_5431();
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

    public boolean isLocked() {
        return locked;
    }

    /**
     * An unlocked stall, or one with no owner, admits anyone. Otherwise only the owner's UUID
     * matches, so a null playerUuid is refused once an owner is set.
     */
    public boolean canAccess(UUID playerUuid) {
        if (!locked) {
            return true;
        }
        if (ownerUuid == null) {
            return true;
        }
        return ownerUuid.equals(playerUuid);
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        method_5431();
    }

    public String getStallName() {
        return stallName;
    }

    public void setStallName(String name) {
        // A blank or null name falls back to "Market Stall", the same default method_11014 uses
        // when the key is missing.
        this.stallName = (name == null || name.isBlank()) ? "Market Stall" : name;
        method_5431();
        // Only on the server, and only when the manager holds an entity id other than -1, is the
        // live villager looked up by id and told to refresh its name. This shows the new name
        // without respawning the villager.
        if (this.field_11863 instanceof class_3218 serverLevel && villagerManager.getEntityId() != -1) {
            class_1297 entity = serverLevel.method_8469(villagerManager.getEntityId());
            if (entity instanceof StallVillagerEntity villager) {
                villager.refreshName();
            }
        }
    }

    public void serverTick() {
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        // The spawn callback is handed to the manager, which calls spawnVillager for this level
        // when it decides a villager is needed.
        villagerManager.tick(serverLevel, this.method_11016(), () -> spawnVillager(serverLevel));

        // Restock from the linked network every RESTOCK_INTERVAL ticks
        if (dcModLoaded && dcLinked && dcChannel != null) {
            // All three conditions must hold. Clearing the channel or the link flag stops
            // restocking at once, while the cooldown keeps whatever value it had reached.
            if (restockCooldown > 0) {
                restockCooldown--;
            } else {
                // The cooldown is reset before restocking, so a pass that moves nothing still
                // waits a full interval before the next try.
                restockCooldown = RESTOCK_INTERVAL;
                int moved = MarketStallDCCompat.restockFromNetwork(
                        serverLevel.method_8503(), inventory, prices,
                        dcChannel, dcPrivate, ownerUuid, RESTOCK_MAX);
                // The block entity is marked changed here only when the restock reports that items
                // moved.
                if (moved > 0) method_5431();
            }
        }
    }

    /**
     * Spawns the villager centred on the block above the stall, using +0.5 on x and z. It records
     * the stall pos on the villager before refreshName, sets two flags through method_5875 and
     * method_5684, and adds the villager to the level. It then registers the villager with the
     * manager so later ticks treat it as present.
     */
    private void spawnVillager(class_3218 level) {
        class_2338 above = this.field_11867.method_10084();
        StallVillagerEntity villager = new StallVillagerEntity(MarketStallRegistry.STALL_VILLAGER, level);
        villager.method_5814(above.method_10263() + 0.5, above.method_10264(), above.method_10260() + 0.5);
        villager.setStallPos(this.field_11867);
        villager.refreshName();
        villager.method_5875(true);
        villager.method_5684(true);
        level.method_8649(villager);
        villagerManager.setEntity(villager);
        method_5431();
    }

    /**
     * Server-only. Asks the manager to remove every villager it matches for this pos, with a
     * per-entity callback that does nothing.
     */
    public void removeVillager() {
        if (!(this.field_11863 instanceof class_3218 serverLevel)) {
            return;
        }
        villagerManager.removeAll(serverLevel, this.method_11016(), villager -> { });
        method_5431();
    }

    /**
     * Drops the stored stacks at the block position and then clears the inventory, so a second
     * call has nothing left to drop.
     */
    public void dropInventory() {
        if (this.field_11863 == null) {
            return;
        }
        class_1264.method_5451(this.field_11863, this.field_11867, inventory);
        inventory.method_5448();
    }

    /**
     * A slot counts only when it holds stock and has either a positive price or a non-empty item
     * cost. For example, stock with price 0 and no cost does not count.
     */
    public int getActiveListingCount() {
        int count = 0;
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!inventory.method_5438(i).method_7960() && (prices[i] > 0 || !itemCosts[i].method_7960())) {
                count++;
            }
        }
        return count;
    }

    /** True when the Digital Chest mod is loaded. */
    public static boolean isDigitalChestAvailable() { return dcModLoaded; }
    /**
     * The flag is static, so one call applies to every stall. While it is false, serverTick skips
     * restocking even for linked stalls, and the config GUI shows filler at slot 29.
     */
    public static void setDigitalChestModLoaded(boolean loaded) { dcModLoaded = loaded; }

    // ─── DC Link accessors ────────────────────────────────────────────────────
    @Nullable public class_1767 getDcChannel()  { return dcChannel; }
    /**
     * Setting a null channel also drops the link flag, so setDcChannel never leaves a stall linked
     * without a channel. A non-null colour leaves the link flag as it was.
     */
    public void setDcChannel(@Nullable class_1767 color) {
        dcChannel = color;
        if (color == null) dcLinked = false;
        method_5431();
    }
    public boolean isDcLinked() { return dcLinked; }
    /**
     * Returns the new state so the caller can report it.
     */
    public boolean toggleDcLinked() {
        dcLinked = !dcLinked;
        method_5431();
        return dcLinked;
    }
    public boolean isDcPrivate() { return dcPrivate; }
    public boolean toggleDcPrivate() {
        dcPrivate = !dcPrivate;
        method_5431();
        return dcPrivate;
    }
    /** Clears all link state. */
    public void clearDcChannel() {
        this.dcChannel = null;
        this.dcLinked  = false;
        this.dcPrivate = false;
        method_5431();
    }

    /**
     * A price is written for every slot, but stacks and item costs are written only when
     * non-empty, so a key missing on load stands for an empty slot. The channel is written as its
     * numeric id only when one is set.
     */
    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        OwnedBlockEntity.saveOwner(output, ownerUuid);
        output.method_71469("StallName", stallName);
        output.method_71472("Locked", locked);
        for (int i = 0; i < SLOT_COUNT; i++) {
            output.method_71466("Price" + i, prices[i]);
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            class_1799 stack = inventory.method_5438(i);
            if (!stack.method_7960()) {
                output.method_71468("Item" + i, class_1799.field_24671, stack);
            }
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            if (!itemCosts[i].method_7960()) {
                output.method_71468("ItemCost" + i, class_1799.field_24671, itemCosts[i]);
            }
        }
        villagerManager.saveAdditional(output, "VillagerUUID");
        if (dcChannel != null) output.method_71465("DcChannel", dcChannel.method_7789());
        output.method_71472("DcLinked",  dcLinked);
        output.method_71472("DcPrivate", dcPrivate);
    }

    /**
     * Reads back the keys that method_11007 writes, defaulting missing prices to 0. Each item cost
     * is reset to empty before its optional read, so a cost with no saved key ends up empty.
     */
    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        this.ownerUuid = OwnedBlockEntity.loadOwner(input);
        this.stallName = input.method_71428("StallName", "Market Stall");
        this.locked    = input.method_71433("Locked", false);
        for (int i = 0; i < SLOT_COUNT; i++) {
            prices[i] = input.method_71425("Price" + i, 0L);
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            final int slot = i;
            input.method_71426("Item" + slot, class_1799.field_24671).ifPresent(stack -> inventory.method_5447(slot, stack));
        }
        for (int i = 0; i < SLOT_COUNT; i++) {
            final int slot = i;
            itemCosts[slot] = class_1799.field_8037;
            input.method_71426("ItemCost" + slot, class_1799.field_24671).ifPresent(stack -> itemCosts[slot] = stack);
        }
        villagerManager.loadAdditional(input, "VillagerUUID");
        // A missing channel reads as -1 and becomes null. The link flag is restored only when a
        // channel exists, which keeps the rule setDcChannel enforces.
        int channelId = input.method_71424("DcChannel", -1);
        dcChannel = channelId >= 0 ? class_1767.method_7791(channelId) : null;
        dcLinked  = dcChannel != null && input.method_71433("DcLinked", false);
        dcPrivate = input.method_71433("DcPrivate", false);
    }
}
