package com.mm.android.devicemodule.devicemanager.p_setting.presenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.views.guideview.GuideItem;
import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The presenter of one row of a settings page: it fills its ItemInfo (settingItem), loads the
 * row's value (load, once the page has shown its guides, or at once through prepare) and answers
 * the row's taps: onItemClick opens the target page (for a result when a request code is set),
 * onSwitchClick toggles the switch. It hears events while the row lives.
 */
public abstract class BasePresenter<T extends IBaseView> extends com.mm.android.mobilecommon.base.mvp.BasePresenter<T> {
    protected final ItemInfo settingItem = new ItemInfo();

    public BasePresenter(T view) {
        super(view);
        EventBus.getDefault().register(this);
    }

    public ItemInfo getItemInfo() {
        return settingItem;
    }

    public abstract void load();

    public abstract void release();

    /** Loads the row's value now rather than after the page's guides. */
    public void prepare() {
        settingItem.setLoaded(true);
        load();
    }

    public void destroy() {
        EventBus.getDefault().unregister(this);
        release();
    }

    public boolean hasGuide() {
        return false;
    }

    public GuideItem getGuideItem() {
        return null;
    }

    protected void showLoading() {
        settingItem.setLoading(true);
    }

    protected void hideLoading() {
        settingItem.setLoading(false);
    }

    public void onItemClick(View view) {
        T page = viewRef.get();
        if (page == null || settingItem.getTargetClass() == null || !settingItem.isEnabled()) {
            return;
        }
        Intent intent = new Intent(page.getContextInfo(), settingItem.getTargetClass()).putExtras(settingItem.getBundle());
        if (page instanceof androidx.fragment.app.Fragment && settingItem.getRequestCode() >= 0) {
            ((androidx.fragment.app.Fragment) page).startActivityForResult(intent, settingItem.getRequestCode());
        } else if (settingItem.getRequestCode() >= 0) {
            ((Activity) page.getContextInfo()).startActivityForResult(intent, settingItem.getRequestCode());
        } else {
            page.getContextInfo().startActivity(intent);
        }
    }

    public void onSwitchClick(View view) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
    }

    /** Asks before a change: title, tip, and the confirm button's text; confirm calls listener. */
    protected void showTipDialog(String title, String tip, String confirm, CommonDialog.ClickListener listener) {
        T page = viewRef.get();
        if (page == null || !(page.getContextInfo() instanceof FragmentActivity)) {
            return;
        }
        new CommonDialog.CommonDialogBuilder(page.getContextInfo()).setTitle(title).setMessage(tip)
                .setNegativeButton(R.string.common_cancel, null).setPositiveButton(confirm, listener).create()
                .show(((FragmentActivity) page.getContextInfo()).getSupportFragmentManager(), "setting_tip");
    }
}
