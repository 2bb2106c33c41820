/*
 * A second IInterface whose asBinder always returns null, so it carries no binder.
 */
package device.identity2;

import android.os.IBinder;
import android.os.IInterface;

public final class NullInterfaceTwo implements IInterface {
   @Override
   public final IBinder asBinder() {
      return null;
   }
}
