// Stand-in for Minecraft's SimpleParticleType (class_2400): a particle without options; only what this mod calls.
package net.minecraft;

public final class class_2400 implements class_2394 {
    private final String id;

    public class_2400(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
