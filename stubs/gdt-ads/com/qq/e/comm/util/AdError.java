// Stand-in for the Tencent GDT/YLH ad SDK (com.qq.e): the error an ad load or show reports.
// The project only passes it along (app.delegate.TypedDelegate's no-op ad listener methods).
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
