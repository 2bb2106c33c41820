package com.elsavel.drama.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 小型线程安全事件总线。
 *
 * <p>用法：</p>
 * <pre>
 *   Bus.on("onevent", listener);
 *   Bus.post("onevent", payload);
 * </pre>
 *
 * <p>核心契约：</p>
 * <ul>
 *   <li>调用方需在 onDestroy 中调用 {@link #off(String, Listener)} 移除监听器。</li>
 *   <li>事件列表采用{@code CopyOnWriteArrayList}，以便发布过程中新增 / 移除监听器</li>
 * </ul>
 */
public final class Bus {

    public interface Listener {
        void onEvent(Object payload);
    }

    private static final Map<String, List<Listener>> LISTENERS = new ConcurrentHashMap<>();

    private Bus() {
    }

    private static List<Listener> newListenerList(String ignored) {
        return new CopyOnWriteArrayList<>();
    }


    /**
     * 注册某一事件的监听器。
     */
    public static void on(String event, Listener listener) {
        // On a ConcurrentHashMap, computeIfAbsent is atomic, so concurrent first registrations for
        // one event share a single list. A listener added twice is called twice, and off removes
        // only one copy.
        List<Listener> list = LISTENERS.computeIfAbsent(event, Bus::newListenerList);
        list.add(listener);
    }

    /**
     * 移除某一事件的监听器。
     */
    public static void off(String event, Listener listener) {
        List<Listener> list = LISTENERS.get(event);
        if (list != null) {
            // Lists left empty stay in the map.
            list.remove(listener);
        }
    }

    /**
     * 发布事件， 单个 listener 异常被捕获并丢弃，避免阻塞其余 listener。
     */
    public static void post(String event, Object payload) {
        List<Listener> list = LISTENERS.get(event);
        if (list == null) return;
        // The copy-on-write iterator walks a snapshot, so listeners added or removed during a post
        // only take effect on the next post.
        for (Listener l : list) {
            try {
                // Throwable also catches Errors thrown by a listener.
                l.onEvent(payload);
            } catch (Throwable ignore) {
                // 单个 listener 异常被捕获并丢弃，避免阻塞其余 listener
            }
        }
    }

}
