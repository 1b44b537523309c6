/*
 * Clips its drawing to an oval that fills the view, using the view outline rather than a masked
 * bitmap.
 */
package com.mm.android.easy4ip.share.views;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * A round picture (the user's avatar).
 */
public class MLImageView extends ImageView {

    public MLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The oval is rebuilt from the current size each time the outline is requested, so
                // a non-square view gets an ellipse.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        setClipToOutline(true);
    }
}
