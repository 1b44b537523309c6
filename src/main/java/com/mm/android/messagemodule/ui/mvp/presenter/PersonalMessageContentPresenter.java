package com.mm.android.messagemodule.ui.mvp.presenter;

import com.mm.android.messagemodule.ui.mvp.contract.PersonalMessageContentContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;

/**
 * The detail page shows what it was handed; its presenter holds the view only.
 */
public class PersonalMessageContentPresenter<T extends PersonalMessageContentContract.IView> extends BasePresenter<T>
        implements PersonalMessageContentContract.IPresenter {

    public PersonalMessageContentPresenter(T view) {
        super(view);
    }
}
