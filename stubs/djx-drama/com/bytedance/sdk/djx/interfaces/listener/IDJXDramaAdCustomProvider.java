/* Stand-in for the DJX drama SDK's IDJXDramaAdCustomProvider: the app's own draw-ad view and after which pages it is put. */
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.IDJXCustomView;

import java.util.List;

public interface IDJXDramaAdCustomProvider {
    IDJXCustomView getDetailAdDrawView();

    /** 1-based episode numbers after which an ad page follows; null for none */
    List<Integer> getDetailDrawAdPositions();
}
