package com.wallet.slots;

import com.wallet.slots.resource.SlotMachineResourceSetup;

import eu.pb4.polymer.blocks.api.PolymerTexturedBlock;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Slot Remote block: a small remote control that spins a nearby slot machine.
 * <ul>
 *   <li>Sneak + right-click links the nearest slot machine (the first use pairs it) or, once
 *   linked, shows the spin the remote would make.</li>
 *   <li>Right-click spins the linked machine; the result comes back in chat.</li>
 * </ul>
 */
public class SlotRemoteBlock extends class_2248 implements PolymerTexturedBlock, class_2343 {
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    public SlotRemoteBlock(class_4970.class_2251 settings) {
        // Settings go straight to super; this class adds only the facing default and property.
        super(settings);
        // Remotes face south until placement chooses a facing.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING has to be declared here, because the constructor and method_9605 both set it on
        // this block's states.
        builder.method_11667(new class_2769[]{FACING});
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Like the machines, the remote's front points back at whoever placed it.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    /**
     * Clients are sent the state that SlotMachineResourceSetup maps for this facing, and the break
     * effects use the same mapping so both look alike.
     */
    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        return SlotMachineResourceSetup.getRemoteBlockState(state);
    }

    @Override
    public class_2680 getPolymerBreakEventBlockState(class_2680 state, PacketContext context) {
        return SlotMachineResourceSetup.getRemoteBlockState(state);
    }

    /**
     * Unlike CashClerkBlock, this handler receives the held stack and hand, but reads neither.
     */
    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
                                 class_1268 hand, class_3965 hit) {
        // Everything below runs on the server only; the client returns at once.
        if (world.method_8608()) return class_1269.field_5812;
        // Both checks must pass before anything happens; otherwise control falls through to
        // field_5811 below.
        if (player instanceof class_3222 serverPlayer
                && world.method_8321(pos) instanceof SlotRemoteBlockEntity remote) {
            // Sneaking scans and links (or previews once linked); a plain click spins the linked
            // machine. Anyone may use a remote, not only its owner.
            if (serverPlayer.method_5715()) {
                remote.handleConfigure(serverPlayer);
            } else {
                remote.handleSpin(serverPlayer);
            }
            // The click counts as consumed whatever handleConfigure or handleSpin did with it.
            return class_1269.field_5812;
        }
        // A block without a SlotRemoteBlockEntity, or a player who is not a server player, passes
        // the interaction on instead of consuming it.
        return class_1269.field_5811;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // super runs before the client check, so both sides get the default placement handling.
        super.method_9567(world, pos, state, placer, stack);
        // The owner is written only on the server and only when a server player placed the block.
        if (world.method_8608()) return;
        // The owner is recorded, but the click handler above never checks it, so in this class
        // owning a remote gives no extra rights.
        if (placer instanceof class_3222 sp && world.method_8321(pos) instanceof SlotRemoteBlockEntity remote) {
            remote.setOwner(sp.method_5667());
        }
    }

    @Override
    public @Nullable class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every placement gets a fresh SlotRemoteBlockEntity; the click and placement code reach
        // it by instanceof at pos.
        return new SlotRemoteBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> @Nullable class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // The remote only acts when clicked, so it needs no ticker.
        return null;
    }
}
