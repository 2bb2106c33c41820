package app.delegate;

import org.json.JSONObject;

/**
 * A crash report waiting for upload (url, body, encrypt), read back from its file by
 * DiagHelper.parseCrashRequest. The watchdog fields (cancelled, state, nextRunner) drive the
 * 500 ms heartbeat chain in TaskRunner; lastTickTime is that chain's last tick (uptime).
 */
public class CrashRequest {
    public static volatile long lastTickTime;

    public String url;
    public JSONObject body;
    public boolean encrypt;

    public volatile boolean cancelled;
    public Object state;
    public Object nextRunner;
}
