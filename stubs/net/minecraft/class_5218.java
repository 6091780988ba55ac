// Stand-in for Minecraft's WorldSavePath (class_5218): only what this mod calls.
package net.minecraft;

public final class class_5218 {
    /** The world folder itself. */
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    private class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    /** The path below the world folder. */
    public String relativePath() {
        return relativePath;
    }

    @Override
    public String toString() {
        return "/" + relativePath;
    }
}
