/*
 * Fans event callbacks out to a set of registered listeners, with one dispatcher per group name
 * kept in a static concurrent map. getInstance creates a group's dispatcher on first request and
 * returns the same object afterwards. Each callback iterates a copy-on-write set, so listeners
 * added or removed during delivery do not disturb an iteration already running.
 */
package app.track;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import app.listener.EventListener;

public final class EventDispatcher implements EventListener {
    /**
     * Entries are cast to EventDispatcher when delivering, so each registered listener must be
     * one.
     */
    public final CopyOnWriteArraySet listeners;
    public static volatile ConcurrentHashMap instances;

    static {
        instances = new ConcurrentHashMap();
    }

    public EventDispatcher() {
        super();
        this.listeners = new CopyOnWriteArraySet();
    }

    /**
     * The unlocked lookup serves existing groups, and the second lookup under the class lock stops
     * two threads from creating separate dispatchers for the same new group; a null group throws,
     * as ConcurrentHashMap rejects null keys.
     */
    public static EventDispatcher getInstance(String group) {
        EventDispatcher d = (EventDispatcher)EventDispatcher.instances.get(group);
        if(d == null) {
            synchronized(EventDispatcher.class) {
                d = (EventDispatcher)EventDispatcher.instances.get(group);
                if(d == null) {
                    d = new EventDispatcher();
                    EventDispatcher.instances.put(group, d);
                }
            }
        }

        return d;
    }

    /**
     * Listeners are called in set order; an exception from one stops delivery to those after it.
     */
    public final void onEvent(String event, String jsonContent) {
        Iterator iterator = listeners.iterator();
        while(iterator.hasNext()) {
            ((EventDispatcher)iterator.next()).onEvent(event, jsonContent);
        }
    }

    public final void onEventWithKey(String event, String jsonContent, String jsonKey) {
        Iterator listener = listeners.iterator();
        while(listener.hasNext()) {
            ((EventDispatcher)listener.next()).onEventWithKey(event, jsonContent, jsonKey);
        }
    }

    public final void onResult(boolean success, String group_id, String options, String source, String event, String extra, String jsonKey) {
        Iterator iterator = listeners.iterator();
        while(iterator.hasNext()) {
            ((EventDispatcher)iterator.next()).onResult(success, group_id, options, source, event, extra, jsonKey);
        }
    }
}
