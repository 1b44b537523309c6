/*
 * A dialog fragment that shows a hint, a message, a rating bar and a cancel label, and passes a
 * rating change to a listener. Texts and the listener are stored on the fragment before its view
 * exists, usually through the nested Builder, which turns string resource ids into text with its
 * Context and copies only non-empty values. onCreateView inflates the layout, binds the views,
 * attaches listeners and fills the texts, in that order. onResume then sizes the window and lifts
 * it above centre. Tapping cancel or changing the rating dismisses the dialog.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;

public class RateDialog extends BaseDialogFragment {

    private Context context;

    /**
     * Held until fillTexts copies them into the views; null or empty values leave the layout's own
     * text in place.
     */
    private CharSequence hintText;
    private CharSequence messageText;
    private CharSequence cancelText;


    /**
     * May stay null, in which case a rating change only dismisses the dialog.
     */
    protected RatingListener listener;
    private TextView cancelView;
    private TextView messageView;
    private RatingBar ratingBar;
    private TextView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the theme is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.checks_dialog_fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are dropped; the window
        // size comes from updateWindowLayout instead.
        View view = inflater.inflate(R.layout.dialog_rate, null, false);
        // bindViews must run first, because setListeners and fillTexts dereference the view fields
        // it assigns.
        bindViews(view);
        setListeners();
        fillTexts();
        return view;
    }

    private void bindViews(View view) {
        hintView = view.findViewById(R.id.tv_hint);
        messageView = view.findViewById(R.id.tv_message);
        ratingBar = view.findViewById(R.id.rb_rating);
        cancelView = view.findViewById(R.id.tv_cancel);
    }
    /**
     * Reads the text fields only once, while the view is created; calling the setters afterwards
     * does not change what is shown.
     */
    private void fillTexts(){

        if (!TextUtils.isEmpty(hintText)) {
            hintView.setText(hintText);
        }

        if (!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }

    }

    private void setListeners(){
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // fromUser is ignored, so any change, including one made in code, dismisses the dialog and
        // reaches the listener.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The dialog is dismissed before the callback, so the listener runs with the
                // dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onRatingChanged2(ratingBar, rating);
                }
            }
        });
    }

    public void setRatingListener(RatingListener listener) {
        this.listener = listener;
    }

    /**
     * These setters only store values; they must be called before onCreateView to be shown.
     */
    public void setMessage(CharSequence message){
        this.messageText = message;
    }
    public void setHint(CharSequence hint){
        this.hintText = hint;
    }
    public void setCancelText(CharSequence cancelText){
        this.cancelText = cancelText;
    }

    /**
     * Sizes and positions the window each time the fragment resumes, and returns early if the
     * activity is gone or finishing.
     */
    private void updateWindowLayout() {
        if (getActivity() == null || getActivity().isFinishing())
            return;
        WindowManager.LayoutParams params = null;
        // If the dialog or its window is null the call throws; the exception is swallowed, and the
        // null check below ends the method.
        try {
            params = getDialog().getWindow().getAttributes();
        } catch (Exception e) {
        }
        if (params == null)
            return;
        // Raise the dialog above the vertical centre
        params.y = (int) -(100.0F * ClickUtils.getDensity(getActivity()) / 3.0F);
        // Worked example for the y offset set just above: getDensity returning 3.0 gives -(300/3)
        // = -100; 2.0 gives -66.66…, which the int cast truncates to -66.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int orientation = this.getResources().getConfiguration().orientation;
        // Width is 4/5 of the shorter screen side. On a 1080x1920 screen in portrait this is
        // 1080*4/5 = 864; in landscape heightPixels is 1080, so the width is again 864. Undefined
        // orientations fall back to widthPixels.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = dm.widthPixels * 4 / 5;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            params.width = dm.heightPixels * 4 / 5;
        } else {
            params.width = dm.widthPixels * 4 / 5;
        }
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Run from onResume so the size is applied again when the fragment comes back, for example
        // after a rotation.
        updateWindowLayout();
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Collects texts, listener and cancelable flag, then hands them to a new RateDialog in build.
     */
    public  static class Builder {

        /**
         * Defaults to true, so the dialog can be cancelled unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private RatingListener ratingListener;
        private Context context;

        private CharSequence messageText;
        private CharSequence hintText;
        private CharSequence cancelText;

        public Builder(Context context){
            this.context = context;

        }

        /**
         * Looks up the string at once through the Builder's Context; an unknown id makes getString
         * throw Resources.NotFoundException.
         */
        public Builder setMessage(int value){
            Resources resources = context.getResources();
            messageText = resources.getString(value);
            return this;
        }

        public Builder setRatingListener(RatingListener listener) {
            this.ratingListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call makes a fresh dialog. It copies the listener only if it is non-null and each
         * text only if it is non-empty, so unset texts keep the layout defaults.
         */
        public RateDialog build() {
            RateDialog dialog = new RateDialog();
            if(ratingListener != null) {
                dialog.setRatingListener(ratingListener);
            }
            dialog.setContext(context);

            if (!TextUtils.isEmpty(hintText)) {
                dialog.setHint(hintText);
            }

            if (!TextUtils.isEmpty(messageText)) {
                dialog.setMessage(messageText);
            }


            if (!TextUtils.isEmpty(cancelText)) {
                dialog.setCancelText(cancelText);
            }


            dialog.setCancelable(cancelable);
            return dialog;
        }

        public Builder setHint(int value){
            Resources resources = context.getResources();
            hintText = resources.getString(value);
            return this;
        }

        public Builder setCancelText(int value){
            Resources resources = context.getResources();
            cancelText = resources.getString(value);
            return this;
        }
    }

    /**
     * Receives the RatingBar as a View together with its new rating.
     */
    public interface RatingListener {
        void onRatingChanged2(View view, float rate);
    }

}
