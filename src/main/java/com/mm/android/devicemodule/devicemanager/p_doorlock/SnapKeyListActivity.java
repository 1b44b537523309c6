/*
 * Lists a smart lock's snap keys, lets the user generate a new one and opens the detail screen for
 * a tapped key. initViews finds the widgets, then initArguments reads device_id and channel_id,
 * builds the model, list and adapter, checks the seniorConfigure ability and starts the first
 * load. Each load goes through DeviceModel.getSnapKeys and ends in snapKeyCallback, which either
 * fills the list and shows the content or shows the retry layout. Results from the settings and
 * detail screens patch snapKeyList locally and then trigger a fresh load.
 */
package com.mm.android.devicemodule.devicemanager.p_doorlock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.adapter.SmartLockSnapKeyAdapter;
import com.mm.android.devicemodule.devicemanager.entity.SnapKeyItem;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.mobilecommon.base.BaseActivity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfo;
import com.mm.android.mobilecommon.entity.SmartLockSnapKeyInfos;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class SnapKeyListActivity extends BaseActivity implements SmartLockSnapKeyAdapter.OnItemClickListener, CommonTitle.TitleClickListener {

    public CommonTitle title;
    /**
     * Shared with the adapter, which was built over this same list; it only exists once
     * initArguments has found both ids.
     */
    List<SmartLockSnapKeyInfo> snapKeyList;
    private ListView snapKeyListView;
    private TextView emptyTextView;
    private Button generateButton;
    private SmartLockSnapKeyAdapter snapKeyAdapter;
    private String deviceId;
    private String channelId;
    private DeviceModel deviceModel;
    /**
     * Taken from the server reply, reset to 0 on every reply, and moved up or down by
     * onActivityResult until the next reload.
     */
    private int unusedKeyCount;
    private RelativeLayout contentLayout;
    private RelativeLayout retryLayout;
    private Button retryButton;
    /**
     * True only if the channel is known, has an ability set and has the seniorConfigure function.
     */
    private boolean hasSeniorConfigure;
    private MessageCallback snapKeyCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message msg) {
            // The progress dialog opened by loadSnapKeys is closed on both outcomes.
            dismissProgress();
            SnapKeyListActivity.this.unusedKeyCount = 0;
            // A what of 1 marks success with a SmartLockSnapKeyInfos in obj; any other value is an
            // error whose code is in arg1.
            if (msg.what == 1) {
                // The list is cleared and refilled in place rather than replaced, since the
                // adapter holds this same list.
                snapKeyList.clear();
                SmartLockSnapKeyInfos snapKeyInfos = (SmartLockSnapKeyInfos) msg.obj;
                unusedKeyCount = snapKeyInfos.getUnUsedKeyCount();
                snapKeyList.addAll(snapKeyInfos.getK5SnapKeyList());
                refreshSnapKeyList(snapKeyList);
                contentLayout.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
            } else {
                showToastText(ErrorCodeUtils.getErrorMessage(msg.arg1,SnapKeyListActivity.this));
                // Passing an empty list only shows the empty text and notifies the adapter;
                // snapKeyList keeps its previous entries while the content area is hidden behind
                // the retry layout.
                refreshSnapKeyList(new ArrayList<SmartLockSnapKeyInfo>());
                contentLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private void refreshSnapKeyList (List<SmartLockSnapKeyInfo> list) {
        // A non-empty list is set on the adapter; for an empty one the adapter's data is left as
        // it is and only the empty text is shown.
        if (list.size() > 0) {
            setEmptyVisible(false);
            snapKeyAdapter.setData(list);
            snapKeyAdapter.notifyDataSetChanged();
        } else {
            setEmptyVisible(true);
            snapKeyAdapter.notifyDataSetChanged();
        }
    }

    private void setEmptyVisible(boolean visible){
        if (visible) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        title = (CommonTitle) findViewById(R.id.title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.device_manager_snap_key);
        title.setOnTitleClickListener(this);
        emptyTextView = (TextView) findViewById(R.id.snap_key_null);
        snapKeyListView = (ListView) findViewById(R.id.snap_key_list);
        generateButton = (Button) findViewById(R.id.generate_snapkey_btn);
        generateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is skipped when ClickUtils.isFastDoubleClick() reports true.
                if (!ClickUtils.isFastDoubleClick()) {
                    openSnapKeySetting();
                }
            }
        });
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        retryLayout = (RelativeLayout) findViewById(R.id.retry_rl);
        retryButton = (Button) findViewById(R.id.retry_get_snap_key);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the same request and shows the progress dialog again.
                loadSnapKeys();
            }
        });
    }

    private void initArguments() {
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.containsKey("device_id")) {
                deviceId = bundle.getString("device_id");
            }
            if (bundle.containsKey("channel_id")) {
                channelId = bundle.getString("channel_id");
            }
            // With either id missing or empty the method stops before creating the model, list or
            // adapter, so nothing loads and the list view gets no adapter.
            if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(channelId)) {
                return;
            }
            deviceModel = new DeviceModel();
            snapKeyList = new ArrayList<>();
            snapKeyAdapter = new SmartLockSnapKeyAdapter(snapKeyList, this);
            snapKeyAdapter.setListener(this);
            snapKeyListView.setAdapter(snapKeyAdapter);
            checkSeniorConfigure();
            loadSnapKeys();
        }
    }

    private void checkSeniorConfigure() {
        DHChannel channel = deviceModel.getChannel(deviceId, channelId);
        hasSeniorConfigure = channel != null && channel.getAbility() != null
                && DeviceStateChecker.channelHasFunction(channel, DHDevice.Function.seniorConfigure.name());
        // Without the ability the button is disabled and its label becomes the obtain text
        // followed by the no-authority text in parentheses.
        if (!hasSeniorConfigure) {
            ClickUtils.setEnabled(false, new View[]{generateButton});
            generateButton.setText(getString(R.string.device_manager_snap_key_obtain) + "(" + getString(R.string.common_no_authority) + ")");
        }
    }

    private void loadSnapKeys() {
        showProgress(R.layout.mobile_common_progressdialog_layout);
        deviceModel.getSnapKeys(deviceId, snapKeyCallback);
    }

    public void openSnapKeySetting(){
        // The cap counts every entry in snapKeyList, whatever its status: with 5 entries a toast
        // is shown and the settings screen does not open.
        if(snapKeyList.size() >= 5){
            showToastRes(R.string.device_manager_unused_snap_key_top);
            return;
        }
        Intent intent = new Intent(this,SnapKeySettingActivity.class);
        intent.putExtra("DEVICE_SNCODE",deviceId);
        // onActivityResult does not check this request code; it goes by the returned extras
        // instead.
        startActivityForResult(intent,1);
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(this,SnapKeyDetailActivity.class);
        // The extra names match what SnapKeyDetailActivity reads to build its fragment; the key is
        // wrapped in a SnapKeyItem.
        intent.putExtra("SNAP_KEY_INFO",new SnapKeyItem(snapKeyList.get(position)));
        intent.putExtra("SNAP_KEY_INFO_ID",snapKeyList.get(position).getKeyId());
        intent.putExtra("device_id",deviceId);
        intent.putExtra("channel_id",channelId);
        startActivityForResult(intent,2);
    }

    @Override
    public void onTitleClick(int position) {
        switch (position){
            case CommonTitle.ID_LEFT:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request and result codes are ignored; a result without data or extras changes nothing,
        // while any result with extras ends in a reload.
        if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("SNAP_KEY_INFO")) {
                SmartLockSnapKeyInfo newSnapKey = (SmartLockSnapKeyInfo) bundle.get("SNAP_KEY_INFO");
                if (newSnapKey != null) {
                    // A key returned under SNAP_KEY_INFO is shown at the top as not used before
                    // the reload.
                    newSnapKey.setStatus(SmartLockSnapKeyInfo.SnapKeyStatus.notUsed);
                    unusedKeyCount++;
                    snapKeyList.add(0, newSnapKey);
                    refreshSnapKeyList(snapKeyList);
                }
            }
            if (bundle.containsKey("SNAP_KEY_INFO_ID")) {
                String keyId = (String) bundle.get("SNAP_KEY_INFO_ID");
                if (!TextUtils.isEmpty(keyId)) {
                    // Only the first entry with a matching key id is removed; if none matches, the
                    // list and the count stay unchanged.
                    int index = -1;
                    for (int i = 0; i < snapKeyList.size(); i++) {
                        if (keyId.equals(snapKeyList.get(i).getKeyId())) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        snapKeyList.remove(index);
                        snapKeyAdapter.notifyDataSetChanged();
                        unusedKeyCount--;
                    }
                }
            }
            // The reload replaces the local edits above and resets unusedKeyCount from the server
            // reply.
            loadSnapKeys();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_snap_key_list);
        // initViews has to come first: initArguments sets the adapter on snapKeyListView and may
        // change generateButton.
        initViews();
        initArguments();
    }

}
