/*
 * A Switch with empty on/off text and its own thumb and track drawables, whose width is capped at
 * 46dp after each measure pass. The three shorter constructors chain into the four-argument one,
 * which applies the drawables and computes the cap. onMeasure lets Switch measure first, then
 * reads the platform field mSwitchWidth through reflection and writes back the smaller of it and
 * the cap.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.utils.ClickUtils;

import java.lang.reflect.Field;

/**
 * @Description 基准switch控件
 */

public class ImouSwitch extends Switch {

    /**
     * 切换按钮的最大宽度
     */
    private float maxWidth;

    public ImouSwitch(Context context) {
        this(context, null);
    }

    public ImouSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImouSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ImouSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setTextOff("");
        setTextOn("");
        setThumbResource(R.drawable.imou_switch_pot);
        setTrackResource(R.drawable.common_switch_track);
        // The cap is computed once from 46dp with this context, so it is fixed for the life of the
        // view.
        maxWidth = ClickUtils.dp2px(context, 46.0f);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            // super.getClass() still returns the runtime class, so findField starts at ImouSwitch
            // and climbs until it reaches the class that declares mSwitchWidth.
            Field mSwitchWidthField = findField(super.getClass(), "mSwitchWidth");
            mSwitchWidthField.setAccessible(true);

            float originalWidth = (int) mSwitchWidthField.get(this);
            // A zero cap disables the limit. If 46dp converts to 92px, a measured width of 120 is
            // written back as 92 and a width of 80 stays 80.
            if(maxWidth != 0.0f){
                //只限制最大宽度
                mSwitchWidthField.set(this, (int)Math.min(originalWidth,maxWidth));
            }
        } catch (Exception e) {
            // Any reflection failure is only printed, and the switch keeps the width Switch
            // measured.
            e.printStackTrace();
        }

    }


    /**
     * Checks clz, then each superclass in turn. If no class up to the root declares the name, it
     * rethrows the NoSuchFieldException from the last class checked.
     */
    private static Field findField(Class clz, String fieldName) throws NoSuchFieldException {
        try {
            Field field = clz.getDeclaredField(fieldName);
            return field;
        } catch (NoSuchFieldException e) {
            Class superClz = clz.getSuperclass();
            if (superClz != null) {
                return findField(superClz, fieldName);
            } else {
                throw e;
            }
        }
    }
}
