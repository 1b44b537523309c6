/*
 * Animates the view's width from zero out to the width of newly set text, then fades it in; three
 * seconds after the start it fades out and shrinks back to zero. onFinishInflate builds the
 * animator set once, setText loads new width targets and starts it, and onAnimationUpdate writes
 * each animated width into the layout params. Detaching cancels the set and drops it, so later
 * text changes no longer animate.
 */
package com.mm.android.devicehomemodule.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

public class AutoFlexTextView extends AppCompatTextView implements ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    private AnimatorSet animatorSet;

    public AutoFlexTextView(Context context) {
        this(context, null);
    }

    public AutoFlexTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFlexTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The super constructor calls setText before onFinishInflate has run, so text from XML or
        // the constructor is set without animation while animatorSet is still null.
        super.setText(text, type);
        //计算文本所占长度
        if (animatorSet != null ) {
            // The target width is the measured text plus the start and end padding. Null text is
            // measured as empty, which leaves only the padding.
            float i = getPaint().measureText(text == null ? "" : text.toString()) + getPaddingStart() + getPaddingEnd();
            showAnimator.setFloatValues(0f, i);
            hideAnimator.setFloatValues(i, 0f);
            animatorSet.start();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //淡出
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
        ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
        fadeOutAnimator.setDuration(250);
        fadeInAnimator.setDuration(250);
        //放大
        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        showAnimator = new ValueAnimator();
        showAnimator.setInterpolator(interpolator);
        showAnimator.setDuration(300);

        //缩小
        hideAnimator = new ValueAnimator();
        hideAnimator.setInterpolator(interpolator);
        hideAnimator.setDuration(300);

        showAnimator.addUpdateListener(this);
        hideAnimator.addUpdateListener(this);
        //合体
        animatorSet = new AnimatorSet();
        animatorSet.play(showAnimator).before(fadeInAnimator);
        // after(3000) delays fadeOut from the start of the set, not from the end of fadeIn. show
        // runs 0–300 ms, fadeIn 300–550, fadeOut 3000–3250 and hide 3250–3550.
        animatorSet.play(fadeOutAnimator).before(hideAnimator).after(3000);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // The view has no layout params until it is attached to a parent, so frames before that
        // are skipped.
        if (layoutParams == null) {
            return;
        }
        // The animators only ever hold float values, and the width is truncated to whole pixels.
        if(animation.getAnimatedValue() instanceof Float){
            layoutParams.width = (int) ((float) animation.getAnimatedValue());
            setLayoutParams(layoutParams);
        }

    }

    public boolean isAnimating() {
        // This becomes false for good once the view is detached, because the set is nulled there.
        if (animatorSet != null && animatorSet.isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }
}
