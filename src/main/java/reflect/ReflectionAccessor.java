/*
 * Picks one shared accessor when the class loads: the legacy implementation for runtime major
 * versions below 9, and NativeCrashState otherwise.
 */
package reflect;

import runtime.RuntimeVersion;

import java.lang.reflect.AccessibleObject;

public abstract class ReflectionAccessor {

    public static final ReflectionAccessor instance = (RuntimeVersion.majorVersion < 9
            ? new LegacyReflectionAccessor()
            : new NativeCrashState());

    public abstract void makeAccessible(AccessibleObject ao);
}
