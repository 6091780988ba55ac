/*
 * Acts as a non-core segment of the roulette table. Each shell stores a facing and a LOCAL_Z slot.
 * When clicked, it finds the core through RouletteMultiblock.findCore and hands the click to the
 * table's shared interaction entry point, and when removed it asks RouletteMultiblock to
 * disassemble the structure. Both paths start from the shell's own position and state. A shell
 * whose core cannot be found passes the click, and removal does nothing extra while
 * RouletteMultiblock reports structure callbacks as suppressed.
 */
package com.wallet.roulette;

import com.wallet.roulette.resource.RouletteResourceSetup;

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

public class RouletteShellBlock extends class_2248 implements PolymerTexturedBlock {

    public static final class_2754<class_2350> FACING = class_2741.field_12481;
    /**
     * Slot of this segment along the table, 0 to 2. RouletteTableBlock uses 1 for the core itself,
     * so shells carry the other slots.
     */
    public static final class_2758 LOCAL_Z = class_2758.method_11867("local_z", 0, 2);
    /**
     * Full block footprint but 14/16 of a block tall, the same shape the table core uses, so the
     * segments form one flat surface.
     */
    private static final class_265 SHAPE = class_2248.method_9541(0, 0, 0, 16, 14, 16);

    public RouletteShellBlock(class_4970.class_2251 properties) {
        super(properties);
        // Default state is facing field_11035 and slot 0. This class has no placement-state
        // override, so other values come only from code that sets the state explicitly.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035).method_11657(LOCAL_Z, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, LOCAL_Z);
    }

    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return RouletteResourceSetup.getShellBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        // The break event shows a fixed vanilla block's default state rather than the mapped shell
        // look, unlike the core, which reuses its mapped state.
        return class_2246.field_16336.method_9564();
    }

    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // On the client the click is reported as handled without touching the multiblock; core
        // lookup and the session service run only on the server. The same guard opens the other
        // use handler.
        if (level.method_8608()) return class_1269.field_5812;
        return interact(state, level, pos, player, hit);
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        if (level.method_8608()) return class_1269.field_5812;
        return interact(state, level, pos, player, hit);
    }

    private class_1269 interact(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // findCore reads facing and slot from this shell's state; a null result means no core was
        // found, and the click passes.
        class_2338 corePos = RouletteMultiblock.findCore(level, pos, state);
        if (corePos == null) return class_1269.field_5811;
        // The shell's slot is forwarded so the service knows which segment was clicked; the core
        // itself always passes 1.
        return RouletteTableBlock.interactWithTable(level, corePos, player, hit, state.method_11654(LOCAL_Z));
    }

    @Override
    protected void method_66388(class_2680 state, class_3218 level, class_2338 pos, boolean movedByPiston) {
        // While callbacks are suppressed, removing a shell triggers no disassembly, only the
        // default removal behaviour.
        if (!RouletteMultiblock.isStructureCallbacksSuppressed()) {
            class_2338 corePos = RouletteMultiblock.findCore(level, pos, state);
            if (corePos != null) {
                // The core is still in the world here, so its state is read from there. The last
                // argument is true here, false on the core.
                RouletteMultiblock.disassemble(level, corePos, level.method_8320(corePos), null, true);
            }
        }
        // The superclass call runs in every case, after any disassembly.
        super.method_66388(state, level, pos, movedByPiston);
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
