package com.elsavel.drama.ui.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Shared layout for fragments that only show a line of placeholder text.
 * Subclasses supply the text via {@link #getPlaceholderText()}.
 */
public abstract class BasePlaceholderFragment extends Fragment {
    public abstract String getPlaceholderText();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot stays false because the fragment manager adds the returned view itself. The
        // text is read again each time the view is created.
        View root = inflater.inflate(2131558573, container, false);
        ((TextView) root.findViewById(2131363374)).setText(getPlaceholderText());
        return root;
    }
}
