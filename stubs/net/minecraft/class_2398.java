// Stand-in for Minecraft's ParticleTypes (class_2398): only the particles this mod names (ids are plain guesses).
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11207 = new class_2400("minecraft:end_rod");
    public static final class_2400 field_11211 = new class_2400("minecraft:happy_villager");
    public static final class_2400 field_11215 = new class_2400("minecraft:composter");
    public static final class_2400 field_11220 = new class_2400("minecraft:firework");

    private class_2398() {
    }
}
