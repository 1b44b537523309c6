/*
 * Runs the account tab: a header with avatar, nickname and a settings badge, and two three-column
 * grids of feature entries. Header clicks go straight to MeTabPresenter. Grid clicks come back
 * through onItemClick, which picks the right list by the clicked view's parent and passes the
 * item's type string to the presenter. The presenter calls back through MeTabView to show an
 * avatar, warn that geofencing is unsupported, or open geofencing. EventBus messages refresh the
 * badge or the avatar. Becoming visible starts a background sync and, when allowed, an avatar
 * reload.
 */
package com.mm.android.easy4ip.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.common.annotation.InjectView;
import com.mm.android.common.baseclass.BaseFragment;
import com.mm.android.easy4ip.R;
import com.mm.android.easy4ip.me.entity.MeFunctionInfo;
import com.mm.android.easy4ip.me.p_geofence.GeofenceActivity;
import com.mm.android.easy4ip.me.p_geofence.GeofenceGuideActivity;
import com.mm.android.easy4ip.me.presenter.MeTabPresenter;
import com.mm.android.easy4ip.me.presenter.MeTabView;
import com.mm.android.easy4ip.share.utils.ShareHelper;
import com.mm.android.easy4ip.share.views.MLImageView;
import com.mm.android.logic.manager.LogicManager;
import com.mm.android.logic.utils.PathUtils;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.common.LCConfiguration;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.UniUserInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.mobilecommon.utils.DialogUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.mobilecommon.widget.GridDividerDecoration;
import com.mm.android.oemconfigmodule.app.AppConfig;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MeTabFragment extends BaseFragment implements MeTabView, BaseRecyclerAdapter.OnItemClickListener {
    /**
     * Created in initViews and null before that, which is why setUserVisibleHint checks it before
     * loading an avatar.
     */
    private MeTabPresenter presenter;

    @InjectView(id = R.id.me_user_photo)
    private MLImageView userPhotoView;
    @InjectView(id = R.id.me_nick_name)
    private TextView nickNameView;
    @InjectView(id = R.id.me_settings)
    private View settingsView;
    @InjectView(id = R.id.me_settings_state)
    private ImageView settingsStateView;
    @InjectView(id = R.id.function_list_recyclerview)
    private RecyclerView functionListView;
    @InjectView(id = R.id.cloud_function_list_recyclerview)
    private RecyclerView cloudFunctionListView;
    @InjectView(id = R.id.me_support)
    private RelativeLayout supportView;


    /**
     * The local avatar file in the camera directory, named after the lowercased user id. For
     * example, user id 12345 gives 12345.jpg.
     */
    private File photoFile;

    /**
     * Backs the main grid. onItemClick indexes this list by adapter position, so it must match the
     * data given to functionAdapter.
     */
    private List<MeFunctionInfo> functionList;
    private MeFunctionAdapter functionAdapter;

    private List<MeFunctionInfo> cloudFunctionList;
    private MeFunctionAdapter cloudFunctionAdapter;

    private PermissionHelper helper;

    /**
     * Only the userExperiencePlan code, matched without regard to case, refreshes the settings
     * badge. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent baseEvent) {
        if ("userExperiencePlan".equalsIgnoreCase(baseEvent.getCode())) {
            refreshSettingsState();
        }
    }

    /**
     * Refresh reloads from the local file. Reset shows the default avatar and then reloads from
     * the account's head icon URL, but only when that URL starts with http.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventBusListener(String action) {
        if (action.equals(LCConfiguration.EVENT_REFRESH_AVATAR)) {
            refreshAvatar();
        } else if (action.equals(LCConfiguration.EVENT_RESET_AVATAR)) {
            if (userPhotoView == null) return;
            userPhotoView.setImageResource(R.drawable.common_defaultpic_avatar);
            UniUserInfo info = UnifiedApi.getAccountProvider().getCurrentUser();
            String userUrl = info.getHeadIconUrl();
            if (userUrl.startsWith("http")) {
                presenter.loadAvatar(userUrl);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_me_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a nickname changed elsewhere shows when the user returns.
        refreshNickName();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            // A new thread is started each time the tab becomes visible, so quick repeated
            // switches can run several syncs at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    LogicManager.getInstance(MeTabFragment.this.getActivity()).sync();
                }
            }).start();
        }

        UniUserInfo info = UnifiedApi.getAccountProvider().getCurrentUser();
        String userUrl = info.getHeadIconUrl();
        // An avatar reload needs the presenter, which exists only after initViews, and
        // ShareHelper's permission to load head icons. URLs that do not start with http are
        // skipped.
        if (isVisibleToUser && presenter != null && ShareHelper.canLoadHeadIcon()) {
            if (userUrl.startsWith("http")) {
                presenter.loadAvatar(userUrl);
            }
        }
    }

    private void initViews() {
        helper = new PermissionHelper(getActivity());

        String cameraDir = PathUtils.getCameraDir();
        String name = String.valueOf(UnifiedApi.getAccountProvider().getUserId());
        photoFile = new File(cameraDir, name.toLowerCase() + ".jpg");

        presenter = new MeTabPresenter(getActivity(), this);
        // One presenter instance is the click listener for all four header views.
        userPhotoView.setOnClickListener(presenter);
        settingsView.setOnClickListener(presenter);
        nickNameView.setOnClickListener(presenter);
        supportView.setOnClickListener(presenter);

        // The local file is shown first, and a network load may replace it when allowed. The
        // settings badge is updated after that.
        refreshAvatar();
        UniUserInfo info = UnifiedApi.getAccountProvider().getCurrentUser();
        String userUrl = info.getHeadIconUrl();
        if (ShareHelper.canLoadHeadIcon() && userUrl.startsWith("http")) {
            presenter.loadAvatar(userUrl);
        }
        refreshSettingsState();

        // Each list is built before its grid is set up, because setup hands the list to the
        // adapter.
        buildFunctionList();
        setupFunctionList();
        buildCloudFunctionList();
        setupCloudFunctionList();
    }

    private void setupFunctionList() {
        // Three columns laid out vertically, with a one-unit divider drawn between cells.
        NoScrollGridLayoutManager noScrollGridLayoutManager =new NoScrollGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        functionListView.setLayoutManager(noScrollGridLayoutManager);
        functionListView.addItemDecoration(new GridDividerDecoration(getResources().getDrawable(R.drawable.common_list_divider), GridLayoutManager.VERTICAL, 1));
        functionListView.setHasFixedSize(true);
        functionAdapter = new MeFunctionAdapter(functionListView);
        functionAdapter.setData(functionList);
        functionListView.setAdapter(functionAdapter);
        // Both grids share this fragment as the item click listener, and onItemClick tells them
        // apart.
        functionAdapter.setOnItemClickListener(this);
    }

    private void setupCloudFunctionList() {
        NoScrollGridLayoutManager noScrollGridLayoutManager =new NoScrollGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        cloudFunctionListView.setLayoutManager(noScrollGridLayoutManager);
        cloudFunctionListView.addItemDecoration(new GridDividerDecoration(getResources().getDrawable(R.drawable.common_list_divider), GridLayoutManager.VERTICAL, 1));
        cloudFunctionListView.setHasFixedSize(true);
        cloudFunctionAdapter = new MeFunctionAdapter(cloudFunctionListView);
        cloudFunctionAdapter.setData(cloudFunctionList);
        cloudFunctionListView.setAdapter(cloudFunctionAdapter);
        cloudFunctionAdapter.setOnItemClickListener(this);
    }

    /**
     * Insertion order is display order in the grid. Device center and local files are always
     * present. The download list, geofence, tools and more services depend on OEM or app config.
     * With everything enabled the grid has six items, and the positions shift when any option is
     * off.
     */
    private void buildFunctionList() {
        functionList = new ArrayList<>();
        // The third argument is the type string passed to presenter.onFunctionClick when the item
        // is clicked.
        MeFunctionInfo deviceCenterItem = new MeFunctionInfo(R.drawable.me_icon_devicecenter, getString(R.string.device_center), "MyDevice");
        functionList.add(deviceCenterItem);
        if (OemConfig.getInstance().isCloudServiceSupported()) {
            MeFunctionInfo downloadListItem = new MeFunctionInfo(R.drawable.me_icon_download, getString(R.string.common_download_list), "DownloadList");
            functionList.add(downloadListItem);
        }
        MeFunctionInfo localFileItem = new MeFunctionInfo(R.drawable.me_icon_file, getString(R.string.me_local_file), "LocalFile");
        functionList.add(localFileItem);
        if (AppConfig.getInstance().isGeofenceSupported()) {
            MeFunctionInfo geofencingItem = new MeFunctionInfo(R.drawable.me_icon_geofencing, getString(R.string.me_geofence_settings), "Geofence");
            functionList.add(geofencingItem);
        }
        if (OemConfig.getInstance().isToolSupported()) {
            MeFunctionInfo toolSetCenterItem = new MeFunctionInfo(R.drawable.me_icon_tool, getString(R.string.me_tool_settings), "Tool");
            functionList.add(toolSetCenterItem);
        }
        if (OemConfig.getInstance().isMoreServiceSupported()) {
            MeFunctionInfo moreServiceItem = new MeFunctionInfo(R.drawable.me_icon_ifttt, getString(R.string.me_more_services), "MoreService");
            functionList.add(moreServiceItem);
        }
    }

    /**
     * Holds at most three items. With cloud service off, only AI detection can appear, and if that
     * is off too the list is empty and the grid has no cells.
     */
    private void buildCloudFunctionList() {
        cloudFunctionList = new ArrayList<>();
        // 云服务
        if (OemConfig.getInstance().isCloudServiceSupported()) {
            MeFunctionInfo myCloudItem = new MeFunctionInfo(R.drawable.me_icon_cloud, getString(R.string.device_setting_cloud_storage), "MyCloud");
            cloudFunctionList.add(myCloudItem);
        }
        // 智能检测
        if (OemConfig.getInstance().isAiDetectionSupported()) {
            MeFunctionInfo aiItem = new MeFunctionInfo(R.drawable.me_icon_ai, getString(R.string.device_setting_ai_detection), "AIHumanDetection");
            cloudFunctionList.add(aiItem);
        }
        // Orders need cloud service to be supported and orders not to be disabled in the app
        // config.
        if (OemConfig.getInstance().isCloudServiceSupported() && !AppConfig.getInstance().isOrderDisabled()) {
            MeFunctionInfo orderFormItem = new MeFunctionInfo(R.drawable.me_icon_order, getString(R.string.me_moudle_order), "OrderForm");
            cloudFunctionList.add(orderFormItem);
        }
    }

    /**
     * Falls back to the email when the nickname is null or empty.
     */
    private void refreshNickName() {
        UniUserInfo info = UnifiedApi.getAccountProvider().getCurrentUser();
        String nickName = info.getNickName();
        if (TextUtils.isEmpty(nickName)) {
            nickName = info.getEmail();
        }
        nickNameView.setText(nickName);
    }

    /**
     * Shows the default avatar first, so a missing or unreadable file still leaves an image.
     * Nothing further happens unless both storage permissions are granted. If the local file is
     * absent, the account's head icon is updated with an empty string.
     */
    private void refreshAvatar() {
        if (userPhotoView == null) return;
        userPhotoView.setImageResource(R.drawable.common_defaultpic_avatar);
        if (ShareHelper.hasPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")
                && ShareHelper.hasPermission(getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            if (photoFile.exists()) {
                // The wrapped file URI is only checked for emptiness. Decoding uses the plain
                // path.
                String img = ImageDownloader.Scheme.FILE.wrap(photoFile.getPath());
                if (!TextUtils.isEmpty(img)) {
                    Bitmap bitmap = BitmapUtils.decodeFile(photoFile.getPath());
                    userPhotoView.setImageBitmap(bitmap);
                }
            } else {
                UnifiedApi.getAccountProvider().updateHeadIcon("");
            }
        }
    }

    private void refreshSettingsState(){
        // The badge stays visible until the experience plan is confirmed.
        settingsStateView.setVisibility(ShareHelper.isExperiencePlanConfirmed() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showAvatar(Bitmap userAvatar) {
        // Does nothing when the view field is null.
        if (userPhotoView != null) {
            userPhotoView.setImageBitmap(userAvatar);
        }
    }

    @Override
    public void showGeofenceUnsupportedDialog() {
        // Returns early when the fragment has no activity, because the dialog needs one.
        if (getActivity() == null) {
            return;
        }
        // A single confirm button whose only action is to dismiss the dialog.
        DialogUtils.showConfirmDialog(getActivity(), new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isChecked) {
                dialog.dismiss();
            }
        }, getString(R.string.common_notice), getString(R.string.geofencing_nonsupport_tip),
                getString(R.string.common_confirm));
    }

    @Override
    public void openGeofence() {
        if (getActivity() == null) {
            return;
        }
        Intent intent;
        long userId = UnifiedApi.getAccountProvider().getUserId();
        // The guide shows until the per-user flag isShowGeofenceGuide_<userId> is stored as false.
        // The flag defaults to true, so a user with nothing stored sees the guide first.
        if (PreferenceHelper.getInstance(getActivity()).getBoolean("isShowGeofenceGuide_" + userId, true)) {
            intent = new Intent(getActivity(), GeofenceGuideActivity.class);
        } else {
            intent = new Intent(getActivity(), GeofenceActivity.class);
        }
        startActivity(intent);
    }

    @Override
    public void onItemClick(ViewGroup parent, View view, int position) {
        MeFunctionInfo meFunctionInfo;
        // Grid items are direct children of their RecyclerView, so the parent shows which list the
        // position belongs to, and anything else falls to the main list. Example: with cloud
        // service and AI detection both supported, position 1 in the cloud grid is
        // AIHumanDetection.
        if (view.getParent() == cloudFunctionListView) {
            meFunctionInfo = cloudFunctionList.get(position);
        } else {
            meFunctionInfo = functionList.get(position);
        }
        if (meFunctionInfo != null) {
            presenter.onFunctionClick(meFunctionInfo.getType());
        }
    }
}
