// Stand-in for Minecraft's SyncedClientOptions (class_8791): only what this mod calls.
package net.minecraft;

public record class_8791(String language, int viewDistance) {

    public static class_8791 method_53821() {
        return new class_8791("en_us", 2);
    }
}
