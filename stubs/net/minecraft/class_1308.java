// Stand-in for Minecraft's MobEntity (class_1308): only what this mod calls.
package net.minecraft;

public abstract class class_1308 extends class_1309 {
    protected final class_1355 field_6201 = new class_1355();
    protected class_1408 field_6189;
    private boolean persistent;

    protected class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
        this.field_6189 = new class_1408(this);
        if (world != null && !world.method_8608()) {
            method_5959();
        }
    }

    /** Adds this mob's goals; called once from the constructor on the server. */
    protected void method_5959() {
    }

    public static class_5132.class_5133 method_26828() {
        return class_5132.method_26861()
                .method_26867(class_5134.field_23716)
                .method_26867(class_5134.field_23719)
                .method_26868(class_5134.field_23717, 16.0D);
    }

    public class_1408 method_5942() {
        return field_6189;
    }

    public void method_5971() {
        this.persistent = true;
    }

    /** Right-click by a player; MobEntity sends it to interactMob. */
    @Override
    public final class_1269 method_5688(class_1657 player, class_1268 hand) {
        return method_5992(player, hand);
    }

    protected class_1269 method_5992(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_73183() != null && !method_73183().method_8608() && !method_31481()) {
            field_6201.method_6275();
            field_6189.method_6360();
        }
    }
}
