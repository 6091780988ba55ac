// Stand-in for Minecraft's Entity (class_1297): only what this mod calls.
package net.minecraft;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    public float field_5982;
    public float field_6004;
    public int field_6012;
    private class_5529 removalReason;
    private class_2561 customName;
    private boolean customNameVisible;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean silent;
    private boolean sneaking;
    private class_1297 vehicle;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_1937 method_73183() {
        return world;
    }

    public int method_5628() {
        return id;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    // ---- position and rotation ----

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_73189() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public float method_5751() {
        return type == null ? 1.62F : type.method_18386() * 0.85F;
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5707(class_243 pos) {
        double dx = x - pos.field_1352;
        double dy = y - pos.field_1351;
        double dz = z - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public float method_36454() {
        return yaw;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public float method_5791() {
        return 0.0F;
    }

    public void method_5847(float headYaw) {
    }

    public void method_5636(float bodyYaw) {
    }

    public class_2350 method_5735() {
        int quarter = Math.floorMod((int) Math.floor(yaw / 90.0 + 0.5), 4);
        return switch (quarter) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    // ---- flags ----

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void method_5648(boolean invisible) {
        this.invisible = invisible;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean method_5715() {
        return sneaking;
    }

    // ---- names ----

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    public class_2561 method_5477() {
        if (customName != null) {
            return customName;
        }
        return type == null ? class_2561.method_43470("entity") : type.method_5897();
    }

    /**
     * Returns the bare name here, whereas Minecraft's Entity decorates it with the scoreboard
     * team's formatting and adds a hover event and the UUID as insertion text.
     */
    public class_2561 method_5476() {
        return method_5477();
    }

    // ---- riding ----

    public boolean method_5765() {
        return vehicle != null;
    }

    public void method_5848() {
        this.vehicle = null;
    }

    /** A player right-clicks this entity. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    // ---- life cycle ----

    /** One game tick; subclasses override and call super. */
    public void method_5773() {
        this.field_5982 = yaw;
        this.field_6004 = pitch;
        this.field_6012++;
    }

    public boolean method_5805() {
        return !method_31481();
    }

    public boolean method_31481() {
        return removalReason != null;
    }

    /**
     * Only records the first reason given, whereas Minecraft's Entity also dismounts it, drops its
     * passengers and tells its world's change listener, so here the vehicle field stays set after
     * removal.
     */
    public void method_5650(class_5529 reason) {
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    // ---- saved data ----

    public void method_5652(class_11372 view) {
    }

    public void method_5749(class_11368 view) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + method_5477().getString() + ", id=" + id + ", uuid=" + uuid
                + ", pos=" + x + "," + y + "," + z + (method_31481() ? ", removed" : "") + "]";
    }

    /** Entity.RemovalReason: why an entity left its world. */
    public enum class_5529 {
        field_26999,
        field_27001
    }
}
