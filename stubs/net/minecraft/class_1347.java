// Stand-in for Minecraft's SwimGoal (class_1347): only what this mod calls.
package net.minecraft;

/** Keeps a mob afloat in water; this stand-in has no fluids, so it never starts. */
public class class_1347 extends class_1352 {
    private final class_1308 mob;

    public class_1347(class_1308 mob) {
        this.mob = mob;
    }

    @Override
    public boolean method_6264() {
        return false;
    }
}
