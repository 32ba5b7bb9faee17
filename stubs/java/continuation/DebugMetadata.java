/** Stand-in for Kotlin's @DebugMetadata: class, file, line numbers and method of a suspending frame. */
package continuation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DebugMetadata {
    String c() default "";

    String f() default "";

    int[] l() default {};

    String m() default "";
}
