/*
 * Holds a single Store instance, created once when the class loads and shared by every caller.
 */
package app.config;

import app.store.Store;

public abstract class ConfigHolder {
    public final static Store holder = new Store();
}
