/*
 * A block for the outer cells of the table, whose state records the facing and the cell in the 3x3
 * grid that findCore uses to locate the centre. Clicks on a shell are forwarded to
 * BlackjackTableBlock.interactWithTable at the centre, and removing a shell outside the
 * multiblock's own edits takes the whole structure down. Clients receive the state chosen by
 * BlackjackResourceSetup, and outline and collision both use TABLE_SHAPE.
 */
package com.wallet.blackjack;

import com.wallet.blackjack.resource.BlackjackResourceSetup;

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
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import xyz.nucleoid.packettweaker.PacketContext;

public class BlackjackTableShellBlock extends class_2248 implements PolymerTexturedBlock {
    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Holds the local offset plus one, so 0..2 stands for -1..1.
     */
    public static final class_2758 LOCAL_X = class_2758.method_11867("local_x", 0, 2);
    public static final class_2758 LOCAL_Z = class_2758.method_11867("local_z", 0, 2);

    public BlackjackTableShellBlock(class_4970.class_2251 properties) {
        super(properties);
        // Default is local cell (0,-1), the cell tryAssemble never fills; shells placed by
        // tryAssemble always get explicit values.
        method_9590(method_9564()
                .method_11657(FACING, class_2350.field_11035)
                .method_11657(LOCAL_X, 1)
                .method_11657(LOCAL_Z, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(new class_2769[]{FACING, LOCAL_X, LOCAL_Z});
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return BlackjackResourceSetup.getShellBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return class_2246.field_9980.method_9564();
    }

    @Override
    protected class_1269 method_55765(
            class_1799 stack,
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit
    ) {
        // Where level.method_8608() is true this returns field_5812 without looking up the centre.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        // When no centre is found, nothing is forwarded and field_5811 is returned.
        class_2338 corePos = BlackjackTableMultiblock.findCore(level, pos, state);
        return corePos != null
                ? BlackjackTableBlock.interactWithTable(level, corePos, player, hit, hand)
                : class_1269.field_5811;
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        class_2338 corePos = BlackjackTableMultiblock.findCore(level, pos, state);
        // Same forwarding as the item-use path, but with no hand.
        return corePos != null
                ? BlackjackTableBlock.interactWithTable(level, corePos, player, hit, null)
                : class_1269.field_5811;
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean moved) {
        // Skipped while the multiblock is changing blocks itself; otherwise the whole table is
        // taken down with no breaker and the centre handled. super runs in both cases.
        if (!BlackjackTableMultiblock.isStructureCallbacksSuppressed()) {
            class_2338 corePos = BlackjackTableMultiblock.findCore(level, pos, state);
            if (corePos != null) {
                BlackjackTableMultiblock.disassemble(level, corePos, null, true);
            }
        }
        super.method_66388(state, level, pos, moved);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return BlackjackTableMultiblock.TABLE_SHAPE;
    }

    @Override
    protected class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return BlackjackTableMultiblock.TABLE_SHAPE;
    }

}
