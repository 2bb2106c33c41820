/*
 * Holds one page's index, the page count and the page's JSON items.
 */
package app.callback3;

import com.alibaba.fastjson.JSONArray;

public final class PageState {
    public int pageIndex;
    public int pageCount;
    public JSONArray items;
}
