/*
 * Builds a greeting string that names the section number passed in as an Integer.
 */
package greeting;

import androidx.arch.core.util.Function;

public final class GreetingFunction implements Function {
    @Override
    public final Object apply(Object value) {
        return "Hello world from section: " + ((Integer) value);
    }
}
