// Stand-in for Minecraft's DataComponentTypes (class_9334): only the components this mod (and the stand-ins) use.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_2561> field_49631 = new class_9331<>("minecraft:custom_name");
    public static final class_9331<class_9290> field_49632 = new class_9331<>("minecraft:lore");
    public static final class_9331<class_9304> field_49633 = new class_9331<>("minecraft:enchantments");
    public static final class_9331<class_9280> field_49637 = new class_9331<>("minecraft:custom_model_data");
    public static final class_9331<class_9304> field_49643 = new class_9331<>("minecraft:stored_enchantments");
    public static final class_9331<class_2561> field_50239 = new class_9331<>("minecraft:item_name");

    private class_9334() {
    }
}
