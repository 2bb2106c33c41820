/*
 * Supplies an optional overlay view for the DJX drama player: when the launching intent sets
 * KEY_DRAMA_INSERT_CUSTOM_VIEW, it builds a full-size frame holding the map's title, and otherwise
 * it leaves the choice to the SDK's default.
 */
package com.elsavel.drama.modules.drama

import android.graphics.Color
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaListener

class DramaDetailListener(val dramaDetailActivity: DramaDetailActivity) : IDJXDramaListener() {
     override fun createCustomView(
        container: ViewGroup?,
        map: MutableMap<String, Any>?
    ): View? {
        // The flag is read from the activity's intent on every call, so it decides per call
        // whether the custom view replaces the default.
        if (dramaDetailActivity.intent.getBooleanExtra(DramaDetailActivity.KEY_DRAMA_INSERT_CUSTOM_VIEW, false)) {
            // With the flag on, a missing container or map returns no view at all, without falling
            // back to the SDK's default.
            if (container == null) return null
            if (map == null) return null
            Log.d("DramaDetailActivity", "createCustomView: map=$map")
            return TextView(container.context).apply {
                // A missing title shows an empty label; the 300 top margin is in raw pixels, not
                // dp.
                text = map["title"]?.toString() ?: ""
                setTextColor(Color.parseColor("#f1f1f1"))
                textSize = 20f
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 300; gravity = Gravity.CENTER_HORIZONTAL }
            }.let { myView ->
                FrameLayout(container.context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    addView(myView)
                }
            }
        }
        // Reached only when the intent flag is off.
        return super.createCustomView(container, map)
    }
}
