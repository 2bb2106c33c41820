/*
 * Receives the JSON item that ItemClickListener forwards when a row is picked.
 */
package app.theater.ui;

import com.alibaba.fastjson.JSONObject;

public interface ItemSelectListener {
    void onItemSelected(JSONObject jSONObject);
}
