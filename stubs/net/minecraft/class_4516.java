// Stand-in for Minecraft's TestContext (class_4516): only what this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_4516 {
    private final class_3218 world;
    private final class_2338 origin;
    private final List<Runnable> finalTasks = new ArrayList<>();
    private boolean complete;

    /** A context over the test area whose relative (0, 0, 0) is origin. */
    public class_4516(class_3218 world, class_2338 origin) {
        this.world = world;
        this.origin = origin;
    }

    public class_3218 method_35943() {
        return world;
    }

    public class_2338 method_36052(class_2338 relative) {
        return new class_2338(origin.method_10263() + relative.method_10263(),
                origin.method_10264() + relative.method_10264(),
                origin.method_10260() + relative.method_10260());
    }

    /** Asserts the condition; a false one fails the test with the message. */
    public void method_75529(boolean condition, String message) {
        if (!condition) {
            throw new GameTestException(message);
        }
    }

    public void method_36036() {
        complete = true;
    }

    /** Adds a check the runner retries each tick; the test completes once every check passes. */
    public void method_36018(Runnable task) {
        finalTasks.add(task);
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * Runner hook, once a tick: runs the checks added by method_36018, completing the test when all pass.
     * A failing check's error is thrown, so the runner can retry next tick or report it at maxTicks.
     */
    public void runFinalTasks() {
        if (complete || finalTasks.isEmpty()) {
            return;
        }
        for (Runnable task : finalTasks) {
            task.run();
        }
        complete = true;
    }

    /** The error a failed assertion throws (Minecraft's GameTestException). */
    public static class GameTestException extends RuntimeException {
        public GameTestException(String message) {
            super(message);
        }
    }
}
