// Stand-in for Fabric API's gametest annotation: only what this mod calls.
package net.fabricmc.fabric.api.gametest.v1;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** How many ticks the test may run before it fails. */
    int maxTicks() default 20;
}
