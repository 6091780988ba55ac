// Stand-in for Minecraft's WanderAroundFarGoal (class_1394): only what this mod calls.
package net.minecraft;

/** Random wandering; this stand-in keeps mobs where the mod's own code sends them, so it never starts. */
public class class_1394 extends class_1352 {
    private final class_1314 mob;
    private final double speed;

    public class_1394(class_1314 mob, double speed) {
        this.mob = mob;
        this.speed = speed;
    }

    @Override
    public boolean method_6264() {
        return false;
    }
}
