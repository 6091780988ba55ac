// Stand-in for Minecraft's LivingEntity (class_1309): only what this mod calls.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public float field_6283;
    public float field_6220;
    public float field_6241;
    public float field_6259;
    private class_1799 mainHandStack = class_1799.field_8037;
    private class_1799 offHandStack = class_1799.field_8037;
    private static final float MOVEMENT_SPEED = 0.25F;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public float method_5791() {
        return field_6241;
    }

    @Override
    public void method_5847(float headYaw) {
        this.field_6241 = headYaw;
    }

    @Override
    public void method_5636(float bodyYaw) {
        this.field_6283 = bodyYaw;
    }

    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? mainHandStack : offHandStack;
    }

    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) {
            mainHandStack = stack;
        } else {
            offHandStack = stack;
        }
    }

    /** Swinging the hand is an animation for clients; nothing changes on the server. */
    public void method_6104(class_1268 hand) {
    }

    /**
     * Always 0.25 in this stub, whatever the entity; in Minecraft the value is the movement speed
     * the entity holds, set from its movement speed attribute.
     */
    public float method_6029() {
        return MOVEMENT_SPEED;
    }

    @Override
    public void method_5773() {
        this.field_6220 = field_6283;
        this.field_6259 = field_6241;
        super.method_5773();
    }
}
