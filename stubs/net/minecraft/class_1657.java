// Stand-in for Minecraft's PlayerEntity (class_1657): only what this mod calls.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import org.jetbrains.annotations.Nullable;

public abstract class class_1657 extends class_1309 implements class_9015 {
    private final GameProfile gameProfile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    public final class_1723 field_7498;
    public class_1703 field_7512;

    public class_1657(class_1937 world, GameProfile profile) {
        super(null, world);
        this.gameProfile = profile;
        this.method_5826(profile.id());
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(this.inventory, true, this);
        this.field_7512 = this.field_7498;
    }

    public GameProfile method_7334() {
        return gameProfile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public abstract boolean method_68878();

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(gameProfile.name());
    }

    @Override
    public String method_5820() {
        return gameProfile.name();
    }

    /** The main hand is the inventory's selected slot, the off hand its slot 40. */
    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : inventory.method_5438(class_1661.OFF_HAND_SLOT);
    }

    @Override
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            // The main hand is written to hotbar slot 0 here, because this stub's selected slot
            // never changes; in Minecraft it is whichever hotbar slot the player has selected.
            inventory.method_5447(class_1661.SELECTED_SLOT, stack);
        } else {
            inventory.method_5447(class_1661.OFF_HAND_SLOT, stack);
        }
    }

    /** Plain players show nothing; a server player overrides this. */
    public void method_7353(class_2561 message, boolean overlay) {
    }

    public OptionalInt method_17355(@Nullable class_3908 factory) {
        return OptionalInt.empty();
    }

    public void method_17354(int syncId, class_1916 offers, int levelProgress, int experience, boolean leveled,
            boolean refreshable) {
    }

    public void method_7346() {
        this.field_7512 = this.field_7498;
    }

    /** Throws the stack out in front of the player, as an item entity in its world. */
    @Nullable
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) {
            return null;
        }
        // The item entity gets no velocity in this stub, so it stays where it appears; Minecraft's
        // player drop throws it forward.
        class_1542 item = new class_1542(method_73183(), method_23317(), method_33571().field_1351 - 0.3, method_23321(), stack);
        method_73183().method_8649(item);
        return item;
    }
}
