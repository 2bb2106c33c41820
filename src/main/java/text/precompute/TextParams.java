/*
 * Creates a PrecomputedText.Params.Builder for a paint, keeping this API 28 class reference in one
 * place.
 */
package text.precompute;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParams {
    public static PrecomputedText.Params.Builder newParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
