/*
 * Defines the shell block that fills the non-core slots of a poker table. Its state stores the
 * table's facing and its local slot, which PokerTableMultiblock.findCore uses on the server to
 * send both kinds of interaction to the core through PokerTableBlock.interactWithTable. When its
 * removal callback runs outside a bulk structure change, the whole table is taken down. It shares
 * the core's shape and is shown to clients through a textured state from PokerResourceSetup.
 */
package com.wallet.poker;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import xyz.nucleoid.packettweaker.PacketContext;

public class PokerTableShellBlock extends class_2248 implements PolymerTexturedBlock {
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * The slot within the 5 by 3 footprint is stored shifted to start at 0, as LOCAL_X = localX +
     * 2 and LOCAL_Z = localZ + 1, so the core's own slot is (2, 1).
     */
    public static final class_2758 LOCAL_X = class_2758.method_11867("local_x", 0, 4);
    public static final class_2758 LOCAL_Z = class_2758.method_11867("local_z", 0, 2);

    public PokerTableShellBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state names slot (2, 1), which resolves to the shell's own position. That
        // position never holds TABLE_BLOCK, so findCore falls back to scanning nearby.
        method_9590(field_10647.method_11664()
            .method_11657(FACING, class_2350.field_11035)
            .method_11657(LOCAL_X, 2)
            .method_11657(LOCAL_Z, 1));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, LOCAL_X, LOCAL_Z);
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return PokerResourceSetup.getShellBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        // Break effects sent to clients use a fixed block state rather than the textured shell
        // state.
        return class_2246.field_9980.method_9564();
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // On the client this returns field_5812 without acting. On the server it resolves the core
        // and forwards the hit, returning field_5811 when no core is found.
        if (level.method_8608()) return class_1269.field_5812;
        class_2338 corePos = PokerTableMultiblock.findCore(level, pos, state);
        return corePos != null ? PokerTableBlock.interactWithTable(level, corePos, player, hit) : class_1269.field_5811;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Uses the same routing as the item-use handler above, for interaction without an item.
        if (level.method_8608()) return class_1269.field_5812;
        class_2338 corePos = PokerTableMultiblock.findCore(level, pos, state);
        return corePos != null ? PokerTableBlock.interactWithTable(level, corePos, player, hit) : class_1269.field_5811;
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean moved) {
        // Skipped while PokerTableMultiblock is placing or removing blocks, so the table's own
        // shell removals do not recurse. findCore returns only positions holding TABLE_BLOCK, so
        // reading PokerTableBlock.FACING from the core's state there is valid.
        if (!PokerTableMultiblock.isStructureCallbacksSuppressed()) {
            class_2338 corePos = PokerTableMultiblock.findCore(level, pos, state);
            if (corePos != null) {
                PokerTableMultiblock.disassemble(level, corePos, level.method_8320(corePos).method_11654(PokerTableBlock.FACING), null, true);
            }
        }
        // The superclass callback runs whether or not the table was disassembled.
        super.method_66388(state, level, pos, moved);
    }

    /**
     * Outline and collision both use the core's shape, so every footprint slot is a 14-pixel-high
     * surface.
     */
    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return PokerTableMultiblock.TABLE_SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return PokerTableMultiblock.TABLE_SHAPE;
    }
}
