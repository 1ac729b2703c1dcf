/*
 * Runtime-retained method annotation naming a Lifecycle event, so the binding can be read by
 * reflection.
 */
package unnamed;

import android.arch.lifecycle.Lifecycle;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)

public @interface EventBinding {
    Lifecycle.Event value();
}
