/*
 * Turns a SparseArray of arguments, received through the Function interface, into one of two
 * subclass callbacks: a JSON payload holder or a numeric status with a message. A null array
 * reaches neither callback, and apply returns null in every case.
 */
package app.callback2;

import args.ArgumentBundle;
import args.ArgumentReader;

import android.util.SparseArray;

import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseHandler implements Function {
    public abstract void onPayloadReceived(LazyValue value);

    public abstract void onStatusMessage(int i, String str);

    @Override // java.util.function.Function
    public final Object apply(Object obj) {
        SparseArray sparseArray = (SparseArray) obj;
        if (sparseArray != null) {
            ArgumentBundle argumentBundle = new ArgumentBundle(sparseArray);
            ArgumentReader argumentReader = new ArgumentReader(argumentBundle.values);
            // 10000 carries a JSON payload, 10001 a status code with a message
            int iIntValue = argumentReader.intValue(-99999987, 0);
            if (iIntValue == 10000) {
                String strStringValue = argumentReader.stringValue(0, null);
                LazyValue lazyValue = new LazyValue();
                // If the string does not parse, the holder's value stays null and
                // onPayloadReceived is still called with that empty holder.
                try {
                    lazyValue.value = new JSONObject(strStringValue);
                } catch (JSONException e) {
                }
                onPayloadReceived(lazyValue);
            } else if (iIntValue == 10001) {
                onStatusMessage(argumentReader.intValue(0, 0), argumentReader.stringValue(1, null));
            }
        }
        return null;
    }
}
