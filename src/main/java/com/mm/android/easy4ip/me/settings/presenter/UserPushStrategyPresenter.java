/*
 * The right title button stores, through PushHelper, whether the Google channel is chosen, shows
 * the saved toast and closes the page. The left button closes the page without storing anything.
 */
package com.mm.android.easy4ip.me.settings.presenter;

import android.content.Context;

import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.settings.view.UserPushStrategyView;
import com.mm.android.mobilecommon.push.PushHelper;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * The push channel page's title: back closes the page, save keeps the chosen channel and closes it.
 */
public class UserPushStrategyPresenter implements CommonTitle.TitleClickListener {
    private final Context context;
    private final UserPushStrategyView view;

    public UserPushStrategyPresenter(Context context, UserPushStrategyView view) {
        this.context = context;
        this.view = view;
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_RIGHT) {
            // The choice is read from the view at tap time, so whichever row is selected then is
            // what gets stored.
            PushHelper.setGooglePushEnabled(context, view.isGoogleSelected());
            view.showToastRes(R.string.me_settings_push_strategy_saved);
            view.closeView();
        } else if (id == CommonTitle.ID_LEFT) {
            view.closeView();
        }
    }
}
