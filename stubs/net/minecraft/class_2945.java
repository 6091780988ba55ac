// Stand-in for Minecraft's DataTracker (class_2945): only what this mod calls.
package net.minecraft;

public class class_2945 {
    /** DataTracker.SerializedEntry: one tracked value as sent to clients. */
    public record class_7834<T>(int id, T value) {
    }
}
