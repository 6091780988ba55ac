/*
 * Stores a cash clerk's owner, trading mode and currency id, and keeps a single
 * CashClerkVillagerEntity tied to its position through an EntityLifecycleManager. Currency
 * questions go to WalletMod.getService(), and every such call catches exceptions. When the service
 * is not ready it falls back to the stored id, "coins", an empty list or null. The mode and
 * currency setters store the value, call method_5431 and then refresh the villager, which may
 * spawn one. serverTick hands spawnVillager to the manager as its spawn action.
 */
package com.wallet.cash;

import com.wallet.WalletMod;
import com.wallet.api.Currency;
import com.wallet.common.EntityLifecycleManager;
import com.wallet.common.OwnedBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_11368;
import net.minecraft.class_11372;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

public class CashClerkBlockEntity extends class_2586 implements OwnedBlockEntity {
    @Nullable
    private UUID ownerUuid;
    private CashClerkMode mode = CashClerkMode.CURRENCY;
    /**
     * Evaluated on each construction, so the default follows whatever primary currency the service
     * reports at that moment.
     */
    private String currencyId = defaultCurrencyId();
    private final EntityLifecycleManager<CashClerkVillagerEntity> villagerManager;

    public CashClerkBlockEntity(class_2338 pos, class_2680 state) {
        super(CashClerkRegistry.CASH_CLERK_BLOCK_ENTITY, pos, state);
        // The predicate only accepts villagers whose clerk position equals this entity's position
        // and that pass method_5805, so villagers of other clerks are never adopted.
        this.villagerManager = new EntityLifecycleManager<>(
            CashClerkVillagerEntity.class,
            3.0D,
            villager -> pos.equals(villager.getClerkPos()) && villager.method_5805()
        );
    }

    public void serverTick() {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            this.villagerManager.tick(serverLevel, this.method_11016(), () -> this.spawnVillager(serverLevel));
        }
    }


    /**
     * Resolution order: first the tracked entity id (-1 means none), then a matching villager
     * found nearby, which is adopted and refreshed, then a fresh spawn. Returns null if the lookup
     * after spawning yields no CashClerkVillagerEntity.
     */
    @Nullable
    public CashClerkVillagerEntity ensureVillager(class_3218 level) {
        if (this.villagerManager.getEntityId() != -1) {
            class_1297 entity = level.method_8469(this.villagerManager.getEntityId());
            if (entity instanceof CashClerkVillagerEntity villager && villager.method_5805()) {
                return villager;
            }
        }

        CashClerkVillagerEntity nearby = this.villagerManager.findNearby(level, this.method_11016());
        if (nearby != null) {
            this.villagerManager.setEntity(nearby);
            nearby.refreshFromClerk();
            return nearby;
        }

        this.spawnVillager(level);
        class_1297 entity = level.method_8469(this.villagerManager.getEntityId());
        return entity instanceof CashClerkVillagerEntity villager ? villager : null;
    }

    public void removeVillager() {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            this.villagerManager.removeAll(serverLevel, this.method_11016(), ignored -> { });
        }
    }

    public CashClerkMode getMode() {
        return this.mode;
    }

    public void setMode(CashClerkMode mode) {
        // A null mode falls back to CURRENCY, so mode is never null for usesWallet() or name()
        // later.
        this.mode = mode == null ? CashClerkMode.CURRENCY : mode;
        this.method_5431();
        this.refreshVillager();
    }

    public String getCurrencyId() {
        return this.currencyId;
    }

    public void setCurrencyId(String currencyId) {
        // A null or blank id is replaced by the current default.
        this.currencyId = currencyId == null || currencyId.isBlank() ? defaultCurrencyId() : currencyId;
        this.method_5431();
        this.refreshVillager();
    }

    /**
     * Returns the stored id if the service is not initialised or throws. Otherwise it returns the
     * matching currency's own id, or else the primary currency's id. For example, a stored "gems"
     * that the service does not know, with primary "coins", resolves to "coins".
     */
    public String resolvedCurrencyId() {
        try {
            if (!WalletMod.getService().isInitialised()) {
                return this.currencyId;
            }
            Currency currency = WalletMod.getService().getCurrency(this.currencyId);
            if (currency != null) {
                return currency.currencyId();
            }
            Currency primary = WalletMod.getService().getPrimaryCurrency();
            if (primary != null) {
                return primary.currencyId();
            }
        } catch (Exception ignored) {
        }
        return this.currencyId;
    }

    @Nullable
    public Currency resolvedCurrency() {
        // Item modes have no wallet currency, so they always yield null here.
        if (!this.mode.usesWallet()) {
            return null;
        }
        try {
            return WalletMod.getService().getCurrency(resolvedCurrencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    public String merchantTitle() {
        return CashClerkPresentation.merchantTitle(this.mode, resolvedCurrency(), resolvedCurrencyId());
    }

    public List<Currency> availableCurrencies() {
        try {
            if (WalletMod.getService().isInitialised()) {
                return WalletMod.getService().listCurrencies();
            }
        } catch (Exception ignored) {
        }
        return List.of();
    }

    /**
     * The search starts at the resolved id's index, or 0 if it is absent, and steps with floorMod
     * so it wraps both ways. For example, with 3 currencies, reverse from index 0 gives
     * floorMod(-1, 3) = 2.
     */
    public void cycleCurrency(boolean reverse) {
        List<Currency> currencies = availableCurrencies();
        if (currencies.isEmpty()) {
            return;
        }
        int current = 0;
        String resolvedId = resolvedCurrencyId();
        for (int i = 0; i < currencies.size(); i++) {
            if (currencies.get(i).currencyId().equals(resolvedId)) {
                current = i;
                break;
            }
        }
        current = reverse
            ? Math.floorMod(current - 1, currencies.size())
            : Math.floorMod(current + 1, currencies.size());
        // This goes through the setter, so the change is saved and the villager refreshed.
        this.setCurrencyId(currencies.get(current).currencyId());
    }

    @Override
    @Nullable
    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    @Override
    public void setOwner(UUID uuid) {
        this.ownerUuid = uuid;
        this.method_5431();
    }

    @Override
    protected void method_11007(class_11372 output) {
        super.method_11007(output);
        OwnedBlockEntity.saveOwner(output, this.ownerUuid);
        output.method_71469("Mode", this.mode.name());
        output.method_71469("CurrencyId", this.currencyId);
        this.villagerManager.saveAdditional(output, "ClerkVillagerUuid");
    }

    @Override
    protected void method_11014(class_11368 input) {
        super.method_11014(input);
        this.ownerUuid = OwnedBlockEntity.loadOwner(input);
        // A missing "Mode" reads as the CURRENCY name, so fromName always gets a value.
        this.mode = CashClerkMode.fromName(input.method_71428("Mode", CashClerkMode.CURRENCY.name()));
        this.currencyId = input.method_71428("CurrencyId", defaultCurrencyId());
        // A blank stored id is replaced, matching what setCurrencyId allows.
        if (this.currencyId.isBlank()) {
            this.currencyId = defaultCurrencyId();
        }
        this.villagerManager.loadAdditional(input, "ClerkVillagerUuid");
    }

    /**
     * The clerk position is set before placement and refresh, since the manager's predicate and
     * refreshFromClerk rely on it. The villager is added to the level before the manager records
     * it, and method_5431 then marks the new reference.
     */
    private void spawnVillager(class_3218 level) {
        CashClerkVillagerEntity villager = new CashClerkVillagerEntity(CashClerkRegistry.CASH_CLERK_VILLAGER, level);
        villager.setClerkPos(this.field_11867);
        // Offsets of 0.5, 1.0 and 0.5 are added to the block coordinates.
        villager.method_5814(
            this.field_11867.method_10263() + 0.5D,
            this.field_11867.method_10264() + 1.0D,
            this.field_11867.method_10260() + 0.5D
        );
        this.alignVillager(villager);
        villager.refreshFromClerk();
        level.method_8649(villager);
        this.villagerManager.setEntity(villager);
        this.method_5431();
    }

    private void refreshVillager() {
        if (this.field_11863 instanceof class_3218 serverLevel) {
            // May spawn a villager if none is found, so changing a setting also restores a missing
            // villager.
            CashClerkVillagerEntity villager = this.ensureVillager(serverLevel);
            if (villager != null) {
                this.alignVillager(villager);
                villager.refreshFromClerk();
            }
        }
    }

    private void alignVillager(CashClerkVillagerEntity villager) {
        class_2680 state = this.method_11010();
        // If the state lacks FACING, class_2350.field_11035 is used instead.
        class_2350 facing = state.method_28498(CashClerkBlock.FACING)
            ? state.method_11654(CashClerkBlock.FACING)
            : class_2350.field_11035;
        villager.alignToClerk(facing.method_10144());
    }

    private static String defaultCurrencyId() {
        try {
            Currency primary = WalletMod.getService().getPrimaryCurrency();
            if (primary == null) {
                return "coins";
            }
            return primary.currencyId();
        } catch (Exception ignored) {
            return "coins";
        }
    }
}
