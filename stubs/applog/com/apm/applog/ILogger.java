// A stand-in for the ILogger interface of ByteDance's APM app-log SDK (com.apm.applog), which no
// Maven registry serves: only the member the project calls (app.track.LogUtil's log sink).
package com.apm.applog;

public interface ILogger {
    void log(String message, Throwable throwable);
}
