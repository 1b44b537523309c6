/*
 * Shows one user push message: its title, time and content. The message comes from the fragment
 * arguments under USER_PUSH_MESSAGE_INFO_KEY and is read in onCreate. initViews binds the three
 * TextViews and initData fills them. fillViews needs the views to be bound first, and it leaves
 * them as inflated when no message was passed.
 */
package com.mm.android.messagemodule.ui.mvp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.mvp.contract.PersonalMessageContentContract;
import com.mm.android.messagemodule.ui.mvp.presenter.PersonalMessageContentPresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.utils.DateUtils;

public class PersonalMessageContentFragment<T extends PersonalMessageContentContract.IPresenter> extends BaseMvpFragment<T> implements PersonalMessageContentContract.IView {
    /**
     * Also used by PersonalMessageFragment as the intent extra key when it opens the detail
     * screen.
     */
    public static String USER_PUSH_MESSAGE_INFO_KEY = "userPushMessageInfo";
    protected UniUserPushMessageInfo messageInfo;
    protected TextView titleView;
    protected TextView timeView;
    protected TextView contentView;

    public PersonalMessageContentFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.readArguments();
    }

    /**
     * Missing arguments, or no entry under the key, leave messageInfo null.
     */
    protected void readArguments() {
        if(this.getArguments() == null) {
            return;
        }

        this.messageInfo = (UniUserPushMessageInfo)this.getArguments().getSerializable(USER_PUSH_MESSAGE_INFO_KEY);
    }

    @Override
    protected void initData() {
        this.fillViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_module_activity_system_message_content, container, false);
        return view;
    }

    protected void initViews(View view) {
        this.bindViews(view);
    }

    @Override
    public void createPresenter() {
        // Unchecked cast to T; the presenter is built with this fragment as its view.
        this.presenter = (T) new PersonalMessageContentPresenter<>(this);
    }

    protected void bindViews(View view) {
        this.titleView = (TextView)view.findViewById(R.id.tv_content_title);
        this.timeView = (TextView)view.findViewById(R.id.tv_content_time);
        this.contentView = (TextView)view.findViewById(R.id.tv_content);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    protected void fillViews() {
        if(this.messageInfo == null) {
            return;
        }

        this.titleView.setText(this.messageInfo.getTitle());
        // Uses a four-digit year, unlike the two-digit format on the linkage screen.
        this.timeView.setText(DateUtils.format(this.messageInfo.getTime(), "yyyy/MM/dd HH:mm:ss"));
        this.contentView.setText(this.messageInfo.getContent());
    }
}
