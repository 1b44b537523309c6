package com.mm.android.mobilecommon.widget.jazzyviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages move with a transition effect, optionally fading. Adapters register each
 * page's object with setObjectForPosition so that findViewFromObject can hand the page back.
 */
public class JazzyViewPager extends ViewPager {
    public enum TransitionEffect {
        Standard, Stack, ZoomIn
    }

    private final SparseArray<Object> objects = new SparseArray<>();
    private TransitionEffect effect = TransitionEffect.Standard;
    private boolean fadeEnabled;

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(false, this::transformPage);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public void setFadeEnabled(boolean enabled) {
        this.fadeEnabled = enabled;
    }

    public void setObjectForPosition(Object object, int position) {
        objects.put(position, object);
    }

    public View findViewFromObject(int position) {
        Object object = objects.get(position);
        return object instanceof View ? (View) object : null;
    }

    /** position: -1 (one page to the left) .. 0 (shown) .. 1 (one page to the right). */
    private void transformPage(View page, float position) {
        float offset = Math.abs(position);
        page.setAlpha(fadeEnabled && offset < 1 ? 1 - offset : 1);
        switch (effect) {
            case Stack:
                // The page on the right stays put and the shown page slides off over it.
                page.setTranslationX(position > 0 && position < 1 ? -position * page.getWidth() : 0);
                break;
            case ZoomIn:
                float scale = offset < 1 ? 1 - offset / 2 : 0.5f;
                page.setScaleX(scale);
                page.setScaleY(scale);
                break;
            default:
                break;
        }
    }
}
