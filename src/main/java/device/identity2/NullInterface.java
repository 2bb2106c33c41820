/*
 * An IInterface whose asBinder always returns null, so it carries no binder.
 */
package device.identity2;

import android.os.IBinder;
import android.os.IInterface;

public final class NullInterface implements IInterface {
   @Override
   public final IBinder asBinder() {
      return null;
   }
}
