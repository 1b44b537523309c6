/*
 * An EditText kept to one line that passes its edits and focus changes to two small callback
 * interfaces. Each interface is set through a method that wraps it in the matching Android
 * listener.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/**
 * A search field: each change of the query goes to the OnTextChangedListener, gaining and losing
 * focus to the OnSearchFocusChangeListener.
 */
public class CustomSearchView extends EditText {
    public interface OnTextChangedListener {
        void scrollToMatch(View view, CharSequence query);
    }

    public interface OnSearchFocusChangeListener {
        void hideKeyboardOnFocusLost(View view, boolean focused);
    }

    public CustomSearchView(Context context) {
        this(context, null);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    /**
     * Each call adds another TextWatcher, so a listener set earlier keeps being called too. The
     * whole current text is passed on, not just the changed part.
     */
    public void setOnTextChangedListener(final OnTextChangedListener listener) {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs for every change, including text set in code.
                listener.scrollToMatch(CustomSearchView.this, s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setOnSearchFocusChangeListener(final OnSearchFocusChangeListener listener) {
        // Replaces any focus listener set before. The flag is true when the field gains focus and
        // false when it loses it.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                listener.hideKeyboardOnFocusLost(v, hasFocus);
            }
        });
    }
}
