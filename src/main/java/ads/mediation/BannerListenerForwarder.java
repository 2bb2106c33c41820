/*
 * Forwards banner ad lifecycle events and app events to the mediation listener stored on
 * RuntimeContext. The BannerListener given to the constructor is cast to RuntimeContext on every
 * call, so it must be one. Each event other than a load failure checks for the main thread, then
 * calls the same-named method on context.mediationListener, catching RemoteException so it does
 * not reach the caller. Load failures go straight to RuntimeContext.notifyAdFailedToLoad with the
 * error code.
 */
package ads.mediation;

import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.Lp;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.u2_2;

import ads.base.BannerListener;
import ads.listener.ListenerBase;
import ads.util.Asserts;
import app.diag.AppEventListener;
import app.runtime.RuntimeContext;

public final class BannerListenerForwarder extends ListenerBase implements Lp, AppEventListener {

    /**
     * Must be a RuntimeContext at run time; every method casts it and would throw
     * ClassCastException otherwise.
     */
    public final BannerListener listener;

    /**
     * The adapter parameter is neither stored nor used here.
     */
    public BannerListenerForwarder(AbstractAdViewAdapter adapter, BannerListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the event name and data unchanged to the mediation listener's b method.
     */
    @Override
    public final void onAppEvent(String name, String data) {
        RuntimeContext context = (RuntimeContext) this.listener;
        Asserts.checkMainThread("#008 Must be called on the main UI thread.");
        i8.a0("Adapter called onAppEvent.");
        try {
            ((u2_2) context.mediationListener).b(name, data);
        } catch (RemoteException e) {
            i8.e0("#007 Could not call remote method.", e);
        }
    }

    /**
     * onAdClicked, onAdClosed, onAdLeftApplication, onAdLoaded and onAdOpened follow the same
     * pattern as onAppEvent: a main-thread check, then the same-named call on the mediation
     * listener.
     */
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
     * No main-thread check or RemoteException catch happens in this method; the error code goes
     * straight to notifyAdFailedToLoad.
     */
    @Override
    public final void onAdFailedToLoad(int errorCode) {
        ((RuntimeContext) this.listener).notifyAdFailedToLoad(errorCode);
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
