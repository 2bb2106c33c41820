/*
 * Generated resource constants for the list view library: attribute, dimension and view IDs, plus
 * a styleable array whose index constants locate attributes in a TypedArray read from XML. Every
 * holder class has a private constructor, so only the static fields are used.
 */
package androidx.recyclerview;

public final class R_2 {
    private R_2() {
    }

    public static final class attr {
        public static int fastScrollEnabled = 2130968985;
        public static int fastScrollHorizontalThumbDrawable = 2130968986;
        public static int fastScrollHorizontalTrackDrawable = 2130968987;
        public static int fastScrollVerticalThumbDrawable = 2130968988;
        public static int fastScrollVerticalTrackDrawable = 2130968989;
        public static int layoutManager = 2130969204;
        public static int recyclerViewStyle = 2130969408;
        public static int reverseLayout = 2130969418;
        public static int spanCount = 2130969477;
        public static int stackFromEnd = 2130969488;

        private attr() {
        }
    }

    public static final class dimen {
        public static int fastscroll_default_thickness = 2131165503;
        public static int fastscroll_margin = 2131165504;
        public static int fastscroll_minimum_range = 2131165505;
        public static int item_touch_helper_max_drag_scroll_per_frame = 2131165513;
        public static int item_touch_helper_swipe_escape_max_velocity = 2131165514;
        public static int item_touch_helper_swipe_escape_velocity = 2131165515;

        private dimen() {
        }
    }

    public static final class id {
        public static int item_touch_helper_previous_elevation = 2131362536;

        private id() {
        }
    }

    /**
     * Each RecyclerView_* index is a position in the RecyclerView array. For example,
     * RecyclerView_spanCount is 10, and RecyclerView[10] is 2130969477, the same value as
     * attr.spanCount.
     */
    public static final class styleable {
        /**
         * Indexes 0 to 2 point at the three framework IDs at the front of the array, which sit
         * ahead of the library's own attributes.
         */
        public static int RecyclerView_android_clipToPadding = 1;
        public static int RecyclerView_android_descendantFocusability = 2;
        public static int RecyclerView_android_orientation = 0;
        public static int RecyclerView_fastScrollEnabled = 3;
        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 4;
        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 5;
        public static int RecyclerView_fastScrollVerticalThumbDrawable = 6;
        public static int RecyclerView_fastScrollVerticalTrackDrawable = 7;
        public static int RecyclerView_layoutManager = 8;
        public static int RecyclerView_reverseLayout = 9;
        public static int RecyclerView_spanCount = 10;
        public static int RecyclerView_stackFromEnd = 11;
        /**
         * The IDs appear in ascending order, and every index constant depends on that order.
         * Inserting or moving an entry would misalign them.
         */
        public static int[] RecyclerView = {16842948, 16842987, 16842993, 2130968985, 2130968986, 2130968987, 2130968988, 2130968989, 2130969204, 2130969418, 2130969477, 2130969488};

        private styleable() {
        }
    }
}
