/*
 * Turns a String key into a listener list via Bus.createListenerList; any non-String input fails
 * the cast.
 */
package app.event;

import com.elsavel.drama.core.event.Bus;

import java.util.function.Function;

public final class BusEventFunction implements Function {
    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        String p0 = (String) obj;
        return Bus.createListenerList(p0);
    }
}
