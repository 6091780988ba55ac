// Stand-in for Minecraft's SoundEvents (class_3417): only the sounds this mod names (ids are plain guesses).
package net.minecraft;

/**
 * Holds only fifteen sounds, each registered when the class loads, where Minecraft's SoundEvents
 * holds every vanilla sound.
 */
public final class class_3417 {
    public static final class_3414 field_14627 = register("entity.experience_orb.pickup");
    public static final class_3414 field_14699 = register("block.chest.locked");
    public static final class_3414 field_14709 = register("entity.player.levelup");
    public static final class_3414 field_14791 = register("block.anvil.land");
    public static final class_3414 field_14815 = register("entity.villager.yes");
    public static final class_3414 field_15008 = register("entity.villager.no");
    public static final class_3414 field_15100 = register("block.wooden_button.click_on");
    public static final class_3414 field_15131 = register("block.stone_button.click_on");
    public static final class_3414 field_15195 = register("ui.toast.challenge_complete");
    public static final class_3414 field_17481 = register("item.book.page_turn");
    public static final class_3414 field_17604 = register("block.barrel.open");
    public static final class_6880<class_3414> field_14725 = registerEntry("block.note_block.bit");
    public static final class_6880<class_3414> field_14793 = registerEntry("block.note_block.bell");
    public static final class_6880<class_3414> field_15047 = registerEntry("block.note_block.chime");
    public static final class_6880<class_3414> field_15204 = registerEntry("block.note_block.pling");

    private class_3417() {
    }

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880<class_3414> registerEntry(String path) {
        return class_7923.field_41172.method_47983(register(path));
    }
}
