/*
 * Lists the user's personal push messages on top of BaseMessageFragment, which supplies the
 * pull-to-refresh list and the adapter. While the page is visible, each new personal-message
 * notification raises a counter and shows a banner, and tapping the banner or showing the page
 * resets it. The presenter is told when the page is shown or hidden, using the class's simple
 * name. After each result the newest message's id is recorded. Tapping a row opens its URL or,
 * when it has none, a detail screen.
 */
package com.mm.android.messagemodule.ui.mvp.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.ui.adapter.SystemMessageAdapter;
import com.mm.android.messagemodule.ui.mvp.contract.MessageListContract;
import com.mm.android.messagemodule.utils.MessageReporter;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.entity.message.UniMessageInfo;
import com.mm.android.mobilecommon.entity.message.UniUserPushMessageInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.common.NotificationEvent;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class PersonalMessageFragment<E extends MessageListContract.MessageListPresenter> extends BaseMessageFragment<E, UniUserPushMessageInfo> implements View.OnClickListener, AdapterView.OnItemClickListener {
    protected TextView newMessageCountView;
    protected View newMessageLayout;
    /**
     * Number of notifications received since the banner was last cleared; it is shown in the
     * banner text.
     */
    protected int newMessageCount;

    public PersonalMessageFragment() {
    }

    @Override
    protected void initViews(View view) {
        this.setupViews(view);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // Base handling runs first, even when this page is hidden.
        super.onMessageEvent(event);

        // Events that arrive while the fragment is not visible are dropped and not counted.
        if (!PersonalMessageFragment.this.isVisible())
            return;

        // A new message is signalled by a NotificationEvent carrying this exact code.
        if (event instanceof NotificationEvent) {
            if ("event_message_new_personal_message".equals(event.getCode())) {
                showNewMessage();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reports the page as shown once its views exist.
        this.notifyPresenterShown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        this.initListView(view);
        this.initUnknownViews(view);
    }

    protected void initListView(View view) {
        ListView pullView = this.refreshListView.getRefreshableView();
        // A cache color hint of 0 makes the hint transparent.
        pullView.setCacheColorHint(0);
        pullView.setDivider(new ColorDrawable());
        pullView.setOnItemClickListener(this);
        // This drawable replaces the ColorDrawable set above, with a divider height of 1 pixel.
        pullView.setDivider(this.getResources().getDrawable(R.drawable.message_module_message_system_list_item_divider));
        pullView.setDividerHeight(1);
    }

    protected void initUnknownViews(View view) {
        // Banner views. Both banner setters null-check them, so events that arrive before this
        // runs only change the counter.
        this.newMessageCountView = (TextView)view.findViewById(R.id.unknow_message_num);
        this.newMessageLayout = view.findViewById(R.id.unknow_new_layout);
        view.findViewById(R.id.dissmiss).setOnClickListener(this);
        this.newMessageLayout.setOnClickListener(this);
    }

    /**
     * The simple class name identifies the page to the presenter; onHidden uses the same name, so
     * shown and hidden calls pair up.
     */
    protected void notifyPresenterShown() {
        ((MessageListContract.MessageListPresenter)this.presenter).onShown(this.getClass().getSimpleName());
    }

    protected void notifyPresenterHidden() {
        ((MessageListContract.MessageListPresenter)this.presenter).onHidden(this.getClass().getSimpleName());
    }

    @Override
    public void handleMessageResult(Message msg) {
        super.handleMessageResult(msg);
        // Nothing is recorded when the list is empty.
        if (this.messageAdapter == null || this.messageAdapter.getData() == null || this.messageAdapter.getData().size() == 0) {
            return;
        }

        // Element 0 is taken as the latest message, and its id is stored under the UserPushMessage
        // type name.
        UniUserPushMessageInfo info = this.messageAdapter.getData().get(0);
        MessageReporter.recordLatestMessage(UniMessageInfo.MsgType.UserPushMessage.name(), info.getId(), UnifiedApi.getAppProvider().getAppContext());
    }

    protected void hideNewMessages() {
        this.setNewMessageVisibility(View.GONE);
        // Visibility is set before the counter resets, so the hidden banner text keeps the old
        // count until the next showNewMessage.
        newMessageCount = 0;
    }

    protected void showNewMessage() {
        // The counter rises before the banner refreshes, so the first event reads 1.
        newMessageCount++;
        this.setNewMessageVisibility(View.VISIBLE);
    }

    protected void setNewMessageVisibility(int visibility) {
        // Skips all updates while there is no host activity or it is finishing, because getString
        // needs an attached fragment. The counter has still changed by then.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (this.newMessageCountView != null) {
            this.newMessageCountView.setText(getString(R.string.message_message_list_newmsgandclickedupdate, newMessageCount));
        }

        if (this.newMessageLayout != null)
            this.newMessageLayout.setVisibility(visibility);
    }

    @SensorsDataInstrumented
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are offset by one from adapter indexes, so position 1 reads item 0. The
        // shifted index is also what gets tracked.
        int index = position - 1;
        UniUserPushMessageInfo info = this.messageAdapter.getItem(index);
        // When there is no item at that index, only tracking happens.
        if (info == null) {
            SensorsDataAutoTrackHelper.trackListView(parent, view, index);
             return;
        }

        // A null or empty URL opens the detail screen; otherwise the app opens the URL with the
        // template parameters.
        if (TextUtils.isEmpty(info.getUrl())) {
            openDetail(info);
        } else {
            UnifiedApi.getAppProvider().openUrl(info.getUrl(), info.getTemplateParam());
        }
        SensorsDataAutoTrackHelper.trackListView(parent, view, index);
    }

    private void openDetail(UniUserPushMessageInfo info) {
        Intent intent = new Intent();
        // DetailActivity gets a flag marking it as a personal message, plus the message itself
        // under the content fragment's key.
        intent.setClass(getActivity(), DetailActivity.class);
        intent.putExtra("personal_message_detail", true);
        intent.putExtra(PersonalMessageContentFragment.USER_PUSH_MESSAGE_INFO_KEY, info);
        startActivity(intent);
    }

    @Override
    protected void onPageShown() {
        // Showing the page clears the banner and counter before reporting to the presenter.
        this.hideNewMessages();
        this.notifyPresenterShown();
    }

    @Override
    protected void onPageHidden() {
        this.notifyPresenterHidden();
    }

    @Override
    protected BaseListAdapter<UniUserPushMessageInfo> createAdapter(ArrayList<UniUserPushMessageInfo> msgList) {
        return new SystemMessageAdapter(R.layout.message_module_listitem_sys_msg, msgList, this.getActivity());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.message_module_fragment_personal_message;
    }

    @Override
    protected void addMessages(Object messages) {
        // Appends to the adapter's current data. messages is expected to be a List of
        // UniUserPushMessageInfo.
        this.messageAdapter.addData((List) messages);
        this.messageAdapter.notifyDataSetChanged();
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.unknow_new_layout) {
            // Banner tap: clear, scroll to top, then run onPageShown, which clears again and
            // notifies the presenter.
            this.hideNewMessages();
            this.scrollToTop();
            this.onPageShown();
        } else if(id == R.id.dissmiss) {
            // The close button only hides the banner. newMessageCount is not reset, so the next
            // banner shows the running total.
            this.newMessageLayout.setVisibility(View.GONE);
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
