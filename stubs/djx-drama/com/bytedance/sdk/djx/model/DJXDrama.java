/* Stand-in for the DJX drama SDK's DJXDrama: one short drama of the catalogue (public fields, read and written by fastjson). */
package com.bytedance.sdk.djx.model;

import java.io.Serializable;

public class DJXDrama implements Serializable {
    /** DJX drama id (the app's rows call it shortplay_id). */
    public long id;
    public String title;
    public String coverImage;
    public String desc;
    /** category name */
    public String type;
    /** 0 finished, 1 ongoing */
    public int status;
    /** number of episodes */
    public int total;
    /** current / last watched episode, 1-based */
    public int index = 1;
    /** first N episodes free */
    public int freeSet;
    /** episodes unlocked per ad */
    public int lockSet;
    public boolean isFavor;
    public String icpNumber;
    public String scriptName;
    public String scriptAuthor;

    public DJXDrama copy() {
        DJXDrama d = new DJXDrama();
        d.id = id;
        d.title = title;
        d.coverImage = coverImage;
        d.desc = desc;
        d.type = type;
        d.status = status;
        d.total = total;
        d.index = index;
        d.freeSet = freeSet;
        d.lockSet = lockSet;
        d.isFavor = isFavor;
        d.icpNumber = icpNumber;
        d.scriptName = scriptName;
        d.scriptAuthor = scriptAuthor;
        return d;
    }

    @Override
    public String toString() {
        return "DJXDrama{id=" + id + ", title=" + title + ", index=" + index + ", total=" + total + "}";
    }
}
