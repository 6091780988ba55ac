// Stand-in for Minecraft's LookAtEntityGoal (class_1361): only what this mod calls.
package net.minecraft;

/** Turning the head toward nearby entities is client-side looks only; here it never starts. */
public class class_1361 extends class_1352 {
    protected final class_1308 mob;
    protected final Class<? extends class_1309> targetType;
    protected final float range;

    public class_1361(class_1308 mob, Class<? extends class_1309> targetType, float range) {
        this.mob = mob;
        this.targetType = targetType;
        this.range = range;
    }

    @Override
    public boolean method_6264() {
        return false;
    }
}
