/*
 * Defines the blackjack table block, which stores a FACING property and gives
 * BlackjackResourceSetup the job of mapping each state for clients. When level.method_8608() is
 * false, both use paths go through interactWithTable to BlackjackWorldInteractionService. On
 * placement, BlackjackTableMultiblock.tryAssemble tries to build the structure around the placed
 * center. If that fails, the center is removed, the table item may be returned and a message is
 * sent; if it succeeds, the placer's method_5667() becomes the BlackjackTableBlockEntity owner.
 * The three removal hooks call into the multiblock cleanup, and the ticker returned by
 * method_31645 drives serverTick.
 */
package com.wallet.blackjack;

import com.wallet.blackjack.resource.BlackjackResourceSetup;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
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

public class BlackjackTableBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {
    /**
     * Orientation kept in every state. spawnDealer reads it for the dealer's yaw, and
     * BlackjackTableLayout rotates every local offset by it.
     */
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    public BlackjackTableBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state fixes FACING to class_2350.field_11035, so a state built without a
        // placement context still has an orientation.
        this.method_9590(this.field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING must be registered on the builder so that the constructor and method_9605 can set
        // it on states.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // FACING is stored as ctx.method_8042().method_10153(), not as the raw direction from the
        // context.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        // Break events use the same mapping below, so both client-facing states agree for a given
        // server state.
        return BlackjackResourceSetup.getTableBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return BlackjackResourceSetup.getTableBlockState(state);
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Only calls where method_8608() is false reach the interaction service; otherwise
        // field_5812 is returned at once.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        return interactWithTable(level, pos, player, hit, hand);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        // The path without an item passes a null hand, which interactWithTable and the service
        // accept as @Nullable.
        return interactWithTable(level, pos, player, hit, null);
    }

    /**
     * Public and static so that code outside this block can route a table position to the same
     * service.
     */
    public static class_1269 interactWithTable(class_1937 level, class_2338 pos, class_1657 player, class_3965 hit, @Nullable class_1268 hand) {
        return BlackjackWorldInteractionService.interactTable(level, pos, player, hit, hand);
    }

    /**
     * Looks for BlackjackDealerEntity instances in the block's box inflated by 4.0 and returns the
     * first whose getTablePos equals tablePos, or null when none match; the block entity's
     * dealerManager uses the same 4.0 radius and position test.
     */
    static BlackjackDealerEntity findDealer(class_1937 level, class_2338 tablePos) {
        List<BlackjackDealerEntity> candidates = level.method_18467(
            BlackjackDealerEntity.class,
            new class_238(tablePos).method_1014(4.0)
        );
        for (BlackjackDealerEntity dealer : candidates) {
            if (tablePos.equals(dealer.getTablePos())) {
                return dealer;
            }
        }
        return null;
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Assembly, refund and owner assignment all run only when method_8608() is false.
        if (level.method_8608()) return;
        // If tryAssemble fails for the placed FACING, removeCenterSilently takes out the lone
        // center block, and the method returns before any owner is set.
        if (!BlackjackTableMultiblock.tryAssemble(level, pos, state.method_11654(FACING))) {
            BlackjackTableMultiblock.removeCenterSilently(level, pos);
            // The item is refunded only to a class_3222 placer whose method_31549().field_7477 is
            // false; if method_7394 returns false, the same stack is passed to method_7328
            // instead.
            if (placer instanceof class_3222 player && !player.method_31549().field_7477) {
                class_1799 refund = new class_1799(BlackjackRegistry.TABLE_ITEM);
                if (!player.method_31548().method_7394(refund)) {
                    player.method_7328(refund, false);
                }
            }
            // Every class_3222 placer gets the yellow (0xFFFF55) message, whether or not a refund
            // was given.
            if (placer instanceof class_3222 player) {
                player.method_64398(class_2561.method_43470("Need a clear 3x3 area to place the Blackjack Table.")
                    .method_27694(style -> style.method_36139(0xFFFF55)));
            }
            return;
        }
        // The owner is recorded only after a successful assembly and only for a class_3222 placer;
        // any other placer leaves ownerUuid null.
        if (placer instanceof class_3222 sp) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof BlackjackTableBlockEntity table) {
                table.setOwner(sp.method_5667());
            }
        }
    }

    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        if (!level.method_8608()) {
            // Dealer cleanup runs only when method_8608() is false, and super's returned state is
            // passed through unchanged.
            BlackjackTableMultiblock.cleanupDealer(level, pos);
        }
        return super.method_9576(level, pos, state, player);
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean moved) {
        // While BlackjackTableMultiblock reports that callbacks are suppressed, this hook skips
        // disassemble, so the multiblock's own block changes don't trigger disassemble through
        // this hook.
        if (!BlackjackTableMultiblock.isStructureCallbacksSuppressed()) {
            BlackjackTableMultiblock.disassemble(level, pos, null, false);
        }
        super.method_66388(state, level, pos, moved);
    }

    @Override
    protected void method_55124(class_2680 state, class_3218 level, class_2338 pos, class_1927 explosion, BiConsumer<class_1799, class_2338> dropConsumer) {
        // The explosion path always cleans up the dealer, because its level is already a
        // class_3218.
        BlackjackTableMultiblock.cleanupDealer(level, pos);
        super.method_55124(state, level, pos, explosion, dropConsumer);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new BlackjackTableBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> blockEntityType) {
        // No ticker is returned when method_8608() is true, so serverTick runs only where it is
        // false; block entities of any other type are ignored.
        if (level.method_8608()) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof BlackjackTableBlockEntity table) {
                table.serverTick();
            }
        };
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        // Both shape methods return the shared TABLE_SHAPE, whatever the state or FACING.
        return BlackjackTableMultiblock.TABLE_SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 ctx) {
        return BlackjackTableMultiblock.TABLE_SHAPE;
    }
}
