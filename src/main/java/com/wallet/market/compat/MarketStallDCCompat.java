/*
 * Connects a market stall's inventory to a digital storage network. It picks a storage channel by
 * color and privacy, restocks priced slots by withdrawing matching items from that channel, and
 * describes a channel as text. restockFromNetwork and getChannelDescription both go through
 * resolveStorage, so they resolve channels the same way for the same arguments.
 */
package com.wallet.market.compat;

import com.digitalchest.item.DigitalKeyItem;
import com.digitalchest.mutation.DigitalChestMutationService;
import com.digitalchest.storage.DigitalStorage;
import com.digitalchest.storage.LinkedDigitalStorage;
import com.digitalchest.storage.PrivateDigitalStorage;

import java.util.UUID;

import net.minecraft.class_1277;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

public final class MarketStallDCCompat {
    private MarketStallDCCompat() {}

    /**
     * True when the stack's item is a DigitalKeyItem; the instanceof check means subclasses count
     * too.
     */
    public static boolean isDigitalKeyItem(class_1799 stack) {
        return stack.method_7909() instanceof DigitalKeyItem;
    }

    @Nullable
    public static DigitalStorage resolveStorage(MinecraftServer server, class_1767 color,
                                                 boolean isPrivate, @Nullable UUID ownerUuid) {
        // A private channel is used only when isPrivate is set and an owner UUID is given; a
        // private request with a null owner falls back to the shared linked channel of the same
        // color.
        if (isPrivate && ownerUuid != null) {
            return PrivateDigitalStorage.get(server).getOrCreateChannel(ownerUuid, color);
        } else {
            return LinkedDigitalStorage.get(server).getOrCreateChannel(color);
        }
    }

    /**
     * Walks every slot, withdraws up to the missing amount of the same item, and returns the total
     * number of items added across all slots. priceInCents is indexed by slot, so it must be at
     * least as long as the inventory.
     */
    public static int restockFromNetwork(MinecraftServer server, class_1277 inventory,
                                          long[] priceInCents, class_1767 color,
                                          boolean isPrivate, @Nullable UUID ownerUuid,
                                          int maxStockPerItem) {
        DigitalStorage storage = resolveStorage(server, color, isPrivate, ownerUuid);
        // A null channel means nothing can move, which is reported as zero.
        if (storage == null) return 0;

        int totalMoved = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 existing = inventory.method_5438(i);
            // Empty slots and slots without a positive price are skipped, since an empty slot has
            // no item to use as a filter.
            if (existing.method_7960() || priceInCents[i] <= 0) continue;

            // Fills each slot up to the cap, or the item's max stack size if lower. For example, a
            // cap of 64 with 20 in stock asks for up to 44.
            int needed = Math.min(maxStockPerItem, existing.method_7914()) - existing.method_7947();
            // A slot already at or over the cap gives zero or less. For example, 64 in stock with
            // a cap of 32 gives -32, and the slot is skipped.
            if (needed <= 0) continue;

            // The filter is built from the slot's own stack, so only matching items are withdrawn.
            class_1799 filter = existing.method_46651(1);
            class_1799 withdrawn;
            // Locks on the storage object so this withdrawal does not interleave with other code
            // that synchronizes on the same storage.
            synchronized (storage) {
                withdrawn = DigitalChestMutationService.withdrawStack(storage, filter, needed);
            }
            // The withdrawn amount can be less than needed, so the slot grows by what actually
            // came out, and that is also what gets counted.
            if (!withdrawn.method_7960()) {
                existing.method_7933(withdrawn.method_7947());
                totalMoved += withdrawn.method_7947();
            }
        }
        return totalMoved;
    }

    public static String getChannelDescription(MinecraftServer server, class_1767 color,
                                                boolean isPrivate, @Nullable UUID ownerUuid) {
        DigitalStorage storage = resolveStorage(server, color, isPrivate, ownerUuid);
        if (storage == null) return "Unavailable";
        // The type count is the number of entries in getItems(), while the total comes from the
        // storage's cached count. For example, the result reads "<tier> | 3 types, 120 items".
        int types = storage.getItems().size();
        long total = storage.getCachedTotalCount();
        String tierName = storage.getTier().getDisplayName();
        return tierName + " | " + types + " types, " + total + " items";
    }
}
