package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.mm.android.mobilecommon.R;

/**
 * A text field with a clear icon at its end while it has text and focus; a tap on the icon clears
 * it. Text changes are also handed to the TextChangeListener together with the field.
 */
public class ClearEditText extends EditText {
    public interface TextChangeListener {
        void afterTextChanged(EditText editText, Editable editable);

        void beforeTextChanged(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);

        void onTextChanged(EditText editText, CharSequence text, int start, int lengthBefore, int lengthAfter);
    }

    private Drawable clearDrawable;
    private boolean clearIconEnabled = true;
    private TextChangeListener textChangeListener;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClearDrawable(R.drawable.common_btn_empty);
        setOnFocusChangeListener((v, hasFocus) -> updateIcons());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(ClearEditText.this, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateIcons();
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(ClearEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(ClearEditText.this, s);
                }
            }
        });
    }

    public void setTextChangeListener(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setClearDrawable(int resId) {
        clearDrawable = getResources().getDrawable(resId);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateIcons();
    }

    /** false: the text can't be selected, copied or pasted over by a long press. */
    public void setCopyAble(boolean copyAble) {
        setLongClickable(copyAble);
        setTextIsSelectable(copyAble);
    }

    /** false: the clear icon is never shown. */
    public void setClearIconVisible(boolean visible) {
        clearIconEnabled = visible;
        updateIcons();
    }

    protected boolean isClearIconShown() {
        return clearIconEnabled && clearDrawable != null && hasFocus() && getText() != null && getText().length() > 0;
    }

    /** The drawable shown at the end: the clear icon, or what a subclass puts there. */
    protected Drawable endDrawable() {
        return isClearIconShown() ? clearDrawable : null;
    }

    protected void updateIcons() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], endDrawable(), drawables[3]);
    }

    /** A tap on the end icon: the clear icon empties the field. */
    protected void onEndIconClick() {
        setText("");
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() > getWidth() - getPaddingRight() - end.getBounds().width()) {
            onEndIconClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
