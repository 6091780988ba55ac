// Stand-in for Minecraft's Items (class_1802): only the items this mod names, registered under their vanilla ids.
package net.minecraft;

/**
 * Each item here is a plain item, or for the dyes a dye item that holds only its colour, with a
 * max stack size and a registry key and no more. In vanilla, block items such as stone, torch or
 * barrel place their block, and items such as bows, buckets, ender pearls or dyes (on sheep and
 * signs) have their own use behaviour. Here, using any of them on a block gives the default result
 * of the item stub.
 */
public final class class_1802 {
    public static final class_1792 field_8162 = register("air", 64);
    public static final class_1792 field_27064 = register("amethyst_block", 64);
    public static final class_1792 field_27063 = register("amethyst_shard", 64);
    public static final class_1792 field_8279 = register("apple", 64);
    public static final class_1792 field_8107 = register("arrow", 64);
    public static final class_1792 field_16307 = register("barrel", 64);
    public static final class_1792 field_8077 = register("barrier", 64);
    public static final class_1792 field_8704 = register("black_concrete", 64);
    public static final class_1792 field_8226 = dye("black_dye", class_1767.field_7963);
    public static final class_1792 field_8157 = register("black_stained_glass_pane", 64);
    public static final class_1792 field_8183 = register("blaze_powder", 64);
    public static final class_1792 field_8894 = register("blaze_rod", 64);
    public static final class_1792 field_8345 = dye("blue_dye", class_1767.field_7966);
    public static final class_1792 field_8529 = register("book", 64);
    public static final class_1792 field_8102 = register("bow", 1);
    public static final class_1792 field_8229 = register("bread", 64);
    public static final class_1792 field_8099 = dye("brown_dye", class_1767.field_7957);
    public static final class_1792 field_42716 = register("brush", 1);
    public static final class_1792 field_8550 = register("bucket", 16);
    public static final class_1792 field_28408 = register("bundle", 1);
    public static final class_1792 field_17534 = register("cake", 1);
    public static final class_1792 field_17346 = register("campfire", 64);
    public static final class_1792 field_16313 = register("cartography_table", 64);
    public static final class_1792 field_8665 = register("charcoal", 64);
    public static final class_1792 field_8233 = register("chorus_fruit", 64);
    public static final class_1792 field_8557 = register("clock", 64);
    public static final class_1792 field_8713 = register("coal", 64);
    public static final class_1792 field_8797 = register("coal_block", 64);
    public static final class_1792 field_8857 = register("comparator", 64);
    public static final class_1792 field_8251 = register("compass", 64);
    public static final class_1792 field_8176 = register("cooked_beef", 64);
    public static final class_1792 field_8509 = register("cooked_salmon", 64);
    public static final class_1792 field_8423 = register("cookie", 64);
    public static final class_1792 field_27071 = register("copper_block", 64);
    public static final class_1792 field_27022 = register("copper_ingot", 64);
    public static final class_1792 field_8465 = register("crafting_table", 64);
    public static final class_1792 field_8399 = register("crossbow", 1);
    public static final class_1792 field_8632 = dye("cyan_dye", class_1767.field_7955);
    public static final class_1792 field_8477 = register("diamond", 64);
    public static final class_1792 field_8556 = register("diamond_axe", 1);
    public static final class_1792 field_8603 = register("diamond_block", 64);
    public static final class_1792 field_8285 = register("diamond_boots", 1);
    public static final class_1792 field_8058 = register("diamond_chestplate", 1);
    public static final class_1792 field_8805 = register("diamond_helmet", 1);
    public static final class_1792 field_8527 = register("diamond_hoe", 1);
    public static final class_1792 field_8348 = register("diamond_leggings", 1);
    public static final class_1792 field_8377 = register("diamond_pickaxe", 1);
    public static final class_1792 field_8250 = register("diamond_shovel", 1);
    public static final class_1792 field_8802 = register("diamond_sword", 1);
    public static final class_1792 field_8833 = register("elytra", 1);
    public static final class_1792 field_8687 = register("emerald", 64);
    public static final class_1792 field_8733 = register("emerald_block", 64);
    public static final class_1792 field_8598 = register("enchanted_book", 1);
    public static final class_1792 field_8466 = register("ender_chest", 64);
    public static final class_1792 field_8449 = register("ender_eye", 64);
    public static final class_1792 field_8634 = register("ender_pearl", 16);
    public static final class_1792 field_8287 = register("experience_bottle", 64);
    public static final class_1792 field_8884 = register("flint_and_steel", 1);
    public static final class_1792 field_8597 = register("glistering_melon_slice", 64);
    public static final class_1792 field_8494 = register("gold_block", 64);
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    public static final class_1792 field_8397 = register("gold_nugget", 64);
    public static final class_1792 field_8463 = register("golden_apple", 64);
    public static final class_1792 field_8753 = register("golden_boots", 1);
    public static final class_1792 field_8071 = register("golden_carrot", 64);
    public static final class_1792 field_8862 = register("golden_helmet", 1);
    public static final class_1792 field_8845 = register("golden_sword", 1);
    public static final class_1792 field_8298 = dye("gray_dye", class_1767.field_7944);
    public static final class_1792 field_8871 = register("gray_stained_glass_pane", 64);
    public static final class_1792 field_8120 = register("green_concrete", 64);
    public static final class_1792 field_8408 = dye("green_dye", class_1767.field_7942);
    public static final class_1792 field_8475 = register("iron_axe", 1);
    public static final class_1792 field_8076 = register("iron_bars", 64);
    public static final class_1792 field_8773 = register("iron_block", 64);
    public static final class_1792 field_8660 = register("iron_boots", 1);
    public static final class_1792 field_8523 = register("iron_chestplate", 1);
    public static final class_1792 field_8743 = register("iron_helmet", 1);
    public static final class_1792 field_8620 = register("iron_ingot", 64);
    public static final class_1792 field_8396 = register("iron_leggings", 1);
    public static final class_1792 field_8675 = register("iron_nugget", 64);
    public static final class_1792 field_8403 = register("iron_pickaxe", 1);
    public static final class_1792 field_8371 = register("iron_sword", 1);
    public static final class_1792 field_8143 = register("item_frame", 64);
    public static final class_1792 field_8565 = register("jukebox", 64);
    public static final class_1792 field_16539 = register("lantern", 64);
    public static final class_1792 field_8055 = register("lapis_block", 64);
    public static final class_1792 field_8759 = register("lapis_lazuli", 64);
    public static final class_1792 field_8865 = register("lever", 64);
    public static final class_1792 field_8364 = register("light_blue_concrete", 64);
    public static final class_1792 field_8273 = dye("light_blue_dye", class_1767.field_7951);
    public static final class_1792 field_8196 = register("light_blue_stained_glass_pane", 64);
    public static final class_1792 field_8851 = dye("light_gray_dye", class_1767.field_7967);
    public static final class_1792 field_8240 = register("light_gray_stained_glass_pane", 64);
    public static final class_1792 field_27051 = register("lightning_rod", 64);
    public static final class_1792 field_8839 = register("lime_concrete", 64);
    public static final class_1792 field_8131 = dye("lime_dye", class_1767.field_7961);
    public static final class_1792 field_8581 = register("lime_stained_glass_pane", 64);
    public static final class_1792 field_8669 = dye("magenta_dye", class_1767.field_7958);
    public static final class_1792 field_8103 = register("milk_bucket", 1);
    public static final class_1792 field_35358 = register("music_disc_otherside", 1);
    public static final class_1792 field_8448 = register("name_tag", 64);
    public static final class_1792 field_8137 = register("nether_star", 64);
    public static final class_1792 field_22020 = register("netherite_ingot", 64);
    public static final class_1792 field_22024 = register("netherite_pickaxe", 1);
    public static final class_1792 field_22021 = register("netherite_scrap", 64);
    public static final class_1792 field_22022 = register("netherite_sword", 1);
    public static final class_1792 field_8771 = register("orange_concrete", 64);
    public static final class_1792 field_8492 = dye("orange_dye", class_1767.field_7946);
    public static final class_1792 field_8761 = register("orange_stained_glass_pane", 64);
    public static final class_1792 field_8204 = register("painting", 64);
    public static final class_1792 field_8407 = register("paper", 64);
    public static final class_1792 field_8330 = dye("pink_dye", class_1767.field_7954);
    public static final class_1792 field_8741 = register("pumpkin_pie", 64);
    public static final class_1792 field_8296 = dye("purple_dye", class_1767.field_7945);
    public static final class_1792 field_8739 = register("purple_stained_glass_pane", 64);
    public static final class_1792 field_33401 = register("raw_copper", 64);
    public static final class_1792 field_33402 = register("raw_gold", 64);
    public static final class_1792 field_8197 = register("red_concrete", 64);
    public static final class_1792 field_8264 = dye("red_dye", class_1767.field_7964);
    public static final class_1792 field_8879 = register("red_stained_glass_pane", 64);
    public static final class_1792 field_8530 = register("redstone_torch", 64);
    public static final class_1792 field_8619 = register("repeater", 64);
    public static final class_1792 field_8175 = register("saddle", 1);
    public static final class_1792 field_8868 = register("shears", 1);
    public static final class_1792 field_8255 = register("shield", 1);
    public static final class_1792 field_8777 = register("slime_ball", 64);
    public static final class_1792 field_8543 = register("snowball", 16);
    public static final class_1792 field_8236 = register("spectral_arrow", 64);
    public static final class_1792 field_27070 = register("spyglass", 1);
    public static final class_1792 field_20391 = register("stone", 64);
    public static final class_1792 field_8781 = register("stone_button", 64);
    public static final class_1792 field_8615 = register("structure_void", 64);
    public static final class_1792 field_17525 = register("sunflower", 64);
    public static final class_1792 field_27019 = register("tinted_glass", 64);
    public static final class_1792 field_8810 = register("torch", 64);
    public static final class_1792 field_8288 = register("totem_of_undying", 1);
    public static final class_1792 field_8086 = register("villager_spawn_egg", 64);
    public static final class_1792 field_8446 = dye("white_dye", class_1767.field_7952);
    public static final class_1792 field_8674 = register("writable_book", 1);
    public static final class_1792 field_8192 = dye("yellow_dye", class_1767.field_7947);
    public static final class_1792 field_8703 = register("yellow_stained_glass_pane", 64);

    private class_1802() {
    }

    /**
     * Only the max stack size and registry key go into the settings, so none of these items get
     * the components vanilla gives them, such as max damage on tools and armour, food on apples,
     * bread or cooked meat, or fire resistance on netherite items.
     */
    private static class_1792 register(String path, int maxCount) {
        return class_2378.method_39197(class_7923.field_41178, key(path), new class_1792(settings(path).method_7889(maxCount)));
    }

    private static class_1792 dye(String path, class_1767 color) {
        return class_2378.method_39197(class_7923.field_41178, key(path), new class_1769(color, settings(path)));
    }

    private static class_1792.class_1793 settings(String path) {
        return new class_1792.class_1793().method_63686(key(path));
    }

    private static class_5321<class_1792> key(String path) {
        return class_5321.method_29179(class_7924.field_41197, class_2960.method_60655("minecraft", path));
    }
}
