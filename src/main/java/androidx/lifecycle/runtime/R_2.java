/*
 * Generated resource holder with a single view ID constant and no instances.
 */
package androidx.lifecycle.runtime;

public final class R_2 {

    public static final class id {
        public static int view_tree_lifecycle_owner = 2131363850;

        private id() {
        }
    }

    private R_2() {
    }
}
