// Stand-in for Minecraft's TradeOfferList (class_1916): a list of offers (equality is identity, so indexOf finds the same offer).
package net.minecraft;

import java.util.ArrayList;

public class class_1916 extends ArrayList<class_1914> {
    public class_1916() {
    }

    /** The offer at index if the stacks pay for it, else the first offer they pay for, else null. */
    public class_1914 method_8267(class_1799 first, class_1799 second, int index) {
        if (index >= 0 && index < size()) {
            class_1914 offer = get(index);
            return offer.method_16956(first, second) ? offer : null;
        }
        for (class_1914 offer : this) {
            if (offer.method_16956(first, second)) {
                return offer;
            }
        }
        return null;
    }
}
