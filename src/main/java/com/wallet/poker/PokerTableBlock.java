/*
 * Defines the directional center block of the poker table multiblock and ties its lifecycle to
 * PokerTableMultiblock and the dealer. Placement builds the surrounding structure, or removes
 * itself and refunds the item when there is no room. Breaking, structure removal and explosions
 * tear down the dealer or the structure. On the server, a ticker drives
 * PokerTableBlockEntity.serverTick, and interactions with or without an item are forwarded to
 * PokerWorldInteractionService. The states Polymer exposes come from PokerResourceSetup, and both
 * shape overrides return one fixed TABLE_SHAPE.
 */
package com.wallet.poker;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

public class PokerTableBlock extends net.minecraft.class_2248 implements PolymerTexturedBlock, net.minecraft.class_2343 {
    /**
     * This is the only state property. The default state sets it to field_11035, and it feeds
     * hotspot resolution, structure assembly and dealer placement.
     */
    public static final net.minecraft.class_2754<net.minecraft.class_2350> FACING = net.minecraft.class_2741.field_12481;

    public PokerTableBlock(net.minecraft.class_4970.class_2251 properties) {
        super(properties);
        method_9590(((net.minecraft.class_2680)this.field_10647.method_11664()).method_11657(FACING, net.minecraft.class_2350.field_11035));
    }

    protected void method_9515(net.minecraft.class_2689.class_2690<net.minecraft.class_2248, net.minecraft.class_2680> builder) {
        builder.method_11667(new net.minecraft.class_2769[]{FACING});
    }

    /**
     * Placement stores method_10153 applied to the context's method_8042 direction, not that
     * direction itself.
     */
    public net.minecraft.class_2680 method_9605(net.minecraft.class_1750 ctx) {
        return ((net.minecraft.class_2680)this.method_9564()).method_11657(FACING, ctx.method_8042().method_10153());
    }

    /**
     * Both Polymer hooks delegate to the same PokerResourceSetup mapping, so they agree for every
     * FACING.
     */
    public net.minecraft.class_2680 getPolymerBlockState(net.minecraft.class_2680 state, PacketContext context) {
        return PokerResourceSetup.getTableBlockState(state);
    }

    public net.minecraft.class_2680 getPolymerBreakEventBlockState(net.minecraft.class_2680 state, PacketContext context) {
        return PokerResourceSetup.getTableBlockState(state);
    }

    /**
     * Both interaction overrides return early when level.method_8608() is true and otherwise share
     * interactWithTable, so the held stack never changes how the table reacts.
     */
    protected net.minecraft.class_1269 method_55765(net.minecraft.class_1799 stack, net.minecraft.class_2680 state, net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1657 player, net.minecraft.class_1268 hand, net.minecraft.class_3965 hit) {
        if (level.method_8608()) {
            return net.minecraft.class_1269.field_5812;
        }
        return interactWithTable(level, pos, player, hit);
    }

    protected net.minecraft.class_1269 method_55766(net.minecraft.class_2680 state, net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1657 player, net.minecraft.class_3965 hit) {
        if (level.method_8608()) {
            return net.minecraft.class_1269.field_5812;
        }
        return interactWithTable(level, pos, player, hit);
    }

    /**
     * Public and static, so any caller holding a level and a position reaches the same service
     * path the block callbacks use.
     */
    public static net.minecraft.class_1269 interactWithTable(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_1657 player, net.minecraft.class_3965 hit) {
        return PokerWorldInteractionService.interactTable(level, pos, player, hit);
    }

    /**
     * Searches the area around tablePos grown by 5.0 and returns the first dealer whose stored
     * table position equals tablePos. Dealers of other tables inside that area are skipped, and
     * null means none matched.
     */
    static @Nullable PokerDealerEntity findDealer(net.minecraft.class_1937 level, net.minecraft.class_2338 tablePos) {
        List<PokerDealerEntity> candidates = level.method_18467(PokerDealerEntity.class, new net.minecraft.class_238(tablePos).method_1014(5.0D));
        for (PokerDealerEntity dealer : candidates) {
            if (tablePos.equals(dealer.getTablePos())) {
                return dealer;
            }
        }
        return null;
    }

    @Override
    public void method_9567(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_2680 state, @Nullable net.minecraft.class_1309 placer, net.minecraft.class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        if (level.method_8608()) {
            return;
        }
        // When tryAssemble fails, the center block just placed is removed and the placer is told
        // why. The return below keeps an owner from being recorded for a table that no longer
        // exists.
        if (!PokerTableMultiblock.tryAssemble(level, pos, state.method_11654(FACING))) {
            PokerTableMultiblock.removeCenterSilently(level, pos);
            // Give the table item back to non-creative players when there is no room for the structure
            if (placer instanceof net.minecraft.class_3222 player && !player.method_31549().field_7477) {
                net.minecraft.class_1799 refund = new net.minecraft.class_1799(PokerRegistry.TABLE_ITEM);
                // If the inventory cannot take the refund, the stack is passed to
                // player.method_7328 instead.
                if (!player.method_31548().method_7394(refund)) {
                    player.method_7328(refund, false);
                }
            }
            // The message goes to every server-player placer, creative or not, while only
            // non-creative ones got the refund above.
            if (placer instanceof net.minecraft.class_3222 player) {
                player.method_64398(net.minecraft.class_2561.method_43470("Need a clear 5x3 area to place the Poker Table.").method_27694(s -> s.method_36139(0xFFFF55)));
            }
            return;
        }
        // An owner is recorded only after a successful assembly placed by a server player; any
        // other placer leaves ownerUuid null.
        if (placer instanceof net.minecraft.class_3222 player
            && level.method_8321(pos) instanceof PokerTableBlockEntity table) {
            table.setOwner(player.method_5667());
        }
    }

    @Override
    public net.minecraft.class_2680 method_9576(net.minecraft.class_1937 level, net.minecraft.class_2338 pos, net.minecraft.class_2680 state, net.minecraft.class_1657 player) {
        // Dealer cleanup runs only on the server and happens before super handles the break.
        if (!level.method_8608()) {
            PokerTableMultiblock.cleanupDealer(level, pos);
        }
        return super.method_9576(level, pos, state, player);
    }

    @Override
    protected void method_66388(net.minecraft.class_2680 state, net.minecraft.class_3218 level, net.minecraft.class_2338 pos, boolean moved) {
        // While PokerTableMultiblock reports callbacks suppressed, removing the center leaves the
        // rest of the structure alone. Otherwise the parts around pos are disassembled using this
        // state's FACING.
        if (!PokerTableMultiblock.isStructureCallbacksSuppressed()) {
            PokerTableMultiblock.disassemble(level, pos, state.method_11654(FACING), null, false);
        }
        super.method_66388(state, level, pos, moved);
    }

    @Override
    protected void method_55124(net.minecraft.class_2680 state, net.minecraft.class_3218 level, net.minecraft.class_2338 pos, net.minecraft.class_1927 explosion, java.util.function.BiConsumer<net.minecraft.class_1799, net.minecraft.class_2338> dropper) {
        // Explosion loss also cleans up the dealer, matching the break path in method_9576.
        PokerTableMultiblock.cleanupDealer(level, pos);
        super.method_55124(state, level, pos, explosion, dropper);
    }

    public @Nullable net.minecraft.class_2586 method_10123(net.minecraft.class_2338 pos, net.minecraft.class_2680 state) {
        return new PokerTableBlockEntity(pos, state);
    }

    public <T extends net.minecraft.class_2586> @Nullable net.minecraft.class_5558<T> method_31645(net.minecraft.class_1937 level, net.minecraft.class_2680 state, net.minecraft.class_2591<T> type) {
        // There is no ticker on the client. On the server, each tick of a PokerTableBlockEntity
        // calls serverTick, which keeps the dealer present.
        if (level.method_8608()) {
            return null;
        }
        return (lvl, pos, st, be) -> {
            if (be instanceof PokerTableBlockEntity table) {
                table.serverTick();
            }
        };
    }

    protected net.minecraft.class_265 method_9530(net.minecraft.class_2680 state, net.minecraft.class_1922 level, net.minecraft.class_2338 pos, net.minecraft.class_3726 ctx) {
        // The shape ignores state and context, so every FACING shares one TABLE_SHAPE.
        return PokerTableMultiblock.TABLE_SHAPE;
    }

    protected net.minecraft.class_265 method_9549(net.minecraft.class_2680 state, net.minecraft.class_1922 level, net.minecraft.class_2338 pos, net.minecraft.class_3726 ctx) {
        return PokerTableMultiblock.TABLE_SHAPE;
    }
}
