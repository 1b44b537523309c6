/*
 * Each subclass supplies only its hint; the layout and the icon are shared.
 */
package com.mm.android.usermodule.fingerPrint;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.usermodule.R;

/**
 * The fingerprint prompt of the identify screen: the sensor icon over a hint (getHintText).
 */
public abstract class BaseFingerprintView extends Fragment {

    /**
     * Package-private, so subclasses must live in this package.
     */
    abstract String getHintText();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to its container.
        View view = inflater.inflate(R.layout.user_module_fragment_fingerprint, container, false);
        ((TextView) view.findViewById(R.id.fingerprint_hint)).setText(getHintText());
        return view;
    }
}
