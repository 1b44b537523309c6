/*
 * Lays out header, data rows or empty view, then footer; remove, expand, collapse and header or
 * footer changes here redraw every row with notifyDataSetChanged, where the library notifies only
 * the changed rows.
 */
package com.chad.library.adapter.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for BaseRecyclerViewAdapterHelper (not served): a RecyclerView adapter over a list,
 * with one header and one footer row (each holding the views added to it), an empty view shown
 * while the list is empty, row click listeners, and expandable items whose sub-items are shown
 * right below them in the same flat list. Positions given to listeners and to remove/getItem are
 * positions in the list (headers not counted).
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int HEADER_VIEW = 0x10000111;
    public static final int FOOTER_VIEW = 0x10000333;
    public static final int EMPTY_VIEW = 0x10000555;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    protected List<T> mData;
    private final int layoutResId;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private FrameLayout emptyLayout;
    private RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Only stored and handed back; nothing in this stub calls it, while the library calls it when
     * child views registered on a holder are clicked.
     */
    private OnItemChildClickListener onItemChildClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        this.mData = data == null ? new ArrayList<T>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void setNewData(List<T> data) {
        mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    public void replaceData(Collection<? extends T> data) {
        if (data != mData) {
            List<T> copy = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
            mData.clear();
            mData.addAll(copy);
        }
        notifyDataSetChanged();
    }

    /** Removes the item at position, and an expanded item's shown sub-items with it; an item is also taken out of its parent's sub-items. */
    public void remove(int position) {
        // An out-of-range position returns quietly here, while the library's remove lets the list
        // throw.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        T item = mData.get(position);
        if (item instanceof IExpandable && ((IExpandable) item).isExpanded()) {
            removeShownChildren((IExpandable) item, position);
        }
        int parent = getParentPositionInAll(position);
        if (parent >= 0) {
            ((IExpandable) mData.get(parent)).getSubItems().remove(item);
        }
        mData.remove(position);
        notifyDataSetChanged();
    }

    public int getHeaderLayoutCount() {
        return headerLayout == null || headerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return footerLayout == null || footerLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = container(header);
        }
        detach(header);
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void setHeaderView(View header) {
        removeAllHeaderView();
        addHeaderView(header);
    }

    public void removeAllHeaderView() {
        if (headerLayout != null) {
            headerLayout.removeAllViews();
            notifyDataSetChanged();
        }
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) {
            footerLayout = container(footer);
        }
        detach(footer);
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        detach(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    public void bindToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView.getAdapter() != this) {
            recyclerView.setAdapter(this);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    public OnItemChildClickListener getOnItemChildClickListener() {
        return onItemChildClickListener;
    }

    private boolean showsEmpty() {
        return mData.isEmpty() && emptyLayout != null;
    }

    @Override
    public int getItemCount() {
        return getHeaderLayoutCount() + (showsEmpty() ? 1 : mData.size()) + getFooterLayoutCount();
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        int rows = showsEmpty() ? 1 : mData.size();
        if (index >= rows) {
            return FOOTER_VIEW;
        }
        return showsEmpty() ? EMPTY_VIEW : getDefItemViewType(index);
    }

    protected int getDefItemViewType(int position) {
        return 0;
    }

    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        return (K) new BaseViewHolder(view);
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW || viewType == FOOTER_VIEW || viewType == EMPTY_VIEW) {
            View row = viewType == HEADER_VIEW ? headerLayout : viewType == FOOTER_VIEW ? footerLayout : emptyLayout;
            detach(row);
            return createBaseViewHolder(row);
        }
        final K holder = createBaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(BaseQuickAdapter.this, v, holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return onItemLongClickListener != null
                        && onItemLongClickListener.onItemLongClick(BaseQuickAdapter.this, v, holder.getLayoutPosition() - getHeaderLayoutCount());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int type = holder.getItemViewType();
        if (type != HEADER_VIEW && type != FOOTER_VIEW && type != EMPTY_VIEW) {
            convert(holder, mData.get(position - getHeaderLayoutCount()));
        }
    }

    /** Shows the sub-items of the expandable item at position right below it; answers how many. */
    public int expand(int position) {
        // Position is a list position here, whereas the library's expand takes an adapter position
        // and subtracts the header count first.
        T item = getItem(position);
        if (!(item instanceof IExpandable) || ((IExpandable) item).isExpanded()) {
            return 0;
        }
        IExpandable expandable = (IExpandable) item;
        expandable.setExpanded(true);
        List children = expandable.getSubItems();
        if (children == null || children.isEmpty()) {
            return 0;
        }
        mData.addAll(position + 1, (List<T>) children);
        notifyDataSetChanged();
        return children.size();
    }

    /** Takes the shown sub-items of the expandable item at position out of the list; answers how many. */
    public int collapse(int position) {
        T item = getItem(position);
        if (!(item instanceof IExpandable) || !((IExpandable) item).isExpanded()) {
            return 0;
        }
        int removed = removeShownChildren((IExpandable) item, position);
        ((IExpandable) item).setExpanded(false);
        notifyDataSetChanged();
        return removed;
    }

    public void expandAll() {
        for (int i = mData.size() - 1; i >= 0; i--) {
            expand(i);
        }
    }

    private int removeShownChildren(IExpandable parent, int position) {
        int removed = 0;
        while (position + 1 < mData.size() && parent.getSubItems() != null
                && containsSame(parent.getSubItems(), mData.get(position + 1))) {
            T child = mData.remove(position + 1);
            if (child instanceof IExpandable && ((IExpandable) child).isExpanded()) {
                removeShownChildren((IExpandable) child, position);
            }
            removed++;
        }
        return removed;
    }

    /** The list position of the expandable item that the item at position is shown under, or -1. */
    public int getParentPositionInAll(int position) {
        T item = getItem(position);
        for (int i = position - 1; item != null && i >= 0; i--) {
            T candidate = mData.get(i);
            if (candidate instanceof IExpandable && ((IExpandable) candidate).getSubItems() != null
                    && containsSame(((IExpandable) candidate).getSubItems(), item)) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasSubItems(IExpandable item) {
        return item != null && item.getSubItems() != null && item.getSubItems().size() > 0;
    }

    private static boolean containsSame(List list, Object item) {
        for (Object one : list) {
            if (one == item) {
                return true;
            }
        }
        return false;
    }

    private static LinearLayout container(View child) {
        LinearLayout layout = new LinearLayout(child.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
