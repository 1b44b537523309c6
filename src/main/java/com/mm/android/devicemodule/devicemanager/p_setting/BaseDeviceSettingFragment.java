/*
 * Base fragment for a device settings screen built from optional items: each item is a ViewStub in
 * the layout that inflateItem inflates only when its presenter reports it visible, then binds the
 * inflated view to that presenter and records it in childViews under the stub id. When the base
 * class reports views ready, the subclass's initViews runs, then arrangeItems tidies dividers in
 * the settings layout, then onItemsInflated shows guides. After the guide view is shown, each
 * visible item presenter not yet loaded is told to load. Activity results reach every item
 * presenter, and on view destruction each presenter is destroyed and its binding released.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.content.Intent;
import androidx.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.views.guideview.GuideItem;
import com.mm.android.devicemodule.devicemanager.views.guideview.GuideViewBuilder;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDeviceSettingFragment<T extends MvpPresenter> extends BaseDeviceFragment<T> {
    /**
     * Inflated item views keyed by their ViewStub id; created by the first visible inflateItem
     * call and set back to null in onDestroyView, so it stays null when no item was visible.
     */
    protected SparseArray<View> childViews;
    /**
     * Layout returned by createView; it stays null until onCreateView runs, which getItem checks
     * for.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(inflater, container, savedInstanceState);
        return rootView;
    }

    protected abstract View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    /**
     * 渲染一项
     *
     * @param id 需要渲染的itemId
     */
    public void inflateItem(int id, BasePresenter presenter) {
        // Hidden items are never inflated, so their stubs stay in the layout and arrangeItems
        // skips them as ViewStub instances.
        if (presenter.getItemInfo().isVisible()) {
            ViewStub viewStub = (ViewStub) rootView.findViewById(id);
            // ViewStub replaces itself with its layout on inflate, so each stub id can be inflated
            // only once.
            View inflate = viewStub.inflate();
            if (childViews == null) {
                childViews = new SparseArray<>();
            }
            childViews.put(id, inflate);
            // The item layout must be a data-binding layout whose binding is a BindingHolder; the
            // presenter set here is what getItem, showGuides and onActivityResult later read back.
            BindingHolder bindingHolder = (BindingHolder) DataBindingUtil.bind(inflate);
            bindingHolder.setPresenter(presenter);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each presenter is destroyed and its binding unbound before the map is dropped, so a
        // later getItem or onActivityResult finds no items.
        if (childViews != null) {
            for (int i = 0; i < childViews.size(); i++) {
                BindingHolder holder = (BindingHolder) DataBindingUtil.getBinding(childViews.valueAt(i));
                holder.getPresenter().destroy();
                holder.unbind();
            }
            childViews.clear();
            childViews = null;
        }
    }

    @Override
    protected void setupTitle(View titleView) {

    }

    /**
     * Returns the presenter bound to the item inflated from stub id, or null when the view is not
     * created, no item was inflated, the id is unknown or the view has no binding.
     */
    public BasePresenter getItem(int id) {
        if (rootView == null)
            return null;
        if (childViews == null || childViews.size() == 0)
            return null;
        View view = childViews.get(id);
        if (view == null)
            return null;
        BindingHolder viewBinding = (BindingHolder) DataBindingUtil.getBinding(view);
        if (viewBinding == null)
            return null;
        return viewBinding.getPresenter();
    }

    @Override
    protected void onViewsReady() {
        // Skipped when the fragment is not attached, so neither initViews, divider arrangement nor
        // guides run then.
        if (getActivity() != null) {
            // initViews runs first so that items it inflates are already children when
            // arrangeItems scans the layout.
            initViews(rootView);
            ViewGroup linearLayout = (ViewGroup) rootView.findViewById(R.id.device_settings_layout);
            arrangeItems(linearLayout);
            onItemsInflated();
        }
    }

    /**
     * 处理图层交接布局
     */
    private void arrangeItems(ViewGroup mainLayout) {
        // Only visible children that are not uninflated stubs and not tagged "notDeal" (any case)
        // take part; dividers hidden below stay in the layout but are left out of tmpList.
        int childCount = mainLayout.getChildCount();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = mainLayout.getChildAt(i);
            if (view.getVisibility() != View.VISIBLE || view instanceof ViewStub || (view.getTag() != null && view.getTag() instanceof String
                    && "notDeal".equalsIgnoreCase((String) view.getTag()))) {
                continue;
            }
            children.add(view);
        }
        List<View> tmpList = new ArrayList<>();
        if (!children.isEmpty()) {
            // Walk from the bottom: hide a trailing divider and any divider directly above another one
            boolean isDividerAdded = false;
            // Example: children A, D1, D2, B, D3 give D3 hidden as the last one, B kept, D2 kept,
            // D1 hidden because D2 was just taken, A kept; reversed, tmpList is A, D2, B.
            for (int i = children.size() - 1; i > -1; i--) {
                View view = children.get(i);
                if (!isDivider(view)) {
                    tmpList.add(view);
                    isDividerAdded = false;
                    continue;
                }
                if (i == children.size() - 1 || isDividerAdded) {
                    view.setVisibility(View.GONE);
                } else {
                    tmpList.add(view);
                }
                isDividerAdded = true;
            }
            Collections.reverse(tmpList);
        }
        if (tmpList.size() > 1) {
            // Insert a thin divider between two adjacent items when the upper one has no description
            for (int i = 1; i < tmpList.size(); i++) {
                View startView = tmpList.get(i);
                View previousView = tmpList.get(i - 1);
                // The index is looked up on each pass because earlier insertions shift positions
                // in mainLayout.
                int index = mainLayout.indexOfChild(startView);
                // Example: tmpList A, B where A's presenter has an empty description puts a new
                // divider just before B; if A has a description, or either view is a divider,
                // nothing is added.
                BindingHolder item = (BindingHolder) DataBindingUtil.getBinding(previousView);
                if (item == null)
                    continue;
                BasePresenter previousPresenter = item.getPresenter();
                if (previousPresenter == null || previousPresenter.getItemInfo() == null)
                    continue;
                if (!TextUtils.isEmpty(previousPresenter.getItemInfo().getDescription())) {
                    continue;
                }
                if (!isDivider(startView) && !isDivider(previousView)) {
                    // Inflated without a parent, then addView places it at index, pushing
                    // startView down by one.
                    mainLayout.addView(LayoutInflater.from(getActivity()).inflate(
                            R.layout.include_device_setting_horizontal_divider, null), index);
                }
            }
        }
    }

    /**
     * A view is a divider only when its tag is the String "divider", ignoring case; null views and
     * other tags are not.
     */
    private boolean isDivider(View view) {
        return view != null && view.getTag() != null && view.getTag() instanceof String
                && "divider".equalsIgnoreCase((String) view.getTag());
    }

    protected abstract void initViews(View rootView);

    /**
     * Called after arrangeItems; the default shows guides, and subclasses may replace it.
     */
    protected void onItemsInflated() {
        showGuides();
    }

    /**
     * Collects a guide from each inflated item whose presenter has one, anchored to that item's
     * view, then posts the display to rootView's message queue.
     */
    protected void showGuides() {
        if (childViews != null) {
            final GuideViewBuilder builder = new GuideViewBuilder(getActivity());
            for (int i = 0; i < childViews.size(); i++) {
                View view = childViews.valueAt(i);
                BasePresenter item = ((BindingHolder) DataBindingUtil.getBinding(view)).getPresenter();
                if (item.hasGuide()) {
                    GuideItem guideItem = item.getGuideItem();
                    guideItem.setTargetView(view);
                    builder.addGuideItem(guideItem);
                }
            }
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time the posted task runs, so activity is
                    // checked here and again in onShow.
                    if (BaseDeviceSettingFragment.this.isViewActive()) {
                        builder.show(new GuideViewBuilder.OnShowListener() {
                            @Override
                            public void onShow() {
                                if (BaseDeviceSettingFragment.this.isViewActive()) {
                                    for (int i = 0; i < childViews.size(); i++) {
                                        View view = childViews.valueAt(i);
                                        BasePresenter item = ((BindingHolder) DataBindingUtil.getBinding(view)).getPresenter();
                                        // Loading waits until the guide view is shown; items not
                                        // visible or already marked loaded are skipped.
                                        if (item.getItemInfo().isVisible() && !item.getItemInfo().isLoaded()) {
                                            item.load();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every item presenter receives the same result whatever the request code.
        if (childViews != null) {
            for (int i = 0; i < childViews.size(); i++) {
                BindingHolder holder = (BindingHolder) DataBindingUtil.getBinding(childViews.valueAt(i));
                holder.getPresenter().onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
