/* Part of the stand-in for the DJX drama SDK: DJXSdk.factory(), which builds the media3 drama detail widget. */
package com.bytedance.sdk.djx.internal;

import com.bytedance.sdk.djx.IDJXWidget;
import com.bytedance.sdk.djx.IDJXWidgetFactory;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

public final class DJXWidgetFactoryImpl implements IDJXWidgetFactory {
    @Override
    public IDJXWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
        if (params == null || params.detailConfig == null) return null;
        return new DJXDramaDetailWidget(params);
    }
}
