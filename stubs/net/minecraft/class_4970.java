// Stand-in for Minecraft's AbstractBlock (class_4970): only what this mod calls or overrides.
package net.minecraft;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * Keeps only a few of Minecraft's AbstractBlock settings and hooks, and each state query is passed
 * straight to its block.
 */
public abstract class class_4970 {
    protected final class_2251 field_23155;

    protected class_4970(class_2251 settings) {
        this.field_23155 = settings;
    }

    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return field_23155.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    /** Right-click with a stack (also an empty hand); by default falls through to onUse. */
    protected class_1269 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos,
                                      class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_52423;
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** Runs after the world replaced this state at pos with a state of another block. */
    protected void method_66388(class_2680 state, class_3218 world, class_2338 pos, boolean moved) {
    }

    /**
     * Empty here, so nothing drops and the block stays, while Minecraft's default drops the loot
     * through stackMerger and replaces the block with air.
     */
    protected void method_55124(class_2680 state, class_3218 world, class_2338 pos, class_1927 explosion,
                                BiConsumer<class_1799, class_2338> stackMerger) {
    }

    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock,
                               class_9904 wireOrientation, boolean notify) {
    }

    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    // Stand-in for Minecraft's AbstractBlock.Settings (class_4970.class_2251).
    public static class class_2251 {
        float hardness;
        float resistance;
        boolean collidable = true;
        boolean opaque = true;
        boolean dropsNothing;
        boolean replaceable;
        class_5321<class_2248> registryKey;

        private class_2251() {
        }

        public static class_2251 method_9637() {
            return new class_2251();
        }

        /**
         * Copies just the six settings this stub holds, where Minecraft's copy also carries
         * sounds, luminance and the rest.
         */
        public static class_2251 method_9630(class_4970 block) {
            class_2251 source = block.field_23155;
            class_2251 copy = new class_2251();
            copy.hardness = source.hardness;
            copy.resistance = source.resistance;
            copy.collidable = source.collidable;
            copy.opaque = source.opaque;
            copy.dropsNothing = source.dropsNothing;
            copy.replaceable = source.replaceable;
            return copy;
        }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0F, resistance);
            return this;
        }

        public class_2251 method_9632(float strength) {
            return method_9629(strength, strength);
        }

        public class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        public class_2251 method_9634() {
            this.collidable = false;
            this.opaque = false;
            return this;
        }

        public class_2251 method_42327() {
            this.dropsNothing = true;
            return this;
        }

        public class_2251 method_51371() {
            this.replaceable = true;
            return this;
        }

        public class_2251 method_63500(class_5321<class_2248> key) {
            this.registryKey = key;
            return this;
        }

        public float hardness() {
            return hardness;
        }

        public boolean dropsNothing() {
            return dropsNothing;
        }
    }

    // Stand-in for Minecraft's AbstractBlock.AbstractBlockState (class_4970.class_4971).
    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, Map<class_2769<?>, Comparable<?>> entries) {
            super(block, entries);
        }

        public class_2248 method_26204() {
            return field_24739;
        }

        public boolean method_27852(class_2248 block) {
            return field_24739 == block;
        }

        /**
         * Only the block field_10124 counts as air here, while in Minecraft isAir comes from a
         * per-block setting.
         */
        public boolean method_26215() {
            return field_24739 == class_2246.field_10124;
        }

        public boolean method_45474() {
            return field_24739.field_23155.replaceable;
        }

        public boolean method_31709() {
            return field_24739 instanceof class_2343;
        }

        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return field_24739.method_9549(asBlockState(), world, pos, class_3726.method_16194());
        }

        public void method_66389(class_3218 world, class_2338 pos, boolean moved) {
            field_24739.method_66388(asBlockState(), world, pos, moved);
        }

        public void method_26181(class_1937 world, class_2338 pos, class_2248 sourceBlock, class_9904 orientation, boolean notify) {
            field_24739.method_9612(asBlockState(), world, pos, sourceBlock, orientation, notify);
        }

        protected abstract class_2680 asBlockState();
    }
}
