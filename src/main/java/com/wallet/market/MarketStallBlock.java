/*
 * A block backed by a MarketStallBlockEntity, sent to clients as the vanilla state from
 * getPolymerBlockState. Right-click handling runs in a fixed order. First, a Digital Key toggles
 * the owner's lock. Next, the lock check may refuse access. An owner with Digital Chest support
 * then configures the stall's channel with held items. Otherwise an owner who is sneaking opens
 * MarketStallConfigGui, and everyone else is sent to the stall villager's trade screen. Placement
 * stores the placer as owner, breaking or an explosion drops the inventory and removes the
 * villager, and the block entity ticks through serverTick only where method_8608 is false.
 */
package com.wallet.market;

import com.wallet.market.compat.MarketStallDCCompat;

import eu.pb4.polymer.core.api.block.PolymerBlock;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1769;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1927;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

import xyz.nucleoid.packettweaker.PacketContext;

/**
 * Market Stall block with a block entity.
 * <ul>
 *   <li>Right-click opens the stall villager's trade screen.</li>
 *   <li>Sneak + right-click by owner opens MarketStallConfigGui.</li>
 *   <li>With Digital Chest present, the owner configures the stall's channel using held items.</li>
 * </ul>
 */
public class MarketStallBlock extends class_2248 implements PolymerBlock, class_2343 {

    public MarketStallBlock(class_4970.class_2251 settings) {
        super(settings);
    }

    // ---- PolymerBlock: vanilla block state shown to clients ----
    @Override
    public class_2680 getPolymerBlockState(class_2680 state, PacketContext context) {
        // Every stall is sent to clients as the default state of class_2246.field_16328, whatever
        // its own state.
        return class_2246.field_16328.method_9564();
    }

    // ---- Right-click interaction ----
    @Override
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world,
            class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // All changes happen where method_8608 is false. On the other side the click returns
        // field_5812 without touching the block entity.
        if (world.method_8608()) return class_1269.field_5812;
        class_2586 be = world.method_8321(pos);
        // Any other block entity, or a player that is not a class_3222, gets field_5811, and
        // nothing below runs.
        if (!(be instanceof MarketStallBlockEntity stall)) return class_1269.field_5811;
        if (!(player instanceof class_3222 sp)) return class_1269.field_5811;

        // Digital Key item → toggle lock (only owner can lock/unlock)
        if (MarketStallBlockEntity.isDigitalChestAvailable() && MarketStallDCCompat.isDigitalKeyItem(stack)) {
            if (stall.isOwner(sp.method_5667())) {
                // Stores the inverse of the current flag, so each use flips the lock once.
                boolean nowLocked = !stall.isLocked();
                stall.setLocked(nowLocked);
                sp.method_7353(class_2561.method_43470(nowLocked
                        ? "✦ 🔒 Market Stall locked!"
                        : "✦ 🔓 Market Stall unlocked!")
                        .method_27694(s -> s.method_36139(nowLocked ? 0xFF5555 : 0x55FF55).method_10982(true)), false);
            } else {
                sp.method_7353(class_2561.method_43470("✦ 🔒 Only the owner can lock/unlock this stall!")
                        .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            }
            return class_1269.field_5812;
        }

        // Lock check
        if (!stall.canAccess(sp.method_5667())) {
            sp.method_7353(class_2561.method_43470("✦ 🔒 This stall is locked!")
                    .method_27694(s -> s.method_36139(0xFF5555).method_10982(true)), true);
            // A refused player gets field_5814, and none of the configuration, config-GUI or trade
            // paths run.
            return class_1269.field_5814;
        }

        // Digital Chest integration — owner uses dyes and items to configure
        if (MarketStallBlockEntity.isDigitalChestAvailable() && stall.isOwner(sp.method_5667())) {
            if (stack.method_7909() instanceof class_1769 dyeItem) {
                // Set stall channel color
                var color = dyeItem.method_7802();
                stall.setDcChannel(color);
                // One dye is taken unless sp.method_68878() is true. The other configuration items
                // follow the same rule.
                if (!sp.method_68878()) stack.method_7934(1);
                sp.method_7353(class_2561.method_43470("Stall channel set to ")
                        .method_10852(class_2561.method_43471("color.minecraft." + color.method_7792())
                                .method_27694(s -> s.method_36139(color.method_16357()).method_10982(true))), false);
                world.method_20290(1030, pos, 0);
                return class_1269.field_5812;
            }
            if (stack.method_31574(class_1802.field_8634)) {
                // Linking needs a channel colour. Without one the item is kept and the click still
                // counts as handled.
                if (stall.getDcChannel() == null) {
                    sp.method_7353(class_2561.method_43470("Set a channel color first (use a dye)."), true);
                    return class_1269.field_5812;
                }
                // toggleDcLinked returns the new state, and that state picks the chat message.
                boolean linked = stall.toggleDcLinked();
                if (!sp.method_68878()) stack.method_7934(1);
                sp.method_7353(class_2561.method_43470(linked
                        ? "Stall linked to Digital Chest network."
                        : "Stall unlinked from Digital Chest network."), false);
                world.method_20290(1030, pos, 0);
                return class_1269.field_5812;
            }
            if (stack.method_31574(class_1802.field_27063)) {
                if (stall.getDcChannel() == null) {
                    sp.method_7353(class_2561.method_43470("Set a channel color first (use a dye)."), true);
                    return class_1269.field_5812;
                }
                // Like linking, the private/shared toggle is refused with the item kept when no
                // channel is set, and its returned state picks the message.
                boolean isPrivate = stall.toggleDcPrivate();
                if (!sp.method_68878()) stack.method_7934(1);
                sp.method_7353(class_2561.method_43470(isPrivate
                        ? "Stall switched to private storage."
                        : "Stall switched to shared storage."), false);
                world.method_20290(1030, pos, 0);
                return class_1269.field_5812;
            }
            if (stack.method_31574(class_1802.field_8407)) {
                // Clearing is refused while the stall is linked. This check runs before the
                // missing-colour check, so a linked stall always gets the unlink message first.
                if (stall.isDcLinked()) {
                    sp.method_7353(class_2561.method_43470("Unlink before clearing the channel."), true);
                    return class_1269.field_5812;
                }
                if (stall.getDcChannel() == null) {
                    sp.method_7353(class_2561.method_43470("No channel color set."), true);
                    return class_1269.field_5812;
                }
                stall.clearDcChannel();
                if (!sp.method_68878()) stack.method_7934(1);
                sp.method_7353(class_2561.method_43470("Stall channel cleared."), false);
                world.method_20290(1030, pos, 0);
                return class_1269.field_5812;
            }
        }

        // Owner sneaking → config GUI; everyone else (or owner non-sneaking) → trigger villager
        if (stall.isOwner(sp.method_5667()) && sp.method_5715()) {
            // An owner who is not sneaking goes to the else branch and is handled like any
            // customer.
            MarketStallConfigGui.open(sp, stall);
        } else {
            // A null result means no StallVillagerEntity near the stall reports this position, so
            // the player gets the retry message instead of a screen.
            StallVillagerEntity villager = findVillager(world, pos);
            if (villager != null) {
                // ensureHasCard runs before method_17449 opens the screen, whose title comes from
                // getStallName.
                villager.method_8259(sp);
                // Make sure the player has the stall access card
                villager.ensureHasCard(sp);
                // Open the villager's trade screen titled with the stall name
                villager.method_17449(sp,
                        class_2561.method_43470(stall.getStallName()), 1);
            } else {
                sp.method_7353(
                        class_2561.method_43470("Market Stall villager is spawning, try again in a moment.")
                                .method_27692(class_124.field_1054),
                        true);
            }
        }
        // The config-GUI, trade and missing-villager paths all return field_5812.
        return class_1269.field_5812;
    }

    // ---- On placement: record owner ----
    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state,
            @Nullable class_1309 placer, class_1799 stack) {
        // super runs first. The owner is recorded only where method_8608 is false and the placer
        // is a class_3222, so a stall placed any other way keeps whatever owner its block entity
        // starts with.
        super.method_9567(world, pos, state, placer, stack);
        if (world.method_8608()) return;
        if (!(placer instanceof class_3222 sp)) return;
        class_2586 be = world.method_8321(pos);
        if (be instanceof MarketStallBlockEntity stall) {
            stall.setOwner(sp.method_5667());
        }
    }

    // ---- Break: drop items, despawn villager ----
    @Override
    public class_2680 method_9576(class_1937 world, class_2338 pos, class_2680 state, class_1657 player) {
        // The inventory is dropped and the villager removed before super, while method_8321 still
        // returns the stall's block entity.
        if (!world.method_8608()) {
            class_2586 be = world.method_8321(pos);
            if (be instanceof MarketStallBlockEntity stall) {
                stall.dropInventory();
                stall.removeVillager();
            }
        }
        return super.method_9576(world, pos, state, player);
    }

    @Override
    protected void method_55124(class_2680 state, class_3218 world, class_2338 pos, class_1927 explosion, BiConsumer<class_1799, class_2338> stackMerger) {
        // Explosions run the same cleanup as breaking. There is no side check here because this
        // override receives a class_3218 world.
        class_2586 be = world.method_8321(pos);
        if (be instanceof MarketStallBlockEntity stall) {
            stall.dropInventory();
            stall.removeVillager();
        }
        super.method_55124(state, world, pos, explosion, stackMerger);
    }

    // ---- BlockEntity ----
    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Each stall block gets its own MarketStallBlockEntity, which the handlers above read and
        // change.
        return new MarketStallBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world,
            class_2680 state, class_2591<T> type) {
        // No ticker is returned where method_8608 is true, so serverTick runs on one side only.
        // The lambda checks the block entity's class itself and ignores the type argument.
        if (world.method_8608()) return null;
        return (lvl, pos, st, be) -> {
            if (be instanceof MarketStallBlockEntity stall) stall.serverTick();
        };
    }

    /** Find the StallVillagerEntity assigned to this stall position. */
    private static StallVillagerEntity findVillager(class_1937 world, class_2338 stallPos) {
        // Searches the stall's block box grown by 2.0 on every side. It returns the first villager
        // whose getStallPos equals stallPos, or null, so a villager that has wandered outside that
        // box is not found.
        List<StallVillagerEntity> candidates = world.method_18467(
                StallVillagerEntity.class,
                new class_238(stallPos).method_1014(2.0));
        for (StallVillagerEntity v : candidates) {
            if (stallPos.equals(v.getStallPos())) return v;
        }
        return null;
    }
}
