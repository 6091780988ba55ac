// Stand-in for Minecraft's ScreenHandlerType (class_3917): the kinds of container screen (compared by identity).
package net.minecraft;

/**
 * Only a name, unlike Minecraft's ScreenHandlerType: no handler factory and no registry entry.
 */
public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("generic_9x1");
    public static final class_3917<class_1707> field_17326 = new class_3917<>("generic_9x3");
    public static final class_3917<class_1707> field_18666 = new class_3917<>("generic_9x4");
    public static final class_3917<class_1707> field_18667 = new class_3917<>("generic_9x5");
    public static final class_3917<class_1707> field_17327 = new class_3917<>("generic_9x6");
    public static final class_3917<class_1728> field_17340 = new class_3917<>("merchant");

    private final String name;

    private class_3917(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
