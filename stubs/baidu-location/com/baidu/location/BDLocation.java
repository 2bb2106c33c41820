/* Stand-in for the Baidu location SDK's BDLocation: a location result with its type and address. */
package com.baidu.location;

/**
 * Keeps only a result type and an address that nothing sets, so getAddrStr returns null.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    private int locType;
    private String addrStr;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int type) {
        locType = type;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
            case TypeNetWorkLocation:
            case TypeOffLineLocation:
                return "location found";
            default:
                return "no valid location basis on this device";
        }
    }
}
