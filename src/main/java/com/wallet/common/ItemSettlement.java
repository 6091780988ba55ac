/*
 * Static helpers that take items from and give items to a server player, reporting results as
 * TransactionResult with amount 0 like the wallet calls. collectItems counts first and removes
 * only when enough are present, so a shortfall takes nothing. giveItems splits the amount into
 * batches of the item's max stack size. giveItemsWithOverflow hands delivery to
 * OverflowChestManager when a context is supplied.
 */
package com.wallet.common;

import com.wallet.WalletMod;
import com.wallet.api.TransactionResult;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class ItemSettlement {
    private ItemSettlement() {}

    public static TransactionResult collectItems(@Nullable class_3222 player, class_1792 item, int amount) {
        if (player == null) return TransactionResult.fail("no_player", "Player not available.");
        if (!hasItems(player, item, amount)) {
            String name = new class_1799(item).method_7964().getString();
            return TransactionResult.fail("insufficient_items", "You need " + amount + " " + name + ".");
        }
        // Runs only after hasItems confirmed the total, so removeItems can always finish.
        removeItems(player, item, amount);
        return TransactionResult.ok(0L, "Collected " + amount + " items.");
    }

    public static TransactionResult giveItems(@Nullable class_3222 player, class_1792 item, int amount) {
        if (player == null) return TransactionResult.fail("no_player", "Player not available.");
        int remaining = amount;
        // A zero or negative amount skips the loop and still reports success.
        while (remaining > 0) {
            // Example: 100 items with a max stack of 64 go out as 64, then 36.
            int batch = Math.min(remaining, item.method_7882());
            class_1799 stack = new class_1799(item, batch);
            // A batch that method_7394 does not accept is passed to method_7328 instead.
            if (!player.method_31548().method_7394(stack)) {
                player.method_7328(stack, false);
            }
            remaining -= batch;
        }
        return TransactionResult.ok(0L, "Gave " + amount + " items.");
    }

    public static TransactionResult giveItemsWithOverflow(@Nullable class_3222 player, class_1792 item, int amount, @Nullable OverflowChestManager.OverflowContext ctx) {
        if (player == null) return TransactionResult.fail("no_player", "Player not available.");
        if (ctx == null) {
            // With no context the items are given as in giveItems, after a warning.
            WalletMod.LOGGER.warn("Overflow context was null for {} — falling back to ground drop", player.method_5477().getString());
            return giveItems(player, item, amount);
        }
        // The manager call returns nothing here, so this path always reports success.
        OverflowChestManager.giveItemsWithOverflow(player, item, amount, ctx);
        return TransactionResult.ok(0L, "Gave " + amount + " items.");
    }

    public static int countItems(@Nullable class_3222 player, class_1792 item) {
        if (player == null) return 0;
        int count = 0;
        // Sums counts of matching stacks across every inventory slot; a null player counts 0.
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(item)) count += s.method_7947();
        }
        return count;
    }

    private static boolean hasItems(class_3222 player, class_1792 item, int amount) {
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(item)) {
                count += s.method_7947();
                // Stops scanning as soon as the running total reaches the amount.
                if (count >= amount) return true;
            }
        }
        return false;
    }

    private static void removeItems(class_3222 player, class_1792 item, int amount) {
        int remaining = amount;
        // Shrinks matching stacks in slot order; with amount 10 and stacks of 4 then 20, it takes
        // 4, then 6.
        for (int i = 0; i < player.method_31548().method_5439() && remaining > 0; i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_31574(item)) {
                int remove = Math.min(remaining, s.method_7947());
                s.method_7934(remove);
                remaining -= remove;
            }
        }
    }
}
