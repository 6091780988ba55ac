/*
 * Turns each @GameTest method found on the fabric-gametest entrypoints into a JUnit dynamic test.
 * gameTests collects the methods with their maxTicks. run then starts a server in a new temporary
 * directory, calls the method with a class_4516 built on that server's world, and ticks until the
 * context completes or maxTicks runs out. The server is stopped in every case.
 */
package com.wallet;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.gametest.v1.GameTest;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_4516;
import net.minecraft.server.Main;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Runs every @GameTest method of the fabric-gametest entrypoints on the stand-in server, one JUnit
 * test each: a fresh server on a temporary world, the test method with a TestContext, then ticks
 * until the test completes or its maxTicks run out.
 */
class GameTestBridgeTest {

    @TestFactory
    List<DynamicTest> gameTests() {
        List<DynamicTest> tests = new ArrayList<>();
        for (Object suite : FabricLoader.getInstance().getEntrypoints("fabric-gametest", Object.class)) {
            Method[] methods = suite.getClass().getDeclaredMethods();
            // getDeclaredMethods returns methods in no set order, so sorting by name keeps the
            // test order repeatable.
            java.util.Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest annotation = method.getAnnotation(GameTest.class);
                String name = suite.getClass().getSimpleName() + "." + method.getName();
                // The gametest.filter system property is a regex matched against
                // SuiteName.methodName; when it is unset, .* selects every annotated method.
                if (annotation != null && name.matches(System.getProperty("gametest.filter", ".*"))) {
                    tests.add(DynamicTest.dynamicTest(name,
                            () -> run(suite, method, annotation.maxTicks())));
                }
            }
        }
        return tests;
    }

    private static void run(Object suite, Method method, int maxTicks) throws Throwable {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Server output goes to an in-memory log that only appears in the failure message.
        Main console = Main.start(Files.createTempDirectory("gametest"), new PrintStream(log, true));
        try {
            class_4516 context = new class_4516(console.server().method_30002(), new class_2338(0, 64, 0));
            try {
                method.setAccessible(true);
                method.invoke(suite, context);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflective wrapper makes the test's own exception the reported
                // failure.
                throw e.getCause();
            }
            RuntimeException lastFailure = null;
            // A GameTestException from runFinalTasks does not end the loop, since a later tick may
            // still satisfy the checks. Only the latest one is kept, for the failure message.
            for (int tick = 0; tick < maxTicks && !context.isComplete(); tick++) {
                console.tick();
                try {
                    context.runFinalTasks();
                } catch (class_4516.GameTestException e) {
                    lastFailure = e;
                }
            }
            if (!context.isComplete()) {
                fail("not complete after " + maxTicks + " ticks" + (lastFailure == null ? "" : ": " + lastFailure.getMessage())
                        + "\n" + log);
            }
        } finally {
            console.stop();
        }
    }
}
