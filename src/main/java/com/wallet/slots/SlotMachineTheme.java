/*
 * Describes one slot machine theme as an immutable record: symbols, per-reel strips, loot pools
 * per symbol, spin cost as a value or an item and count, a decoration item, sounds and an accent
 * color.
 */
package com.wallet.slots;

import java.util.List;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_3414;

import org.jetbrains.annotations.Nullable;

public record SlotMachineTheme(
        String id,
        String displayName,
        List<SlotSymbol> symbols,
        List<ReelStrip> reelStrips,
        Map<SlotSymbol, List<LootEntry>> lootPools,
        long defaultSpinCost,
        @Nullable class_1792 spinCostItem,
        int spinCostCount,
        class_1792 decorGlass,
        class_3414 spinTickSound,
        class_3414 reelStopSound,
        class_3414 smallWinSound,
        class_3414 jackpotSound,
        class_124 accentColor
) {

    /**
     * Recomputed on every call, so symbol weights 5, 3 and 2 give 10.
     */
    public int totalWeight() {
        int total = 0;
        for (var s : symbols) total += s.weight();
        return total;
    }

    /**
     * reel is a 0-based index into reelStrips, and an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public ReelStrip strip(int reel) {
        return reelStrips.get(reel);
    }

    @Nullable
    public class_1792 spinCostItem() {
        return spinCostItem;
    }
}
