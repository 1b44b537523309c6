package com.lorreno.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the vendor's pull-to-refresh list library, which no registry serves: a list with
 * a one-line label above and below it. Pulling the list down from its top (or up from its end)
 * by a third of its height, as the mode allows, shows the label's refreshing text and calls the
 * listener; onRefreshComplete hides it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends of the list may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean fromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean fromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The texts of the label above (start) or below (end) the list. */
    public interface ILoadingLayout {
        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    private static class Label extends TextView implements ILoadingLayout {
        CharSequence pull;
        CharSequence refreshing;
        CharSequence release;

        Label(Context context) {
            super(context);
            setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pull = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshing = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            release = label;
        }
    }

    private final T refreshableView;
    private final Label header;
    private final Label footer;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private float downY;
    private OnRefreshListener2<T> listener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new Label(context);
        footer = new Label(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** The labels of both ends. */
    public ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                header.setPullLabel(label);
                footer.setPullLabel(label);
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                header.setRefreshingLabel(label);
                footer.setRefreshingLabel(label);
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                header.setReleaseLabel(label);
                footer.setReleaseLabel(label);
            }
        };
    }

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart && includeEnd ? getLoadingLayoutProxy() : includeStart ? header : footer;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the top label's refreshing text, for a refresh that the app starts itself. */
    public void setRefreshing() {
        show(header);
    }

    public void setRefreshing(boolean doScroll) {
        show(header);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void show(Label label) {
        refreshing = true;
        label.setText(label.refreshing);
        label.setVisibility(VISIBLE);
    }

    protected boolean canPull() {
        return true;
    }

    /** Whether a pull down from the top may refresh now (a subclass may leave it to an outer scroll). */
    protected boolean canPullFromStart() {
        return true;
    }

    /** Whether a pull up from the end may load more now. */
    protected boolean canPullFromEnd() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null && canPull()) {
            float pulled = event.getY() - downY;
            if (pulled > getHeight() / 3f && mode.fromStart() && canPullFromStart() && !refreshableView.canScrollVertically(-1)) {
                show(header);
                listener.onPullDownToRefresh(this);
            } else if (-pulled > getHeight() / 3f && mode.fromEnd() && canPullFromEnd() && !refreshableView.canScrollVertically(1)) {
                show(footer);
                listener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
