/*
 * Runtime-retained annotation carrying one name plus optional alternate names.
 */
package app.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AltName {
    String[] alternate() default {};

    String value();
}
