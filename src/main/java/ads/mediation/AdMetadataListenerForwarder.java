/*
 * Relays an ad-metadata change from the adapter to the listener the adapter holds, passing a
 * Bundle of metadata along. onAdMetadataChanged reads two values from the adapter through
 * AbstractAdViewAdapter.zzb and zza, builds the Bundle from the first and hands it to the second.
 */
package ads.mediation;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.internal.ads.b9;
import com.google.android.gms.internal.ads.c4_2;
import com.google.android.gms.internal.ads.i8;
import com.google.android.gms.internal.ads.rq;
import com.google.android.gms.internal.ads.u_2;

import ads.metadata.AdMetadataListener;
import ads.util.Asserts;

public final class AdMetadataListenerForwarder extends AdMetadataListener {

    public final AbstractAdViewAdapter adapter;

    public AdMetadataListenerForwarder(AbstractAdViewAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onAdMetadataChanged() {

        AbstractAdViewAdapter adapter = this.adapter;
        // Nothing is forwarded unless both zzb and zza return non-null for this adapter; if either
        // is null the call does nothing.
        if (AbstractAdViewAdapter.zzb(adapter) != null) {
            if (AbstractAdViewAdapter.zza(adapter) == null) {
                return;
            }

            u_2 adMetadata = AbstractAdViewAdapter.zzb(adapter).a;
            // Starts as an empty Bundle, so if the metadata source is absent or its remote read
            // throws, an empty Bundle is still delivered.
            Bundle metadata = new Bundle();

            try {
                if (adMetadata == null) {
                    throw null;
                }

                rq metadataSource = adMetadata.e;
                if (metadataSource != null) {
                    metadata = metadataSource.u();
                }
            } catch (RemoteException e) {
                i8.e0("#008 Must be called on the main UI thread.", e);
            }

            b9 listener = (b9)AbstractAdViewAdapter.zza(this.adapter);
            listener.getClass();
            // The main-thread check comes after the metadata is built but before H receives it.
            Asserts.checkMainThread("#008 Must be called on the main UI thread.");
            i8.a0("Adapter called onAdMetadataChanged.");

            try {
                ((c4_2)listener.b).H(metadata);
            } catch (RemoteException e) {
                i8.e0("#007 Could not call remote method.", e);
            }

        }

    }

}
