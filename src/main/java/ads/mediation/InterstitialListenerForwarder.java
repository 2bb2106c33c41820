/*
 * Forwards interstitial ad lifecycle events to the mediation listener held by RuntimeContext. It
 * has the same shape as the banner forwarder but without app events. The InterstitialListener is
 * cast to RuntimeContext on each call, and each callback other than a load failure checks the main
 * thread, then calls the same-named method on context.mediationListener, catching RemoteException.
 * Load failures are passed to RuntimeContext.notifyAdFailedWithCode.
 */
package ads.mediation;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.Lp;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.u2_2;

import ads.base.InterstitialListener;
import ads.listener.ListenerBase;
import ads.util.Asserts;
import app.runtime.RuntimeContext;

public final class InterstitialListenerForwarder extends ListenerBase implements Lp {

    /**
     * Cast to RuntimeContext in every method, so it must be one at run time.
     */
    public final InterstitialListener listener;

    /**
     * Only the listener is stored; the adapter argument is not kept.
     */
    public InterstitialListenerForwarder(AbstractAdViewAdapter adapter, InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onAdClicked() {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdClicked.");
        try {
            ((u2_2) context.mediationListener).onAdClicked();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdClosed() {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdClosed.");
        try {
            ((u2_2) context.mediationListener).onAdClosed();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * Uses notifyAdFailedWithCode, a different RuntimeContext entry point from the banner and
     * native forwarders, and does no thread check in this method.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        ((RuntimeContext) this.listener).notifyAdFailedWithCode(errorCode);
    }

    @Override
    public final void onAdLeftApplication() {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdLeftApplication.");
        try {
            ((u2_2) context.mediationListener).onAdLeftApplication();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdLoaded() {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdLoaded.");
        try {
            ((u2_2) context.mediationListener).onAdLoaded();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    @Override
    public final void onAdOpened() {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAdOpened.");
        try {
            ((u2_2) context.mediationListener).onAdOpened();
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

}
