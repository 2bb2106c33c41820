/*
 * Runs one action, chosen by an integer code, on the native ad held by a NetResponse, packaged as
 * a Runnable so it can be handed to a thread or handler.
 */
package ads.task;

import com.qq.e.ads.nativ.NativeUnifiedADData;

public final class NativeAdActionTask implements Runnable {
    /**
     * Codes are 0 resume, 1 pauseVideo, 2 destroy, 3 pauseAppDownload, 4 resumeAppDownload and 5
     * win notification; every other value, negative ones included, sends negative feedback.
     */
    public final int action;
    public final NetResponse adHolder;

    public NativeAdActionTask(NetResponse adHolder, int action) {
        this.action = action;
        this.adHolder = adHolder;
    }

    @Override
    public final void run() {
        Object object;
        switch (this.action) {
            default: {
                object = this.adHolder.adData;
                // Every action does nothing when no ad data is held.
                if (object == null) return;
                ((NativeUnifiedADData)object).negativeFeedback();
                return;
            }
            case 5: {
                NetResponse netResponse = this.adHolder;
                object = netResponse.adData;
                if (object == null) return;
                ((NativeUnifiedADData)object).sendWinNotification((int)netResponse.getCpm());
                return;
            }
            case 4: {
                object = this.adHolder.adData;
                if (object == null) return;
                ((NativeUnifiedADData)object).resumeAppDownload();
                return;
            }
            case 3: {
                object = this.adHolder.adData;
                if (object == null) return;
                ((NativeUnifiedADData)object).pauseAppDownload();
                return;
            }
            case 2: {
                object = this.adHolder.adData;
                if (object == null) return;
                ((NativeUnifiedADData)object).destroy();
                return;
            }
            case 1: {
                object = this.adHolder.adData;
                if (object == null) return;
                ((NativeUnifiedADData)object).pauseVideo();
                return;
            }
            // Code 0 breaks out of the switch and resumes the ad in the code below it.
            case 0: 
        }
        object = this.adHolder.adData;
        if (object == null) return;
        ((NativeUnifiedADData)object).resume();
    }
}
