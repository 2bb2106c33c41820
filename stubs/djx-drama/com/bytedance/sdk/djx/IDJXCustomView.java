/* Stand-in for the DJX drama SDK's IDJXCustomView: a page view the app supplies (e.g. a draw ad) and its life cycle. */
package com.bytedance.sdk.djx;

import android.view.View;

public interface IDJXCustomView {

    /** lets the custom page ask the widget to take it away */
    interface IDJXNotifyListener {
        void notifyDelete();
    }

    void createHolder(int position, int index);

    View bindHolder(int position, int index);

    void selectHolder(int position, int index);

    void notifyListener(IDJXNotifyListener listener);

    void onDestroy();
}
