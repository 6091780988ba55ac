// Stand-in for Digital Chest's DigitalChestMutationService: only what this mod calls.
package com.digitalchest.mutation;

import com.digitalchest.storage.DigitalStorage;

import java.util.Iterator;

import net.minecraft.class_1799;

/** Takes items out of a storage channel. */
public final class DigitalChestMutationService {
    private DigitalChestMutationService() {
    }

    /**
     * Removes up to max items matching the filter (same item and components) and returns them as
     * one stack, or an empty stack when none match.
     */
    public static class_1799 withdrawStack(DigitalStorage storage, class_1799 filter, int max) {
        class_1799 taken = class_1799.field_8037;
        int remaining = max;
        Iterator<class_1799> it = storage.getItems().iterator();
        while (it.hasNext() && remaining > 0) {
            class_1799 stored = it.next();
            if (!class_1799.method_31577(stored, filter)) {
                continue;
            }
            int amount = Math.min(remaining, stored.method_7947());
            if (taken.method_7960()) {
                taken = stored.method_46651(amount);
            } else {
                taken.method_7933(amount);
            }
            stored.method_7934(amount);
            remaining -= amount;
            if (stored.method_7960()) {
                it.remove();
            }
        }
        return taken;
    }
}
