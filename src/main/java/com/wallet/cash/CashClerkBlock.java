package com.wallet.cash;

import com.wallet.market.resource.WalletResourceSetup;

import eu.pb4.polymer.core.api.block.PolymerBlock;

import java.util.function.BiConsumer;

import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2754;
import net.minecraft.class_2769;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Cash Clerk block with a block entity.
 * <ul>
 *   <li>Placing it records the placing player as owner; the block entity keeps a clerk villager
 *   standing on top.</li>
 *   <li>Right-click opens the clerk villager's chip trade screen.</li>
 *   <li>Sneak + right-click by the owner opens CashClerkConfigGui.</li>
 *   <li>Breaking or blowing up the block removes the villager.</li>
 * </ul>
 */
public class CashClerkBlock extends class_2248 implements PolymerBlock, class_2343 {
    public static final class_2754<class_2350> FACING = class_2741.field_12481;

    /**
     * Settings go straight to super; this class adds only the facing default and property.
     */
    public CashClerkBlock(class_4970.class_2251 settings) {
        super(settings);
        // Clerks face south until placement chooses a facing.
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // FACING has to be listed here, because the constructor's default state and method_9605
        // both set it on this block's states.
        builder.method_11667(new class_2769[]{FACING});
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // The clerk faces opposite to the player's horizontal look, so its front and its villager
        // point back at whoever placed it.
        return method_9564().method_11657(FACING, ctx.method_8042().method_10153());
    }

    // ---- PolymerBlock: vanilla block state shown to clients ----
    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        // Clients are sent the textured state WalletResourceSetup maps for this facing.
        return WalletResourceSetup.getCashClerkBlockState(state);
    }

    // ---- Right-click interaction ----
    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos,
            class_1657 player, class_3965 hit) {
        // On the client the click is reported as handled without doing anything. All state changes
        // happen server-side.
        if (world.method_8608()) return class_1269.field_5812;
        class_2586 be = world.method_8321(pos);
        // Without a CashClerkBlockEntity at pos, or for a player who is not a class_3222, the
        // click returns field_5811 instead of the handled result.
        if (!(be instanceof CashClerkBlockEntity clerk)) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;

        // Owner sneaking → config GUI; everyone else (or owner non-sneaking) → clerk trade screen
        if (clerk.isOwner(sp.method_5667()) && sp.method_5715()) {
            CashClerkConfigGui.open(sp, clerk);
            return class_1269.field_5812;
        }
        // This cast is checked only after the config branch, so the owner's sneak-click opens the
        // config whatever it would give.
        if (!(world instanceof class_3218 serverWorld)) return class_1269.field_5811;
        // The villager is looked up, adopted or spawned right here rather than waiting for the
        // ticker, so a click in the same tick as the placement still opens the screen.
        CashClerkVillagerEntity villager = clerk.ensureVillager(serverWorld);
        // ensureVillager may return null; the click still counts as handled and only a message
        // asks the player to retry.
        if (villager != null) {
            villager.openFor(sp);
        } else {
            sp.method_7353(
                    class_2561.method_43470("Cash Clerk is spawning, try again in a moment.")
                            .method_27692(class_124.field_1054),
                    true);
        }
        return class_1269.field_5812;
    }

    // ---- On placement: record owner ----
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state,
            @Nullable class_1309 placer, class_1799 stack) {
        // The owner is recorded only on the server and only when a player placed the clerk. Other
        // placements leave it without an owner, so nobody can open its config.
        super.method_9567(world, pos, state, placer, stack);
        if (world.method_8608()) return;
        if (!(placer instanceof class_3222 sp)) return;
        class_2586 be = world.method_8321(pos);
        // With no CashClerkBlockEntity at pos the owner is dropped without notice and the clerk
        // stays ownerless.
        if (be instanceof CashClerkBlockEntity clerk) {
            clerk.setOwner(sp.method_5667());
        }
    }

    // ---- Break: despawn villager ----
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // Villager cleanup runs only where method_8608() is false and before the super call; super
        // runs in every case.
        if (!world.method_8608()) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof CashClerkBlockEntity clerk) {
                clerk.removeVillager();
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Override
    protected void method_55124(class_2680 state, class_3218 world, class_2338 pos, class_1927 explosion, BiConsumer<class_1799, class_2338> stackMerger) {
        // An explosion goes through the same cleanup as a normal break, so the villager does not
        // remain.
        class_2586 be = world.method_8321(pos);
        // world is already a class_3218 here, so unlike method_9576 no client check comes before
        // removing the villager.
        if (be instanceof CashClerkBlockEntity clerk) {
            clerk.removeVillager();
        }
        super.method_55124(state, world, pos, explosion, stackMerger);
    }

    // ---- BlockEntity ----
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every placement gets a fresh block entity; the click and placement code reach it by
        // instanceof at pos.
        return new CashClerkBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world,
            class_2680 state, class_2591<T> type) {
        // There is no client ticker. Only server worlds call serverTick, which keeps the villager
        // alive and in place.
        if (world.method_8608()) return null;
        return (lvl, pos, st, be) -> {
            // The instanceof guard keeps the ticker from calling serverTick on any other block
            // entity it is handed.
            if (be instanceof CashClerkBlockEntity clerk) clerk.serverTick();
        };
    }
}
