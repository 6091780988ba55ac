/*
 * Implements the core segment of the three-block roulette table. It owns the block entity, faces
 * opposite the placing player, and on placement asks RouletteMultiblock to build the rest of the
 * table. If that fails it removes itself, refunds the item and warns the player. Clicks go
 * straight to RouletteWorldInteractionService with slot 1, the same path shells reach through
 * interactWithTable. Removal disassembles the structure unless callbacks are suppressed, and only
 * the server gets a ticker, which drives RouletteTableBlockEntity.serverTick.
 */
package com.wallet.roulette;

import com.wallet.roulette.resource.RouletteResourceSetup;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class RouletteTableBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {

    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 14, 16);

    public RouletteTableBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Facing is the opposite of the placer's horizontal facing, so a player looking north
        // places a table facing south. The stand spot in RouletteTableGeometry then lies back
        // toward that player.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return RouletteResourceSetup.getTableBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        // The break event reuses the same mapped look as the block itself.
        return RouletteResourceSetup.getTableBlockState(state);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        if (level.method_8608()) return class_1269.field_5812;
        // Slot 1 is the core's own position along the table's local Z axis.
        return interactWithTable(level, pos, player, hit, 1);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level.method_8608()) return class_1269.field_5812;
        return interactWithTable(level, pos, player, hit, 1);
    }

    /**
     * Shared entry point for the core and its shells. corePos must already be the core, localZ
     * says which segment was clicked, and hit may be null.
     */
    static class_1269 interactWithTable(class_1937 level, class_2338 corePos, class_1657 player, @Nullable class_3965 hit, int localZ) {
        return RouletteWorldInteractionService.interact(level, corePos, player, hit, localZ);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Assembly, refund and ownership run only on the server.
        if (level.method_8608()) return;

        class_2350 facing = state.method_11654(FACING);
        // On failure the core just placed is removed again through removeCenterSilently, and
        // nothing else of the structure is kept.
        if (!RouletteMultiblock.tryAssemble(level, pos, facing)) {
            RouletteMultiblock.removeCenterSilently(level, pos);
            // Refund goes only to server players outside creative mode; if the inventory cannot
            // take the item, it is dropped at the player instead.
            if (placer instanceof class_3222 sp && !sp.method_31549().field_7477) {
                class_1799 item = new class_1799(RouletteRegistry.TABLE_ITEM);
                if (!sp.method_31548().method_7394(item)) {
                    sp.method_7328(item, false);
                }
            }
            // The warning goes to any server player placer, creative or not.
            if (placer instanceof class_3222 sp) {
                sp.method_64398(class_2561.method_43470("Need a clear 1\u00d73 area to place the Roulette Table.")
                        .method_27694(style -> style.method_36139(0xFFFF55)));
            }
            return;
        }

        // Only a server player becomes owner; a table placed by anything else keeps a null owner.
        if (placer instanceof class_3222 sp) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof RouletteTableBlockEntity table) {
                table.setOwner(sp.method_5667());
            }
        }
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean movedByPiston) {
        if (!RouletteMultiblock.isStructureCallbacksSuppressed()) {
            // The core passes its own state and false, whereas shells pass the core's state read
            // from the world and true.
            RouletteMultiblock.disassemble(level, pos, state, null, false);
        }
        super.method_66388(state, level, pos, movedByPiston);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new RouletteTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T>
            method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // The client gets no ticker, so serverTick never runs there.
        if (level.method_8608()) return null;
        return (l, p, s, be) -> {
            // The type check ignores any other block entity found at this position.
            if (be instanceof RouletteTableBlockEntity table) table.serverTick();
        };
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }
}
