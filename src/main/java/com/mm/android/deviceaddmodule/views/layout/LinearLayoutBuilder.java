/*
 * Builds a RecyclerView layout manager in two steps. The nested builder collects a context and an
 * optional LinearLayoutManager. Its build wraps that manager, or a new default vertical one for
 * the context, in a LinearLayoutBuilder whose build returns it.
 */
package com.mm.android.deviceaddmodule.views.layout;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The vertical list a tab column is laid out in.
 */
public class LinearLayoutBuilder {
    private final RecyclerView.LayoutManager layoutManager;

    /**
     * Private, so instances come only from the nested builder.
     */
    private LinearLayoutBuilder(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public RecyclerView.LayoutManager build() {
        return layoutManager;
    }

    public static class LinearLayoutBuilderImpl {
        private final Context context;
        private LinearLayoutManager layoutManager;

        public LinearLayoutBuilderImpl(Context context) {
            this.context = context;
        }

        /** null: a vertical list is made. */
        public LinearLayoutBuilderImpl setLayoutManager(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public LinearLayoutBuilderImpl setAdapter(RecyclerView.Adapter adapter) {
            return this;
        }

        public LinearLayoutBuilder build() {
            return new LinearLayoutBuilder(layoutManager != null ? layoutManager : new LinearLayoutManager(context));
        }
    }
}
