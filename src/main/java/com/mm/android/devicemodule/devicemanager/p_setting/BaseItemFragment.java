/*
 * Hosts a settings page whose rows are ViewStubs inflated on demand, each bound through a
 * BindingHolder to its own BasePresenter and tracked in childViews by stub id. onCreateView keeps
 * the root from createContentView. initViews then lets the subclass inflate rows in
 * setupRootViews, tidies dividers in the settings layout and calls showExitConfirmDialog, which by
 * default shows the guide overlay. Once the overlay is shown, visible rows that are not yet loaded
 * get load(). Activity results are passed on to each row presenter, and onDestroyView destroys and
 * unbinds the rows and drops childViews.
 */
package com.mm.android.devicemodule.devicemanager.p_setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.databinding.BindingHolder;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerFragment;
import com.mm.android.devicemodule.devicemanager.p_setting.presenter.BasePresenter;
import com.mm.android.devicemodule.devicemanager.views.guideview.GuideItem;
import com.mm.android.devicemodule.devicemanager.views.guideview.GuideViewBuilder;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base for setting pages built from ViewStub items. Each inflated item is bound to an BindingHolder
 * whose presenter receives activity results, guide registration, auto data requests and destroy.
 */
public abstract class BaseItemFragment<T extends MvpPresenter> extends BaseManagerFragment<T> {

    /**
     * Set in onCreateView. initViews, showGuideOverlay and inflateChild all look views up in it,
     * so they need onCreateView to have run first.
     */
    protected View rootView;

    /**
     * Maps a stub's layout id to the view inflated from it. It is null until the first row is
     * inflated and again after onDestroyView, which is what the null checks elsewhere guard
     * against.
     */
    protected SparseArray<View> childViews;

    /**
     * Called from initViews before divider processing, so rows inflated here with inflateChild are
     * already real views when dividers are counted.
     */
    protected abstract void setupRootViews(View root);

    protected void onRootViewReady(View root) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater, container, savedInstanceState);
        return rootView;
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rows whose item was invisible were never inflated and are not in childViews, so they get
        // no result.
        if(childViews!=null){
            for(int i=0;i<childViews.size();i++){
                View view = childViews.valueAt(i);
                // Only rows bound by inflateChild have a BindingHolder; any other view gives null
                // and is skipped.
                BindingHolder itemBinding = (BindingHolder) DataBindingUtil.getBinding(view);
                if(itemBinding!=null)
                    itemBinding.getPresenter().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void initViews(View view) {
        // Without an activity the page is not set up at all: there are no rows, no dividers and no
        // guide.
        if (getActivity() == null) return;
        setupRootViews(rootView);
        // Must follow setupRootViews, because stubs not yet inflated are skipped as ViewStubs, so
        // rows inflated later would get no dividers.
        processDividers((ViewGroup) rootView.findViewById(R.id.device_settings_layout));
        showExitConfirmDialog();
    }

    protected void showExitConfirmDialog() {
        showGuideOverlay();
    }

    protected void showGuideOverlay() {
        if(childViews ==null)
            return;
        final Activity activity = getActivity();
        if(activity ==null)
            return;

        // Collects a guide item from each bound row whose presenter has one, aimed at that row's
        // view.
        final GuideViewBuilder guideViewBuilder = new GuideViewBuilder(activity);
        for(int i = 0; i< childViews.size(); i++){
            View view = childViews.valueAt(i);
            BindingHolder itemBinding = (BindingHolder) DataBindingUtil.getBinding(view);
            if(itemBinding!=null){
                BasePresenter presenter = itemBinding.getPresenter();
                if(presenter.hasGuide()){
                    GuideItem guideItem = presenter.getGuideItem();
                    guideItem.setTargetView(view);
                    guideViewBuilder.addGuideItem(guideItem);
                }
            }
        }
        // Posted so the overlay is shown after the pending layout pass, when row views have
        // positions. The fragment may be gone by then, hence the alive check.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if(!isFragmentAlive())
                    return;
                // Automatic data loading waits until the overlay is shown. Only visible items not
                // yet loaded (a row that called prepare is loaded already) are loaded.
                guideViewBuilder.show(new GuideViewBuilder.OnShowListener() {
                    @Override
                    public void onShow() {
                        if(!isFragmentAlive())
                            return;
                        for(int i = 0; i< childViews.size(); i++){
                            View view = childViews.valueAt(i);
                            BindingHolder itemBinding = (BindingHolder) DataBindingUtil.getBinding(view);
                            if(itemBinding!=null){
                                BasePresenter presenter = itemBinding.getPresenter();
                                if(presenter.getItemInfo().isVisible() && !presenter.getItemInfo().isLoaded())
                                    presenter.load();
                            }
                        }
                    }
                });
            }
        });
    }

    // Hides redundant dividers and inserts a divider between adjacent setting items
    private void processDividers(ViewGroup linearLayout) {
        // Pass one keeps only visible, inflated children that are not tagged notDeal; hidden views
        // and uninflated stubs take no part.
        int count = linearLayout.getChildCount();
        List<View> ableList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View childView = linearLayout.getChildAt(i);
            if (childView.getVisibility() != View.VISIBLE) //隐藏
                continue;
            if (childView instanceof ViewStub)
                continue;
            if(childView.getTag()!=null && childView.getTag() instanceof String && "notDeal".equalsIgnoreCase((String) childView.getTag()))
                continue;
            ableList.add(childView);
        }
        List<View> newChildViews = new ArrayList<>();
        if(!ableList.isEmpty()){
            boolean dividerFlag = false;
            // Pass two walks backwards so a divider can see whether the kept view after it was a
            // divider. Example: [A, D1, D2, B, D3] hides D3 as the last view, keeps B, keeps D2,
            // hides D1 because D2 follows it, and keeps A; reversed, that gives [A, D2, B]. A
            // divider before the first row is kept.
            for (int i = ableList.size() - 1; i > -1; i--) {
                View childView = ableList.get(i);
                if(isDivider(childView)){
                    if(i!=ableList.size()-1 && !dividerFlag){
                        newChildViews.add(childView);
                    }else{
                        childView.setVisibility(View.GONE);
                    }
                    dividerFlag = true;
                }else{
                    newChildViews.add(childView);
                    dividerFlag = false;
                }
            }
            // Restores top-to-bottom order after the backward walk.
            Collections.reverse(newChildViews);
        }
        // A divider layout is inserted just above the lower view of each adjacent pair where
        // neither view is a divider and the upper one is a bound row with item info. For example,
        // [A, D2, B, C] gets one divider, above C. The index is read for each pair, so earlier
        // insertions do not shift the target.
        if(newChildViews.size()>1){
            for (int i = 1; i < newChildViews.size(); i++) {
                View childView = newChildViews.get(i);
                View lastView = newChildViews.get(i-1);

                int index = linearLayout.indexOfChild(childView);
                ViewDataBinding binding = DataBindingUtil.getBinding(lastView);
                if(binding instanceof BindingHolder){
                    BasePresenter presenter = ((BindingHolder) binding).getPresenter();
                    if(presenter!=null && presenter.getItemInfo()!=null && !isDivider(childView) && !isDivider(lastView))
                        linearLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.include_device_setting_horizontal_divider, null), index);
                }
            }
        }
    }

    public void inflateChild(int layoutId, BasePresenter presenter){
        // Invisible items are never inflated, so their stub stays in place and they stay out of
        // childViews and out of divider handling.
        if(!presenter.getItemInfo().isVisible())
            return;
        // layoutId must name a ViewStub still inside rootView; once inflated, the stub leaves the
        // hierarchy.
        View child = ((ViewStub) rootView.findViewById(layoutId)).inflate();
        if(childViews==null){
            childViews = new SparseArray<>();
        }
        // If the inflated layout has no data binding, the view stays on screen but is not tracked.
        BindingHolder itemBinding = (BindingHolder) DataBindingUtil.bind(child);
        if(itemBinding!=null){
            itemBinding.setPresenter(presenter);
            childViews.put(layoutId, child);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(childViews!=null){
            for(int i=0;i<childViews.size();i++){
                View view = childViews.valueAt(i);
                BindingHolder binding = (BindingHolder) DataBindingUtil.getBinding(view);
                if(binding!=null){
                    // Each row presenter is destroyed before its binding is unbound. childViews is
                    // then nulled, so onActivityResult and getChildSetting find no rows
                    // afterwards.
                    binding.getPresenter().destroy();
                    binding.unbind();
                }
            }
            childViews.clear();
            childViews = null;
        }
    }

    /**
     * Returns the presenter of the row inflated from layoutId. It returns null when the page has
     * no root, no rows, no row with that id or no binding. The cast to P is unchecked, so a caller
     * expecting the wrong presenter type fails where it assigns the result.
     */
    public <P extends BasePresenter> P getChildSetting(int layoutId){
        if(rootView ==null)
            return null;
        if(childViews ==null)
            return null;
        if(childViews.size()==0)
            return null;
        View childView = childViews.get(layoutId);
        if(childView == null)
            return null;
        BindingHolder binding = (BindingHolder) DataBindingUtil.getBinding(childView);
        if(binding ==null)
            return null;
        return (P) binding.getPresenter();
    }

    private boolean isDivider(View view){
        // Dividers are recognised only by a String tag equal to divider, ignoring case.
        return view!=null &&view.getTag()!=null && view.getTag() instanceof String && "divider".equalsIgnoreCase((String) view.getTag());
    }
}
