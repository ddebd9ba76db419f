// Stand-in for the Galnofen SDK (ad, store and messaging service): describes a plug-in class; preload = true makes the SDK create it at start.
package galnofen.android.impl.plugin.anotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Plugin {
    boolean preload() default false;

    int minimumOSVersion() default 0;

    String version() default "";
}
