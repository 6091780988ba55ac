// Stand-in for Digital Chest's DigitalStorage: only what this mod calls.
package com.digitalchest.storage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;

/** One storage channel: the stacks it holds and its tier. */
public class DigitalStorage {
    private final List<class_1799> items = new ArrayList<>();
    private final Tier tier;

    public DigitalStorage(Tier tier) {
        this.tier = tier;
    }

    /** The stored stacks, one per kind of item; the list itself is the storage. */
    public List<class_1799> getItems() {
        return items;
    }

    public long getCachedTotalCount() {
        long total = 0;
        for (class_1799 stack : items) {
            total += stack.method_7947();
        }
        return total;
    }

    public Tier getTier() {
        return tier;
    }

    public enum Tier {
        BASIC("Basic");

        private final String displayName;

        Tier(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }
}
