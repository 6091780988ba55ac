// Stand-in for Minecraft's CommandOutput (class_2165): only what this mod calls.
package net.minecraft;

/** Where a command source's feedback and errors go. */
@FunctionalInterface
public interface class_2165 {
    void method_43496(class_2561 message);
}
