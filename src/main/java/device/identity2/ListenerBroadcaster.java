/*
 * A lazily created singleton that forwards each StorageCallback event to every listener in its
 * set, passing all arguments through unchanged.
 */
package device.identity2;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class ListenerBroadcaster implements Callbacks.StorageCallback {
   /**
    * volatile lets the double-checked locking in getInstance publish a fully constructed instance
    * to other threads.
    */
   public static volatile ListenerBroadcaster instance;
   /**
    * CopyOnWriteArraySet ignores duplicate listeners. It lets listeners be added or removed during
    * delivery, because each iteration walks a snapshot.
    */
   public final CopyOnWriteArraySet listeners = new CopyOnWriteArraySet<>();

   private ListenerBroadcaster() {
   }

   public static ListenerBroadcaster getInstance() {
      if (instance == null) {
         synchronized (ListenerBroadcaster.class) {
            if (instance == null) {
               instance = new ListenerBroadcaster();
            }
         }
      }

      return instance;
   }

   @Override
   public final void onEvent(String first, String second, String third) {
      Iterator iterator = this.listeners.iterator();

      // A listener that throws stops delivery to the listeners after it.
      while (iterator.hasNext()) {
         ((Callbacks.StorageCallback) iterator.next()).onEvent(first, second, third);
      }
   }

   @Override
   public final void onEvent(boolean flag, String first, String second, String third, String fourth, String fifth, String sixth) {
      Iterator iterator = this.listeners.iterator();

      while (iterator.hasNext()) {
         ((Callbacks.StorageCallback) iterator.next()).onEvent(flag, first, second, third, fourth, fifth, sixth);
      }
   }

}
