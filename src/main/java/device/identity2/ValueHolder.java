/*
 * Holds one Callbacks.ValueSource, fixed at construction in the final wrapped field.
 */
package device.identity2;

public class ValueHolder {
   public final Callbacks.ValueSource wrapped;

   public ValueHolder(Callbacks.ValueSource first) {
      this.wrapped = first;
   }
}
