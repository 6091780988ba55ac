// Stand-in for Minecraft's EntityNavigation (class_1408): only what this mod calls.
package net.minecraft;

/** Walks the mob in a straight line toward the requested spot, one step each tick. */
public class class_1408 {
    protected final class_1308 mob;
    private class_243 target;
    private double speed;

    public class_1408(class_1308 mob) {
        this.mob = mob;
    }

    /**
     * Always returns true and only stores the point, which the tick then walks to in a straight
     * line; Minecraft's navigation first searches for a path and returns false when none is found.
     */
    public boolean method_6337(double x, double y, double z, double speed) {
        this.target = new class_243(x, y, z);
        this.speed = speed;
        return true;
    }

    public void method_6340() {
        this.target = null;
    }

    public boolean method_6357() {
        return target == null;
    }

    /** One tick of movement. */
    public void method_6360() {
        if (target == null) {
            return;
        }
        double dx = target.field_1352 - mob.method_23317();
        double dy = target.field_1351 - mob.method_23318();
        double dz = target.field_1350 - mob.method_23321();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double step = Math.max(0.0, speed * mob.method_6029());
        if (distance <= step || distance < 1.0e-4) {
            mob.method_33574(target);
            target = null;
            return;
        }
        if (step <= 0.0) {
            return;
        }
        if (dx * dx + dz * dz > 1.0e-8) {
            float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
            mob.method_36456(yaw);
            mob.method_5636(yaw);
            mob.method_5847(yaw);
        }
        double f = step / distance;
        mob.method_5814(mob.method_23317() + dx * f, mob.method_23318() + dy * f, mob.method_23321() + dz * f);
    }
}
