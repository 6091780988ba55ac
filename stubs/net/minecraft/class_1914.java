// Stand-in for Minecraft's TradeOffer (class_1914): one or two costs, a result, and a use counter.
package net.minecraft;

import java.util.Optional;

public class class_1914 {
    private final class_9306 firstBuyItem;
    private final Optional<class_9306> secondBuyItem;
    private final class_1799 sellItem;
    private final int maxUses;
    private final int merchantExperience;
    private final float priceMultiplier;
    private int uses;

    public class_1914(class_9306 buyItem, class_1799 sellItem, int maxUses, int merchantExperience, float priceMultiplier) {
        this(buyItem, Optional.empty(), sellItem, maxUses, merchantExperience, priceMultiplier);
    }

    public class_1914(class_9306 firstBuyItem, Optional<class_9306> secondBuyItem, class_1799 sellItem, int maxUses,
            int merchantExperience, float priceMultiplier) {
        this.firstBuyItem = firstBuyItem;
        this.secondBuyItem = secondBuyItem;
        this.sellItem = sellItem;
        this.maxUses = maxUses;
        this.merchantExperience = merchantExperience;
        this.priceMultiplier = priceMultiplier;
    }

    /** The first cost as a stack with its count. */
    public class_1799 method_19272() {
        // Gives the base count only, unlike Minecraft, which adjusts the displayed first cost for
        // demand and special price.
        return firstBuyItem.itemStack();
    }

    /** The second cost as a stack, or EMPTY when there is none. */
    public class_1799 method_8247() {
        return secondBuyItem.map(class_9306::itemStack).orElse(class_1799.field_8037);
    }

    /** The stored result stack itself. */
    public class_1799 method_8250() {
        return sellItem;
    }

    public class_1799 method_18019() {
        return sellItem.method_7972();
    }

    public int method_19279() {
        return merchantExperience;
    }

    public boolean method_8255() {
        return uses >= maxUses;
    }

    public void method_8244() {
        uses++;
    }

    /** The given stacks cover the costs: right items, enough of each, and nothing in the second slot when only one is asked. */
    public boolean method_16956(class_1799 first, class_1799 second) {
        if (!firstBuyItem.matches(first) || first.method_7947() < firstBuyItem.count()) {
            return false;
        }
        if (secondBuyItem.isEmpty()) {
            return second.method_7960();
        }
        return secondBuyItem.get().matches(second) && second.method_7947() >= secondBuyItem.get().count();
    }

    /** Takes the costs off the given stacks if they cover them. */
    public boolean method_19274(class_1799 first, class_1799 second) {
        if (!method_16956(first, second)) {
            return false;
        }
        first.method_7934(firstBuyItem.count());
        secondBuyItem.ifPresent(cost -> second.method_7934(cost.count()));
        return true;
    }
}
