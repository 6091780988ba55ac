// Stand-in for Minecraft's Random (class_5819): only what this mod calls; backed by java.util.Random.
package net.minecraft;

import java.util.Random;

/**
 * Every instance wraps java.util.Random, with none of Minecraft's other generators such as
 * Xoroshiro.
 */
public interface class_5819 {
    static class_5819 method_43047() {
        return new Simple(new Random());
    }

    static class_5819 method_43049(long seed) {
        return new Simple(new Random(seed));
    }

    int method_43048(int bound);

    long method_43055();

    float method_43057();

    default int method_39332(int min, int max) {
        if (max < min) throw new IllegalArgumentException("max is below min");
        return min + method_43048(max - min + 1);
    }

    /** Plain implementation over java.util.Random. */
    final class Simple implements class_5819 {
        private final Random random;

        Simple(Random random) {
            this.random = random;
        }

        @Override
        public int method_43048(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long method_43055() {
            return random.nextLong();
        }

        @Override
        public float method_43057() {
            return random.nextFloat();
        }
    }
}
