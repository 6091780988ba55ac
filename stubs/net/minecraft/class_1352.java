// Stand-in for Minecraft's Goal (class_1352): only what this mod calls.
package net.minecraft;

/** An AI goal; the goal selector starts it when it can start and ticks it while it should continue. */
public abstract class class_1352 {
    public abstract boolean method_6264();

    public boolean method_6266() {
        return method_6264();
    }

    public void method_6269() {
    }

    public void method_6270() {
    }

    public void method_6268() {
    }
}
