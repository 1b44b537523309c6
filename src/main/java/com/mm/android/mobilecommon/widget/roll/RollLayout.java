package com.mm.android.mobilecommon.widget.roll;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid an LcRecyclerView lays its RollItems out in, built from an adapter and a span count.
 */
public class RollLayout {
    private final GridLayoutManager layoutManager;

    private RollLayout(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public static class RollLayoutBuilder {
        private final Context context;
        private GridLayoutManager layoutManager;
        private int spanCount = 1;

        public RollLayoutBuilder(Context context) {
            this.context = context;
        }

        public RollLayoutBuilder setAdapter(RollAdapter adapter) {
            return this;
        }

        /** null: a vertical grid of the span count is made. */
        public RollLayoutBuilder setLayoutManager(GridLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public RollLayoutBuilder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public RollLayout build() {
            return new RollLayout(layoutManager != null ? layoutManager : new GridLayoutManager(context, spanCount));
        }
    }
}
