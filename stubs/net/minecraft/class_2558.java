// Stand-in for Minecraft's ClickEvent (class_2558): only what this mod calls.
package net.minecraft;

public interface class_2558 {

    /** ClickEvent.SuggestCommand: puts the command into the chat box. */
    record class_10610(String command) implements class_2558 {
    }
}
