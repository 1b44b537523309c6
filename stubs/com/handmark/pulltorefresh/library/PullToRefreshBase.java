package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the Android-PullToRefresh library (com.handmark.pulltorefresh), which no registry
 * serves: a layout around a list with a one-line header and footer label. Dragging the list down
 * from its top (or up from its end) by more than a third of its height, as the mode allows,
 * starts a refresh and calls the listener; onRefreshComplete ends it.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels of the header (start) or footer (end). */
    public interface ILoadingLayout {
        void setPullLabel(CharSequence label);

        void setRefreshingLabel(CharSequence label);

        void setReleaseLabel(CharSequence label);
    }

    private class LoadingLayout extends TextView implements ILoadingLayout {
        CharSequence pullLabel;
        CharSequence refreshingLabel;
        CharSequence releaseLabel;

        LoadingLayout(Context context) {
            super(context);
            setVisibility(GONE);
        }

        @Override
        public void setPullLabel(CharSequence label) {
            pullLabel = label;
        }

        @Override
        public void setRefreshingLabel(CharSequence label) {
            refreshingLabel = label;
        }

        @Override
        public void setReleaseLabel(CharSequence label) {
            releaseLabel = label;
        }
    }

    private final T refreshableView;
    private final LoadingLayout header;
    private final LoadingLayout footer;
    private Mode mode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private float downY;
    private OnRefreshListener2<T> listener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = new LoadingLayout(context);
        footer = new LoadingLayout(context);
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

    public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return includeStart ? header : footer;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the header's refreshing label, as a refresh the app itself started. */
    public void setRefreshing() {
        setRefreshing(true);
    }

    public void setRefreshing(boolean doScroll) {
        show(header, header.refreshingLabel);
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    private void show(LoadingLayout layout, CharSequence label) {
        refreshing = true;
        layout.setText(label);
        layout.setVisibility(VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP && !refreshing && listener != null) {
            float pulled = event.getY() - downY;
            if (pulled > getHeight() / 3f && mode.allowsStart() && atStart()) {
                show(header, header.refreshingLabel);
                listener.onPullDownToRefresh(this);
            } else if (-pulled > getHeight() / 3f && mode.allowsEnd() && atEnd()) {
                show(footer, footer.refreshingLabel);
                listener.onPullUpToRefresh(this);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean atStart() {
        return !(refreshableView instanceof AbsListView) || !refreshableView.canScrollVertically(-1);
    }

    private boolean atEnd() {
        return !(refreshableView instanceof AbsListView) || !refreshableView.canScrollVertically(1);
    }
}
