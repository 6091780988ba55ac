/*
 * Moves casino chip value in and out of a player's inventory slots, where each CasinoChipItem
 * stack is worth its denomination times its count. Collection first tallies the chips held per
 * denomination. A memoised depth-first search over denominations, largest first, then finds either
 * an exact set of chips or the smallest payable total at or above the price, and only after that
 * are matching stacks shrunk. Payouts split an amount greedily into denominations, then into
 * stacks no larger than the chip item's limit, and hand them to the player or to
 * OverflowChestManager. DESC_VALUES is the shared order that every decomposition and search
 * indexes into.
 */
package com.wallet.cash;

import com.wallet.api.TransactionResult;
import com.wallet.common.OverflowChestManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

public final class CasinoChipHelper {
    /**
     * Registry values reversed to run largest first; decomposeValue's greedy split and
     * searchExactPlan's index order both rely on this order, and every plan array is indexed by
     * position in it.
     */
    private static final long[] DESC_VALUES = reverse(CashClerkRegistry.chipValuesAscending());

    private CasinoChipHelper() {
    }

    /**
     * Sums denomination times stack count over every slot, so three 25 chips in one slot and one
     * 100 chip in another give 175; a null player counts as 0.
     */
    public static long countChipValue(@Nullable class_3222 player) {
        if (player == null) {
            return 0L;
        }
        long total = 0L;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (stack.method_7909() instanceof CasinoChipItem chip) {
                total += chip.denomination() * stack.method_7947();
            }
        }
        return total;
    }

    /**
     * Takes exactly amount and nothing else: if no combination of held chips sums to it, nothing
     * is removed and insufficient_chips is returned, even when the player holds enough value in
     * larger chips.
     */
    public static TransactionResult collectValue(@Nullable class_3222 player, long amount) {
        if (player == null) {
            return TransactionResult.fail("no_player", "Player not available.");
        }
        if (amount <= 0L) {
            return TransactionResult.ok(0L, "No chips collected.");
        }

        Map<Long, Integer> available = countChipStacks(player);
        Map<Long, Integer> plan = exactStackPlan(available, amount);
        if (plan == null) {
            return TransactionResult.fail("insufficient_chips", "You need $" + amount + " in casino chips.");
        }

        // Removal starts only once a full plan exists, so a failed search leaves the inventory
        // untouched; removeChipStacks throws if the inventory no longer matches the tally.
        for (Map.Entry<Long, Integer> entry : plan.entrySet()) {
            removeChipStacks(player, entry.getKey(), entry.getValue());
        }
        return TransactionResult.ok(0L, "Collected $" + amount + " in casino chips.");
    }

    /**
     * Like collectValue, but accepts an overshoot and pays the difference back as fresh chips.
     * Example: the price is 30 and the player holds only one 25 and one 100 chip; the covering
     * search tries totals from 30 upward, first succeeds at 100, removes the 100 chip and returns
     * 70 in change through giveValue.
     */
    public static TransactionResult collectValueMakingChange(@Nullable class_3222 player, long amount,
        @Nullable OverflowChestManager.OverflowContext overflowCtx) {
        if (player == null) {
            return TransactionResult.fail("no_player", "Player not available.");
        }
        if (amount <= 0L) {
            return TransactionResult.ok(0L, "No chips collected.");
        }

        Map<Long, Integer> available = countChipStacks(player);
        CollectionPlan plan = coveringStackPlan(available, amount);
        if (plan == null) {
            return TransactionResult.fail("insufficient_chips", "You need $" + amount + " in casino chips.");
        }

        for (Map.Entry<Long, Integer> entry : plan.stackPlan().entrySet()) {
            removeChipStacks(player, entry.getKey(), entry.getValue());
        }

        long change = plan.changeValue();
        if (change > 0L) {
            TransactionResult changeResult = giveValue(player, change, overflowCtx);
            // If paying change fails, the whole collected value is given back as newly decomposed
            // chips rather than the original stacks, and the change failure is returned.
            if (!changeResult.success()) {
                giveValue(player, plan.collectedValue(), overflowCtx);
                return changeResult;
            }
            return TransactionResult.ok(0L, "Collected $" + amount + " in casino chips and returned $" + change + " in change.");
        }
        return TransactionResult.ok(0L, "Collected $" + amount + " in casino chips.");
    }

    /**
     * Without an overflow context each stack is offered to method_7394 on the player's inventory
     * and passed to method_7328 when that returns false; with a context the whole list goes to
     * OverflowChestManager. Non-positive amounts pay nothing and still succeed.
     */
    public static TransactionResult giveValue(@Nullable class_3222 player, long amount,
        @Nullable OverflowChestManager.OverflowContext overflowCtx) {
        if (player == null) {
            return TransactionResult.fail("no_player", "Player not available.");
        }
        if (amount <= 0L) {
            return TransactionResult.ok(0L, "No chips paid.");
        }

        List<class_1799> stacks = decomposeToStacks(amount);
        if (overflowCtx == null) {
            for (class_1799 stack : stacks) {
                if (!player.method_31548().method_7394(stack)) {
                    player.method_7328(stack, false);
                }
            }
        } else {
            OverflowChestManager.giveStacksWithOverflow(player, stacks, overflowCtx);
        }
        return TransactionResult.ok(0L, "Paid $" + amount + " in casino chips.");
    }

    /**
     * Turns decomposeValue's counts into item stacks, cutting each count into batches no larger
     * than the limit method_7882 reports for that chip item; with a limit of 64, a count of 150
     * becomes stacks of 64, 64 and 22. The returned list is unmodifiable.
     */
    public static List<class_1799> decomposeToStacks(long amount) {
        ArrayList<class_1799> stacks = new ArrayList<>();
        for (ChipStack chipStack : decomposeValue(amount)) {
            int remainingCount = chipStack.count();
            while (remainingCount > 0) {
                int batch = Math.min(
                    remainingCount,
                    CashClerkRegistry.chipItem(chipStack.denomination()).method_7882()
                );
                stacks.add(CashClerkRegistry.chipStack(chipStack.denomination(), batch));
                remainingCount -= batch;
            }
        }
        return List.copyOf(stacks);
    }

    /**
     * Greedy split from the largest denomination down, taking as many of each as fit into what
     * remains; with values 100, 25 and 1, an amount of 237 gives two 100s, one 25 and twelve 1s.
     * Zero yields an empty list.
     */
    public static List<ChipStack> decomposeValue(long amount) {
        if (amount < 0L) {
            throw new IllegalArgumentException("Chip amount cannot be negative: " + amount);
        }

        ArrayList<ChipStack> stacks = new ArrayList<>();
        long remaining = amount;
        for (long value : DESC_VALUES) {
            int count = (int) (remaining / value);
            if (count <= 0) {
                continue;
            }
            remaining -= (long) count * value;
            stacks.add(new ChipStack(value, count));
        }

        // A nonzero remainder means the registered values cannot greedily cover the amount; this
        // throws before anything is paid rather than paying short.
        if (remaining != 0L) {
            throw new IllegalStateException("Unable to decompose chip value: " + amount);
        }
        return List.copyOf(stacks);
    }

    /**
     * Returns a denomination-to-count map, largest first with zero counts omitted, whose chips sum
     * exactly to amount without exceeding any held count; null when no such set exists or amount
     * is negative. Missing or negative counts in available are read as 0, and an amount of 0 gives
     * an empty map.
     */
    @Nullable
    public static Map<Long, Integer> exactStackPlan(Map<Long, Integer> available, long amount) {
        if (amount < 0L) {
            return null;
        }

        int[] availableCounts = new int[DESC_VALUES.length];
        for (int i = 0; i < DESC_VALUES.length; i++) {
            availableCounts[i] = Math.max(0, available.getOrDefault(DESC_VALUES[i], 0));
        }

        int[] plan = new int[DESC_VALUES.length];
        // The memo records only failures for an (index, remaining) pair, which is enough because
        // held counts stay fixed for the whole search.
        Map<SearchKey, Boolean> memo = new LinkedHashMap<>();
        if (!searchExactPlan(0, amount, availableCounts, plan, memo)) {
            return null;
        }

        LinkedHashMap<Long, Integer> result = new LinkedHashMap<>();
        for (int i = 0; i < DESC_VALUES.length; i++) {
            if (plan[i] > 0) {
                result.put(DESC_VALUES[i], plan[i]);
            }
        }
        return result;
    }

    /**
     * Finds the smallest total, trying candidates from amount upward, that held chips can pay
     * exactly. It returns that plan with the total as collectedValue and the overshoot as
     * changeValue. It returns null when amount is negative, exceeds everything held, or no
     * candidate up to upperBound is payable.
     */
    @Nullable
    public static CollectionPlan coveringStackPlan(Map<Long, Integer> available, long amount) {
        if (amount < 0L) {
            return null;
        }

        long totalAvailable = 0L;
        long maxAvailableDenomination = 0L;
        int[] availableCounts = new int[DESC_VALUES.length];
        for (int i = 0; i < DESC_VALUES.length; i++) {
            long denomination = DESC_VALUES[i];
            int count = Math.max(0, available.getOrDefault(denomination, 0));
            availableCounts[i] = count;
            if (count > 0) {
                totalAvailable += denomination * count;
                maxAvailableDenomination = Math.max(maxAvailableDenomination, denomination);
            }
        }

        if (amount == 0L) {
            return new CollectionPlan(Map.of(), 0L, 0L);
        }
        if (totalAvailable < amount || maxAvailableDenomination <= 0L) {
            return null;
        }

        // Find the smallest exactly payable total at or above the amount; overshoot beyond
        // the largest held denomination is never needed.
        long upperBound = Math.min(totalAvailable, amount + maxAvailableDenomination - 1L);
        // One memo serves every candidate: a failure at (index, remaining) depends only on the
        // fixed held counts, so it stays valid when a later candidate reaches the same state.
        Map<SearchKey, Boolean> memo = new LinkedHashMap<>();
        // Candidates step by one, so at most maxAvailableDenomination searches are run.
        for (long candidate = amount; candidate <= upperBound; candidate++) {
            int[] plan = new int[DESC_VALUES.length];
            if (!searchExactPlan(0, candidate, availableCounts, plan, memo)) {
                continue;
            }

            LinkedHashMap<Long, Integer> result = new LinkedHashMap<>();
            for (int i = 0; i < DESC_VALUES.length; i++) {
                if (plan[i] > 0) {
                    result.put(DESC_VALUES[i], plan[i]);
                }
            }
            return new CollectionPlan(result, candidate, candidate - amount);
        }

        return null;
    }

    /**
     * Depth-first search that fills plan[index..] so the chips sum to remaining, trying the most
     * chips of the current denomination first, which favours fewer and larger chips. It returns
     * true with the plan complete, or false with plan[index] reset to 0.
     */
    private static boolean searchExactPlan(int index, long remaining, int[] availableCounts,
        int[] plan, Map<SearchKey, Boolean> memo) {
        if (remaining == 0L) {
            // Zeroes the remaining denominations so the plan lists only the chips actually used.
            java.util.Arrays.fill(plan, index, plan.length, 0);
            return true;
        }
        if (index >= DESC_VALUES.length) {
            return false;
        }

        SearchKey key = new SearchKey(index, remaining);
        Boolean known = memo.get(key);
        if (known != null && !known) {
            return false;
        }

        long value = DESC_VALUES[index];
        // Capped by the count held and by how many fit into remaining; for example, remaining 80
        // at value 25 with 5 held allows at most 3.
        int maxUse = (int) Math.min((long) availableCounts[index], remaining / value);
        for (int use = maxUse; use >= 0; use--) {
            plan[index] = use;
            long nextRemaining = remaining - ((long) use * value);
            if (searchExactPlan(index + 1, nextRemaining, availableCounts, plan, memo)) {
                return true;
            }
        }

        plan[index] = 0;
        memo.put(key, false);
        return false;
    }

    /**
     * Starts every registered denomination at 0, so the map has one entry per value in ascending
     * order, then adds each chip stack's count to its denomination; several stacks of one value
     * are summed.
     */
    private static Map<Long, Integer> countChipStacks(class_3222 player) {
        LinkedHashMap<Long, Integer> counts = new LinkedHashMap<>();
        for (long value : CashClerkRegistry.chipValuesAscending()) {
            counts.put(value, 0);
        }

        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!(stack.method_7909() instanceof CasinoChipItem chip)) {
                continue;
            }
            counts.merge(chip.denomination(), stack.method_7947(), Integer::sum);
        }
        return counts;
    }

    /**
     * Walks slots in order and takes from each matching stack until count chips are gone, so
     * earlier slots empty first. Any count left over means the inventory changed since the tally,
     * and the exception comes after the removals already made.
     */
    private static void removeChipStacks(class_3222 player, long denomination, int count) {
        int remaining = count;
        for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            if (!(stack.method_7909() instanceof CasinoChipItem chip)) {
                continue;
            }
            if (chip.denomination() != denomination) {
                continue;
            }

            int taken = Math.min(remaining, stack.method_7947());
            stack.method_7934(taken);
            remaining -= taken;
        }

        if (remaining > 0) {
            throw new IllegalStateException("Chip removal plan desynced for denomination $" + denomination);
        }
    }

    /**
     * Returns a reversed copy, leaving the registry's array as it was.
     */
    private static long[] reverse(long[] values) {
        long[] reversed = java.util.Arrays.copyOf(values, values.length);
        for (int i = 0; i < reversed.length / 2; i++) {
            long tmp = reversed[i];
            reversed[i] = reversed[reversed.length - 1 - i];
            reversed[reversed.length - 1 - i] = tmp;
        }
        return reversed;
    }

    /**
     * One denomination and how many chips of it decomposeValue assigns.
     */
    public record ChipStack(long denomination, int count) {
    }

    /**
     * collectedValue is the sum of stackPlan's chips; changeValue is collectedValue minus the
     * requested amount.
     */
    public record CollectionPlan(Map<Long, Integer> stackPlan, long collectedValue, long changeValue) {
    }

    /**
     * Memo key for searchExactPlan: position in DESC_VALUES plus the value still to be covered.
     */
    private record SearchKey(int index, long remaining) {
    }
}
