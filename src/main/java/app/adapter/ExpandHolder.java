/*
 * Tag holding a foldable option row's view for MixedListAdapter reuse.
 */
package app.adapter;

import app.view.OptionSpinnerView;

public final class ExpandHolder {
    public OptionSpinnerView foldView;

}
