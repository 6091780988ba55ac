// Stand-in for Minecraft's PlayerScreenHandler (class_1723): the player's own inventory screen, open when no other is.
package net.minecraft;

public class class_1723 extends class_1703 {
    private final class_1657 owner;

    public class_1723(class_1661 inventory, boolean onServer, class_1657 owner) {
        super(null, 0);
        this.owner = owner;
    }

    @Override
    public boolean method_7597(class_1657 player) {
        return player == owner;
    }
}
