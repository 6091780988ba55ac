/*
 * An entity that owns one PokerGame and links it to a poker table block by position and id. On
 * each tick where method_8608 is false, it copies the table block entity's config, creates the
 * visuals if needed, then ticks the game before the visuals. Player interaction is routed to
 * PokerWorldInteractionService. The table link, config and game state go into the entity's saved
 * data and are read back in the same order. Through Polymer, clients see a vanilla entity type in
 * its place.
 */
package com.wallet.poker;

import com.wallet.WalletMod;
import com.wallet.api.Currency;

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
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2945;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class PokerDealerEntity extends class_1314 implements PolymerEntity {
    private class_2338 tablePos;
    private UUID tableId;
    private PokerTableConfig config = PokerTableConfig.defaults();
    /**
     * Created in the constructor with this entity as owner, so it exists before any tick or load.
     */
    private final PokerGame game;
    /**
     * Null until the first qualifying tick and again after removal. The game receives it through
     * setVisuals.
     */
    private PokerTableVisuals visuals;

    public PokerDealerEntity(class_1299<? extends PokerDealerEntity> type, class_1937 level) {
        super(type, level);
        this.method_5875(true);
        this.method_5684(true);
        this.method_5971();
        this.game = new PokerGame(this);
        this.method_5665(class_2561.method_43470("\u2666 Poker Dealer"));
        this.method_5880(true);
    }

    @Override
    public class_1299<?> getPolymerEntityType(PacketContext context) {
        // Polymer sends this vanilla type to clients in place of the custom entity.
        return class_1299.field_6077;
    }

    @Override
    public void modifyRawTrackedData(List<class_2945.class_7834<?>> data, class_3222 player, boolean initial) {
    }

    @Override
    protected void method_5959() {
        this.field_6201.method_6277(0, new class_1361(this, class_1657.class, 8.0F));
    }

    @Override
    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        }
        // Delegates only when method_8608 is false and the player is a class_3222; both branches
        // return the same result.
        if (!this.method_73183().method_8608() && player instanceof class_3222 sp) {
            PokerWorldInteractionService.interactDealer(this, sp);
            return class_1269.field_5812;
        }
        return class_1269.field_5812;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (!this.method_73183().method_8608()) {
            // Runs before the game ticks so the game sees the table's current config. While a
            // table block entity sits at tablePos, any value set through setConfig is overwritten
            // here.
            syncConfigFromTable();
            // Visuals are built on a tick rather than in the constructor, and are rebuilt if a
            // tick follows removal.
            if (this.visuals == null) {
                this.visuals = new PokerTableVisuals(this);
                this.game.setVisuals(this.visuals);
            }
            this.game.tick();
            this.visuals.tick();
        }
    }

    @Override
    public void method_5650(class_1297.class_5529 reason) {
        if (this.visuals != null) {
            // Clears the visuals and drops the reference before the superclass removal runs.
            this.visuals.clearAll();
            this.visuals = null;
        }
        super.method_5650(reason);
    }

    public PokerGame getGame() {
        return game;
    }

    public class_2338 getTablePos() {
        return tablePos;
    }

    public void setTablePos(class_2338 tablePos) {
        this.tablePos = tablePos;
    }

    public UUID getTableId() {
        return tableId;
    }

    public void setTableId(UUID tableId) {
        this.tableId = tableId;
    }

    public PokerTableConfig getConfig() {
        return config;
    }

    public void setConfig(PokerTableConfig config) {
        this.config = config;
    }

    public class_2350 getTableFacing() {
        // Falls back to field_11035 when there is no table position or level, or when the block
        // there is no longer the table block.
        if (tablePos != null && this.method_73183() != null) {
            class_2680 state = this.method_73183().method_8320(tablePos);
            if (state.method_27852(PokerRegistry.TABLE_BLOCK)) {
                return state.method_11654(PokerTableBlock.FACING);
            }
        }
        return class_2350.field_11035;
    }

    @Nullable
    public Currency getCurrency() {
        // Any exception from the wallet service yields null, so callers formatting amounts must
        // accept a null currency.
        try {
            return WalletMod.getService().getCurrency(config.currencyId());
        } catch (Exception ignored) {
            return null;
        }
    }

    private void syncConfigFromTable() {
        if (tablePos == null || this.method_73183() == null) {
            return;
        }
        if (this.method_73183().method_8321(tablePos) instanceof PokerTableBlockEntity table) {
            this.config = table.getConfig();
            // The table id is adopted only once; an id that is already set is kept even if the
            // table reports a different one.
            if (this.tableId == null) {
                this.tableId = table.getTableId();
            }
        }
    }

    @Override
    public void method_5652(class_11372 output) {
        super.method_5652(output);
        // Coordinates are written only when the entity is linked to a table. On load, a missing
        // TableX leaves tablePos unset.
        if (tablePos != null) {
            output.method_71465("TableX", tablePos.method_10263());
            output.method_71465("TableY", tablePos.method_10264());
            output.method_71465("TableZ", tablePos.method_10260());
        }
        if (tableId != null) {
            output.method_71469("TableId", tableId.toString());
        }
        // The config is saved with the entity too, so it is available before the first sync from
        // the table.
        PokerTableConfig.save(output, config);
        game.saveAdditional(output);
    }

    @Override
    public void method_5749(class_11368 input) {
        super.method_5749(input);
        // Integer.MIN_VALUE marks a missing TableX; TableY and TableZ default to 0 if absent.
        int x = input.method_71424("TableX", Integer.MIN_VALUE);
        if (x != Integer.MIN_VALUE) {
            tablePos = new class_2338(x, input.method_71424("TableY", 0), input.method_71424("TableZ", 0));
        }
        String storedTableId = input.method_71428("TableId", "");
        // An empty id leaves tableId unchanged; a malformed id clears it to null.
        if (!storedTableId.isEmpty()) {
            try {
                tableId = UUID.fromString(storedTableId);
            } catch (IllegalArgumentException ignored) {
                tableId = null;
            }
        }
        // The config is loaded before the game state, matching the save order.
        config = PokerTableConfig.load(input);
        game.loadAdditional(input);
    }
}
