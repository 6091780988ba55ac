// Replacement for Polymer's DisplayElement: the settings every display-entity element shares.
package eu.pb4.polymer.virtualentity.api.elements;

import eu.pb4.polymer.virtualentity.api.ElementHolder;

import net.minecraft.class_8104;
import net.minecraft.class_8113;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A virtual display entity: transformation, billboard, brightness, shadow, glow and interpolation.
 * The stand-in has no clients to send it to, so it keeps the values; tick() marks them as sent.
 */
public abstract class DisplayElement implements VirtualElement {
    @Nullable
    private ElementHolder holder;
    private final Vector3f translation = new Vector3f();
    private final Vector3f scale = new Vector3f(1, 1, 1);
    private final Quaternionf leftRotation = new Quaternionf();
    /**
     * The billboard mode stays null until it is set, so getBillboardMode gives null in this stub,
     * unlike Polymer, which reports the display entity's default FIXED mode.
     */
    private class_8113.class_8114 billboardMode;
    @Nullable
    private class_8104 brightness;
    private float shadowRadius;
    private int interpolationDuration;
    private int startInterpolation;
    private boolean glowing;
    private int glowColorOverride = -1;
    private boolean dirty = true;

    @Nullable
    @Override
    public ElementHolder getHolder() {
        return holder;
    }

    @Override
    public void setHolder(@Nullable ElementHolder holder) {
        this.holder = holder;
    }

    /** Sends changed values to the watching players; here it only clears the changed flag. */
    @Override
    public void tick() {
        dirty = false;
    }

    public boolean isDirty() {
        return dirty;
    }

    protected void markDirty() {
        dirty = true;
    }

    public void setTranslation(Vector3fc translation) {
        this.translation.set(translation);
        markDirty();
    }

    public Vector3f getTranslation() {
        return new Vector3f(translation);
    }

    public void setScale(Vector3fc scale) {
        this.scale.set(scale);
        markDirty();
    }

    public Vector3f getScale() {
        return new Vector3f(scale);
    }

    public void setLeftRotation(Quaternionfc rotation) {
        this.leftRotation.set(rotation);
        markDirty();
    }

    public Quaternionf getLeftRotation() {
        return new Quaternionf(leftRotation);
    }

    public void setBillboardMode(class_8113.class_8114 billboardMode) {
        this.billboardMode = billboardMode;
        markDirty();
    }

    public class_8113.class_8114 getBillboardMode() {
        return billboardMode;
    }

    public void setBrightness(@Nullable class_8104 brightness) {
        this.brightness = brightness;
        markDirty();
    }

    @Nullable
    public class_8104 getBrightness() {
        return brightness;
    }

    public void setShadowRadius(float shadowRadius) {
        this.shadowRadius = shadowRadius;
        markDirty();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setInterpolationDuration(int ticks) {
        this.interpolationDuration = ticks;
        markDirty();
    }

    public int getInterpolationDuration() {
        return interpolationDuration;
    }

    public void setStartInterpolation(int ticks) {
        this.startInterpolation = ticks;
        markDirty();
    }

    public int getStartInterpolation() {
        return startInterpolation;
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
        markDirty();
    }

    public boolean isGlowing() {
        return glowing;
    }

    public void setGlowColorOverride(int color) {
        this.glowColorOverride = color;
        markDirty();
    }

    public int getGlowColorOverride() {
        return glowColorOverride;
    }
}
