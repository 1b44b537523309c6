package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;

/**
 * A password field: hidden text, and (when enabled) an eye at its end that shows or hides it. The
 * clear icon takes the end while the field has focus and text.
 */
public class ClearPasswordEditText extends ClearEditText {
    private Drawable openDrawable;
    private Drawable shutDrawable;
    private boolean plaintextToggleEnabled;
    private boolean plaintext;

    public ClearPasswordEditText(Context context) {
        this(context, null);
    }

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /** Whether the text may be selected, copied and pasted (passwords: no). */
    public void setCopyAble(boolean copyAble) {
        setLongClickable(copyAble);
        setTextIsSelectable(copyAble);
    }

    public void setPlaintextToggleEnabled(boolean enabled) {
        plaintextToggleEnabled = enabled;
        updateIcons();
    }

    /** Shows the text as it is (true) or as dots (false). */
    public void setPlaintextEnabled(boolean plain) {
        plaintext = plain;
        setTransformationMethod(plain ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        updateIcons();
    }

    public void setPlaintextOpenDrawable(int resId) {
        openDrawable = bounded(resId);
        updateIcons();
    }

    public void setPlaintextShutDrawable(int resId) {
        shutDrawable = bounded(resId);
        updateIcons();
    }

    private Drawable bounded(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    @Override
    protected Drawable endDrawable() {
        if (isClearIconShown() || !plaintextToggleEnabled) {
            return super.endDrawable();
        }
        return plaintext ? openDrawable : shutDrawable;
    }

    @Override
    protected void onEndIconClick() {
        if (isClearIconShown() || !plaintextToggleEnabled) {
            super.onEndIconClick();
            return;
        }
        plaintext = !plaintext;
        setTransformationMethod(plaintext ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        setSelection(getText().length());
        updateIcons();
    }
}
