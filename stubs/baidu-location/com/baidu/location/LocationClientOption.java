/* Stand-in for the Baidu location SDK's LocationClientOption: holds the options the app sets. */
package com.baidu.location;

public class LocationClientOption {
    public boolean isNeedAddress;
    public int scanSpan;

    public void setIsNeedAddress(boolean need) {
        isNeedAddress = need;
    }

    public void setScanSpan(int span) {
        scanSpan = span;
    }
}
