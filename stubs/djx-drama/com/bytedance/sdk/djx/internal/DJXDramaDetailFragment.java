/* Part of the stand-in for the DJX drama SDK: the fragment a drama detail widget hands out (IDJXWidget.getFragment()). */
package com.bytedance.sdk.djx.internal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class DJXDramaDetailFragment extends Fragment {

    /** null when the fragment manager re-created this fragment without its widget */
    DJXDramaDetailWidget widget;

    public DJXDramaDetailFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (widget == null) return new FrameLayout(inflater.getContext());
        return widget.createView(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (widget != null) widget.onHostResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (widget != null) widget.onHostPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (widget != null) widget.onViewsDestroyed();
    }
}
