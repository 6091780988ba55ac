// Stand-in for Minecraft's MerchantScreenHandler (class_1728): two cost slots and a result slot over a merchant's offers.
package net.minecraft;

public class class_1728 extends class_1703 {
    private static final int INPUT_1 = 0;
    private static final int INPUT_2 = 1;
    private static final int OUTPUT = 2;

    private final class_1915 merchant;
    private final class_1661 playerInventory;
    private final class_1277 merchantInventory = new class_1277(3) {
        @Override
        public void method_5431() {
            super.method_5431();
            if (!updating) {
                updateResult();
            }
        }
    };
    private int recipeIndex;
    private class_1914 currentOffer;
    private boolean updating;

    public class_1728(int syncId, class_1661 playerInventory, class_1915 merchant) {
        super(class_3917.field_17340, syncId);
        this.merchant = merchant;
        this.playerInventory = playerInventory;
    }

    /** The merchant's offers as they are now (read again every time). */
    public class_1916 method_17438() {
        return merchant.method_8264();
    }


    public void method_7650(int index) {
        this.recipeIndex = index;
        updateResult();
    }

    /** Selects an offer and moves its costs from the player's inventory into the cost slots. */
    public void method_20215(int index) {
        method_7650(index);
        class_1916 offers = method_17438();
        if (index < 0 || index >= offers.size()) {
            return;
        }
        returnInputs();
        class_1914 offer = offers.get(index);
        updating = true;
        merchantInventory.method_5447(INPUT_1, takeFromPlayer(offer.method_19272()));
        merchantInventory.method_5447(INPUT_2, takeFromPlayer(offer.method_8247()));
        updating = false;
        updateResult();
    }

    /** Re-reads the offers and shows the result of the one the cost slots pay for. */
    private void updateResult() {
        class_1799 first = merchantInventory.method_5438(INPUT_1);
        class_1799 second = merchantInventory.method_5438(INPUT_2);
        class_1916 offers = method_17438();
        class_1914 offer = null;
        if (!first.method_7960() || !second.method_7960()) {
            offer = offers.method_8267(first, second, recipeIndex);
            if (offer == null) {
                offer = offers.method_8267(second, first, recipeIndex);
            }
        }
        if (offer != null && offer.method_8255()) {
            offer = null;
        }
        currentOffer = offer;
        updating = true;
        merchantInventory.method_5447(OUTPUT, offer == null ? class_1799.field_8037 : offer.method_18019());
        updating = false;
        if (offer != null) {
            merchant.method_8258(merchantInventory.method_5438(OUTPUT));
        }
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return merchant.method_65125(player);
    }

    /** Shift-click: on the result slot this makes the trade once (costs taken, result to the player, merchant told). */
    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        if (slot == OUTPUT) {
            return trade(player);
        }
        if (slot == INPUT_1 || slot == INPUT_2) {
            class_1799 stack = merchantInventory.method_5441(slot);
            // A cost stack that does not fit is dropped at the player here; Minecraft's quick move
            // leaves it in the slot.
            offerOrDrop(player, stack);
            updateResult();
            return stack;
        }
        return class_1799.field_8037;
    }

    private class_1799 trade(class_1657 player) {
        updateResult();
        class_1914 offer = currentOffer;
        if (offer == null) {
            return class_1799.field_8037;
        }
        class_1799 first = merchantInventory.method_5438(INPUT_1);
        class_1799 second = merchantInventory.method_5438(INPUT_2);
        if (!offer.method_19274(first, second) && !offer.method_19274(second, first)) {
            return class_1799.field_8037;
        }
        class_1799 result = offer.method_18019();
        class_1799 given = result.method_7972();
        updating = true;
        merchantInventory.method_5447(INPUT_1, first.method_7960() ? class_1799.field_8037 : first);
        merchantInventory.method_5447(INPUT_2, second.method_7960() ? class_1799.field_8037 : second);
        merchantInventory.method_5447(OUTPUT, class_1799.field_8037);
        updating = false;
        // The result goes into the inventory or is dropped when it does not fit; Minecraft's
        // shift-click on the result makes no trade when none of it fits.
        offerOrDrop(player, given);
        offer.method_8244();
        merchant.method_8262(offer);
        merchant.method_19271(merchant.method_19269() + offer.method_19279());
        updateResult();
        return result;
    }

    /** Closing ends the trade: the merchant loses its customer and the cost slots go back to the player. */
    @Override
    public void method_7595(class_1657 player) {
        super.method_7595(player);
        merchant.method_8259(null);
        returnInputs();
    }

    private void returnInputs() {
        updating = true;
        for (int slot : new int[] {INPUT_1, INPUT_2}) {
            class_1799 stack = merchantInventory.method_5441(slot);
            if (!stack.method_7960()) {
                offerOrDrop(playerInventory.field_7546, stack);
            }
        }
        merchantInventory.method_5447(OUTPUT, class_1799.field_8037);
        updating = false;
        currentOffer = null;
    }

    /** Removes up to the wanted stack's count of its item from the player's inventory and returns it. */
    private class_1799 takeFromPlayer(class_1799 wanted) {
        if (wanted.method_7960()) {
            return class_1799.field_8037;
        }
        class_1799 taken = class_1799.field_8037;
        // This scans every inventory slot, the armour and off hand included; Minecraft fills the
        // cost slots only from the 36 main and hotbar slots.
        for (int i = 0; i < playerInventory.method_5439() && taken.method_7947() < wanted.method_7947(); i++) {
            class_1799 stack = playerInventory.method_5438(i);
            if (!stack.method_31574(wanted.method_7909())) {
                continue;
            }
            if (!taken.method_7960() && !class_1799.method_31577(taken, stack)) {
                continue;
            }
            class_1799 part = stack.method_7971(wanted.method_7947() - taken.method_7947());
            if (taken.method_7960()) {
                taken = part;
            } else {
                taken.method_7933(part.method_7947());
            }
        }
        playerInventory.method_5431();
        return taken;
    }
}
