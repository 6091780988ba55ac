// Stand-in for Minecraft's Blocks (class_2246): only the blocks this mod names, plus air and the redstone block.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", class_4970.class_2251.method_9637().method_9634().method_42327().method_51371());
    public static final class_2248 field_10340 = register("stone", solid(1.5F));
    public static final class_2248 field_10161 = register("oak_planks", solid(2.0F));
    public static final class_2248 field_10075 = register("dark_oak_planks", solid(2.0F));
    public static final class_2248 field_9980 = register("crafting_table", solid(2.5F));
    public static final class_2248 field_10034 = register("chest", solid(2.5F));
    public static final class_2248 field_16328 = register("barrel", solid(2.5F));
    public static final class_2248 field_16336 = register("cartography_table", solid(2.5F));
    public static final class_2248 field_10223 = register("note_block", solid(0.8F));
    public static final class_2248 field_10314 = register("red_concrete", solid(1.8F));
    public static final class_2248 field_10146 = register("black_concrete", solid(1.8F));
    public static final class_2248 field_10028 = register("green_concrete", solid(1.8F));
    public static final class_2248 field_10205 = register("gold_block", solid(3.0F));
    public static final class_2248 field_10367 = register("green_wool", solid(0.8F));
    public static final class_2248 field_10374 = register("dark_oak_log", solid(2.0F));
    public static final class_2248 field_23874 = register("polished_blackstone", solid(2.0F));
    /** A redstone power source for the stand-in world's isReceivingRedstonePower. */
    public static final class_2248 field_10002 = register("redstone_block", solid(5.0F));

    static {
        // Its item, so a console player can place one (`hold minecraft:redstone_block`, then `use`). Registered here,
        // not in Items, because Items may be initialised while this class still is.
        class_5321<class_1792> key = class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", "redstone_block"));
        class_2378.method_39197(class_7923.field_41178, key, new class_1747(field_10002, new class_1792.class_1793().method_63686(key)));
    }

    private class_2246() {
    }

    private static class_4970.class_2251 solid(float strength) {
        return class_4970.class_2251.method_9637().method_9632(strength);
    }

    private static class_2248 register(String path, class_4970.class_2251 settings) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        class_2248 block = new class_2248(settings.method_63500(class_5321.method_29179(class_7924.field_41254, id)));
        return class_2378.method_10230(class_7923.field_41175, id, block);
    }
}
