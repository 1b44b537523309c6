package com.geetest.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the GeeTest captcha SDK's loading image: a plain image view shown while a
 * challenge loads.
 */
public class GT3LoadImageView extends ImageView {
    public GT3LoadImageView(Context context) {
        super(context);
    }

    public GT3LoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
