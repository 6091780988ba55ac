// Stand-in for Minecraft's Text (class_2561): only what this mod calls.
package net.minecraft;

import com.mojang.brigadier.Message;

public interface class_2561 extends Message {

    static class_5250 method_43470(String string) {
        return new class_5250(string);
    }

    /** No language files here: a translatable text shows its key. */
    static class_5250 method_43471(String key) {
        return new class_5250(key);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    /** The text's own string, without its siblings. */
    String content();

    class_2583 method_10866();

    java.util.List<class_2561> method_10855();

    /** The plain string: own content followed by every sibling's string. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(content());
        for (class_2561 sibling : method_10855()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(content());
        copy.method_10862(method_10866());
        for (class_2561 sibling : method_10855()) {
            copy.method_10852(sibling);
        }
        return copy;
    }
}
