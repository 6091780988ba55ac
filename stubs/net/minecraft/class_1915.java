// Stand-in for Minecraft's Merchant (class_1915): a trader with a customer and offers; sendOffers opens the trade screen.
package net.minecraft;

import java.util.OptionalInt;

public interface class_1915 {
    void method_8259(class_1657 customer);

    class_1657 method_8257();

    class_1916 method_8264();

    void method_8261(class_1916 offers);

    void method_8262(class_1914 offer);

    void method_8258(class_1799 stack);

    int method_19269();

    void method_19271(int experience);

    boolean method_19270();

    class_3414 method_18010();

    boolean method_38069();

    boolean method_65125(class_1657 player);

    /** Opens a merchant screen for the player and, if it opened, sends the current offers to it. */
    default void method_17449(class_1657 player, class_2561 name, int levelProgress) {
        OptionalInt syncId = player.method_17355(
                new class_747((id, playerInventory, p) -> new class_1728(id, playerInventory, this), name));
        if (syncId.isPresent()) {
            class_1916 offers = method_8264();
            if (!offers.isEmpty()) {
                // Always passes false as the last argument, unlike Minecraft, which passes the
                // merchant's canRefreshTrades().
                player.method_17354(syncId.getAsInt(), offers, levelProgress, method_19269(), method_19270(), false);
            }
        }
    }
}
