/*
 * Holds per-table state for the roulette core: a persistent table id, the owner, betting limits
 * and currency, the reward mode, and an in-memory display. Each config setter rebuilds the
 * BettingConfig or mode, cancels the table's sessions through the session manager with a reason,
 * and marks the entity dirty, so sessions started under old settings do not carry on. serverTick
 * advances the session manager and then the display. spawnDisplay and destroyDisplay control the
 * display's lifetime, and removal destroys it and cancels sessions. Saving and loading cover every
 * field except the display, with fallbacks for missing or malformed values.
 */
package com.wallet.roulette;

import com.wallet.WalletMod;
import com.wallet.common.BettingConfig;
import com.wallet.common.CasinoConfigurable;
import com.wallet.common.CasinoRewardMode;
import com.wallet.common.OwnedBlockEntity;

import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public class RouletteTableBlockEntity extends class_2586 implements CasinoConfigurable {

    /**
     * Id kept across saves; a new one is generated only when it is null, missing or unreadable.
     */
    private UUID tableId = UUID.randomUUID();

    @Nullable
    private UUID ownerUuid;

    /**
     * Never saved, so after a reload it stays null until spawnDisplay is called again.
     */
    @Nullable
    private transient RouletteDisplay display;

    private BettingConfig bettingConfig = new BettingConfig(100, 10_000, "coins");
    private CasinoRewardMode rewardMode = CasinoRewardMode.CURRENCY;

    public RouletteTableBlockEntity(class_2338 pos, class_2680 state) {
        super(RouletteRegistry.TABLE_BLOCK_ENTITY, pos, state);
    }

    public UUID getTableId() {
        // Replaces a null id lazily and marks the entity dirty so the new id gets persisted.
        if (tableId == null) {
            tableId = UUID.randomUUID();
            method_5431();
        }
        return tableId;
    }

    @Override
    @Nullable
    public UUID getOwnerUuid() { return ownerUuid; }

    @Override
    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
        method_5431();
    }

    @Override public long getMinBet() { return bettingConfig.minBet(); }
    @Override
    public void setMinBet(long minBet) {
        // Min is clamped to at least 1, and max is raised to match when needed: setMinBet(500)
        // with max 300 gives 500..500, and setMinBet(0) gives min 1.
        long min = Math.max(1L, minBet);
        this.bettingConfig = new BettingConfig(min, Math.max(min, bettingConfig.maxBet()), bettingConfig.currencyId());
        invalidateSessions("Roulette limits changed.");
        method_5431();
    }

    @Override public long getMaxBet() { return bettingConfig.maxBet(); }
    @Override
    public void setMaxBet(long maxBet) {
        // Max never drops below the current min: setMaxBet(50) with min 100 stores 100.
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), Math.max(bettingConfig.minBet(), maxBet), bettingConfig.currencyId());
        invalidateSessions("Roulette limits changed.");
        method_5431();
    }

    @Override public String getCurrencyId() { return bettingConfig.currencyId(); }
    @Override
    public void setCurrencyId(String currencyId) {
        // The currency id is stored as given, with no check here.
        this.bettingConfig = new BettingConfig(bettingConfig.minBet(), bettingConfig.maxBet(), currencyId);
        invalidateSessions("Roulette currency changed.");
        method_5431();
    }
    public CasinoRewardMode getRewardMode() { return rewardMode; }
    public void cycleRewardMode() {
        rewardMode = rewardMode.next();
        invalidateSessions("Roulette reward mode changed.");
        method_5431();
    }
    @Override public String getConfigDisplayName() { return "Roulette Table"; }

    public void serverTick() {
        // Sessions tick before the display, once per server tick.
        WalletMod.getRouletteSessionManager().tick(this);
        // The display ticks only once spawned and only in a server level.
        if (display != null && field_11863 instanceof class_3218 serverLevel) {
            display.tick(serverLevel);
        }
    }

    public void spawnDisplay(RouletteEngine engine) {
        // Any earlier display is destroyed first, so at most one exists per table.
        destroyDisplay();
        if (!(field_11863 instanceof class_3218 serverLevel)) return;
        class_2350 facing = method_11010().method_11654(RouletteTableBlock.FACING);
        // The display is anchored at the wheel shell, slot 0 of the table.
        class_2338 wheelPos = RouletteTableGeometry.wheelShellPos(field_11867, facing);
        display = new RouletteDisplay(engine, wheelPos, facing);
        display.spawn(serverLevel);
    }

    public void destroyDisplay() {
        if (display != null) {
            display.destroy();
            display = null;
        }
    }

    public boolean hasDisplay() { return display != null; }

    public class_238 getRenderBoundingBox() {
        return RouletteTableGeometry.worldVisualBounds(field_11867);
    }

    private void invalidateSessions(String reason) {
        WalletMod.getRouletteSessionManager().cancelTable(this, reason);
    }

    @Override
    public void method_11012() {
        // Display and sessions are cleared before the superclass marks the entity removed.
        destroyDisplay();
        invalidateSessions("Roulette table removed.");
        super.method_11012();
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        OwnedBlockEntity.saveOwner(output, ownerUuid);
        // getTableId is used instead of the field so a null id is filled in before writing.
        output.method_71469("TableId", getTableId().toString());
        BettingConfig.save(output, bettingConfig);
        output.method_71469("RewardMode", rewardMode.name());
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        ownerUuid = OwnedBlockEntity.loadOwner(input);
        // A missing key reads as an empty string; like a malformed value, it yields a new random
        // id.
        String table = input.method_71428("TableId", "");
        if (!table.isEmpty()) {
            try { tableId = UUID.fromString(table); } catch (IllegalArgumentException ignored) { tableId = UUID.randomUUID(); }
        } else {
            tableId = UUID.randomUUID();
        }
        // Fallbacks 100, 10,000 and "coins" match the field initialisers.
        bettingConfig = BettingConfig.load(input, 100, 10_000, "coins");
        // An unknown reward mode name falls back to CURRENCY instead of failing the load.
        try { rewardMode = CasinoRewardMode.valueOf(input.method_71428("RewardMode", CasinoRewardMode.CURRENCY.name())); }
        catch (IllegalArgumentException ignored) { rewardMode = CasinoRewardMode.CURRENCY; }
    }
}
