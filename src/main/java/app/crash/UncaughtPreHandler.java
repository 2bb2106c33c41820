/*
 * Calls the platform's uncaught-exception pre-handler for a throwable, but only on Android API
 * levels 26 and 27. The static Thread getter is looked up once by reflection and cached in
 * _preHandler, then invoked on every call. Whatever handler the getter returns receives the
 * current thread and the throwable.
 */
package app.crash;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import app.context.AbstractContextElement;
import app.context.AdolescentCheckTask;

import app.handler.DeleteCallback;

public final class UncaughtPreHandler extends AbstractContextElement implements AdolescentCheckTask {
    /**
     * Holds this object as a "not yet looked up" marker; after the first lookup it holds the found
     * Method or null.
     */
    private volatile Object _preHandler;

    public UncaughtPreHandler() {
        super(DeleteCallback.INSTANCE);
        this._preHandler = this;
    }

    public final void invokePreHandler(Throwable e) throws IllegalAccessException, InvocationTargetException {
        if (26 <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < 28) {
            Method handlerGetter = null;
            Object obj = this._preHandler;
            if (obj != this) {
                handlerGetter = (Method) obj;
            } else {
                try {
                    Method candidate = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", new Class[0]);
                    // Only a public static getter is accepted, because it is invoked with a null
                    // receiver.
                    if (Modifier.isPublic(candidate.getModifiers()) && Modifier.isStatic(candidate.getModifiers())) {
                        handlerGetter = candidate;
                    }
                } catch (Throwable ignored) {
                    // Lookup failed; no pre-handler is used.
                }
                // Null is cached too, so a failed lookup is never retried.
                this._preHandler = handlerGetter;
            }
            Thread.UncaughtExceptionHandler preHandler = null;
            Object result = handlerGetter != null ? handlerGetter.invoke(null, new Object[0]) : null;
            if (result instanceof Thread.UncaughtExceptionHandler) {
                Thread.UncaughtExceptionHandler handler = (Thread.UncaughtExceptionHandler) result;
                preHandler = handler;
            }
            if (preHandler != null) {
                preHandler.uncaughtException(Thread.currentThread(), e);
            }
        }
    }
}
