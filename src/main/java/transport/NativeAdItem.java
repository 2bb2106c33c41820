/*
 * Holds an insertion-ordered set of items in which duplicates are ignored.
 */
package transport;

import java.util.LinkedHashSet;

public final class NativeAdItem {
    public final LinkedHashSet items = new LinkedHashSet<>();
}
