/*
 * Shows one picture in a title-less dialog placed by gravity and a vertical offset. The nested
 * Builder writes the settings straight into one dialog instance. A tap on the picture stores true
 * under the preference key, when one is set, and then closes the dialog.
 */
package com.mm.android.playmodule.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

/**
 * A one-picture guide over the player: a tap closes it, and its preference key then marks it
 * shown so it does not come again.
 */
public class MediaPlayGuideTapDialog extends BaseDialogFragment {
    /**
     * Gravity and offsetY stay 0 unless the builder sets them.
     */
    private int gravity;
    private int offsetY;
    private int guideType;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * Width and height default to WRAP_CONTENT, so the window takes the picture's size.
     */
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int imageResource;
    private String preferenceKey;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(getActivity());
        image.setScaleType(scaleType);
        // imageResource is 0 unless setImageResource was called.
        image.setImageResource(imageResource);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no preference key nothing is stored, so the guide is not marked as shown.
                if (preferenceKey != null) {
                    PreferenceHelper.getInstance(getActivity()).putBoolean(preferenceKey, true);
                }
                // Closes even when the fragment's state has already been saved, instead of
                // throwing.
                dismissAllowingStateLoss();
            }
        });
        dialog.setContentView(image);
        // The layout, gravity and offset are applied only when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(width, height);
            dialog.getWindow().setGravity(gravity);
            // The y offset is in pixels and is measured from the place the gravity gives.
            dialog.getWindow().getAttributes().y = offsetY;
        }
        return dialog;
    }

    public static class Builder {
        /**
         * The builder holds one dialog from the start, and build returns that same object. A
         * second build gives the same dialog, and setters called after build still change it.
         */
        private final MediaPlayGuideTapDialog dialog = new MediaPlayGuideTapDialog();

        public Builder setGravity(int gravity) {
            dialog.gravity = gravity;
            return this;
        }

        /** How far below its gravity's place the picture sits (px). */
        public Builder setOffsetY(int offsetY) {
            dialog.offsetY = offsetY;
            return this;
        }

        /** Which guide it is (0: swiping between alarm messages). */
        public Builder setGuideType(int guideType) {
            dialog.guideType = guideType;
            return this;
        }

        public Builder setScaleType(ImageView.ScaleType scaleType) {
            dialog.scaleType = scaleType;
            return this;
        }

        public Builder setHeight(int height) {
            dialog.height = height;
            return this;
        }

        public Builder setWidth(int width) {
            dialog.width = width;
            return this;
        }

        public Builder setImageResource(int imageResource) {
            dialog.imageResource = imageResource;
            return this;
        }

        public Builder setPreferenceKey(String preferenceKey) {
            dialog.preferenceKey = preferenceKey;
            return this;
        }

        public MediaPlayGuideTapDialog build() {
            return dialog;
        }
    }
}
