/*
 * Inflates the page layout once in create, gives it the shared back-arrow title when the layout
 * has one, and then lets the subclass find its widgets; each accessor looks its view up by id in
 * rootView on every call.
 */
package com.mm.android.usermodule.base.presenter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;

/**
 * The views of a FragmentPresenter page: its layout (getLayoutId) with a CommonTitle "title" whose
 * left button is back, and a "submit_button".
 */
public abstract class ViewDelegate {
    /**
     * Null until create runs, so get and every setter must be called after it.
     */
    protected View rootView;

    protected abstract int getLayoutId();

    public void create(LayoutInflater inflater, ViewGroup container) {
        // Not attached here: the fragment returns this view from onCreateView and the framework
        // attaches it.
        rootView = inflater.inflate(getLayoutId(), container, false);
        CommonTitle title = get(R.id.title);
        if (title != null) {
            title.initView(R.drawable.user_module_title_back, 0, 0);
        }
        initWidgets();
    }

    /** Finds the layout's widgets (after the layout is inflated). */
    protected void initWidgets() {
    }

    public View getRootView() {
        return rootView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V get(int id) {
        // Unchecked cast: a wrong V fails with ClassCastException at the caller's assignment, and
        // a missing id gives null.
        return (V) rootView.findViewById(id);
    }

    public void setOnClickListener(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View view = get(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    /**
     * Unlike create, these title setters assume the layout has a title and fail on null.
     */
    public void setOnTitleClickListener(CommonTitle.TitleClickListener listener) {
        ((CommonTitle) get(R.id.title)).setOnTitleClickListener(listener);
    }

    public void setTitle(int resId) {
        ((CommonTitle) get(R.id.title)).setTitleTextCenter(resId);
    }

    public void setSubmitEnabled(boolean enabled) {
        get(R.id.submit_button).setEnabled(enabled);
    }

    public void setSubmitText(int resId) {
        ((TextView) get(R.id.submit_button)).setText(resId);
    }
}
