package com.mm.android.messagemodule.ui.mvp.contract;

import com.mm.android.mobilecommon.base.mvp.IBaseView;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;

/**
 * The personal message detail page and its presenter.
 */
public interface PersonalMessageContentContract {
    interface IView extends IBaseView {
    }

    interface IPresenter extends MvpPresenter {
    }
}
