/*
 * Shows the favourite points passed in for one device channel and lets the user rename one, delete
 * one or delete all. Each change goes to the fav manager first, and the local list and rows change
 * only when the callback reports success. Deleting passes through one or two confirmation dialogs.
 * Emptying the list replaces it with an empty view and disables the title's delete button. On
 * destroy the current list is posted on EventBus as FavPointsEvent, and leaving by the title back
 * button or the back key finishes the activity with RESULT_OK.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.adapter.BaseListAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.event.FavPointsEvent;
import com.mm.android.playmodule.liveplaybackmix.dialog.CollectionPointNameDialog;
import com.mm.android.playmodule.liveplaybackmix.dialog.DialogCollectionPointEdit;
import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class CollectionPointSettingFragment extends BaseFragment implements CommonTitle.TitleClickListener {

    /**
     * Built once in onCreate from favPoints. The code changes favPoints and then calls
     * notifyDataSetChanged to refresh the rows.
     */
    private BaseListAdapter<FavAdapterItemBean> adapter;
    /**
     * Comes from the fav_point_list argument and stays null if that argument is missing.
     */
    private ArrayList<FavAdapterItemBean> favPoints;
    private String deviceSnCode;
    private int channelIndex;
    private ListView listView;
    /**
     * Created lazily by buildImageOptions and shared by every row.
     */
    private DisplayImageOptions displayOptions;
    private CommonTitle titleBar;

    public static CollectionPointSettingFragment newInstance(Bundle bundle) {
        CollectionPointSettingFragment fragment = new CollectionPointSettingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        UnifiedApi.getStatistics().onPagePause(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        UnifiedApi.getStatistics().onPageResume(getClass().getSimpleName());
    }

    /**
     * Built on the first row bind and reused afterwards. Loading, empty-URI and failure all show
     * the same black cover, and bitmaps are decoded as RGB_565 and cached in memory and on disk.
     */
    private DisplayImageOptions buildImageOptions() {
        if (null == displayOptions) {
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.play_module_fav_cover_black)
                    .showImageForEmptyUri(R.drawable.play_module_fav_cover_black)
                    .showImageOnFail(R.drawable.play_module_fav_cover_black)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }

        return displayOptions;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each argument is read only when its key is present, so missing keys leave the defaults
        // (null serial, channel 0, null list).
        Bundle bundle = getArguments();
        if (null != bundle && bundle.containsKey("DEVICE_SNCODE")) {
            deviceSnCode = bundle.getString("DEVICE_SNCODE");
        }

        if (null != bundle && bundle.containsKey("CHANNEL_INDEX")) {
            channelIndex = bundle.getInt("CHANNEL_INDEX");
        }

        if (null != bundle && bundle.containsKey("fav_point_list")) {
            favPoints = (ArrayList<FavAdapterItemBean>) bundle.getSerializable("fav_point_list");
        }

        // The adapter is created only once, with the list object read just above.
        if (null == adapter) {
            adapter = new CollectionPointAdapter(R.layout.play_module_collection_point_item, favPoints,
                    getActivity());
        }
    }

    /**
     * Sends just this point's name. The callback does nothing once the fragment has no activity or
     * is detached, and success requires msg.what == 1 with a true Boolean in msg.obj.
     */
    private void deleteCollectionPoint(final FavAdapterItemBean bean) {
        showProgress(R.layout.play_module_common_progressdialog_layout);
        ArrayList<String> list = new ArrayList<String>();
        list.add(bean.getName());
        UnifiedApi.getFavManager().deleteFavPoints(deviceSnCode, channelIndex, list, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                if (!isFragmentActive()) {
                    return;
                }
                dismissProgress();
                if (msg.what == 1 && (Boolean) msg.obj) {
                    // When this was the last point, the list is cleared through showEmptyState
                    // rather than removed from, so the empty view and the disabled delete button
                    // appear. With more points only this bean is removed.
                    if (favPoints.size() == 1) {
                        showEmptyState();
                    } else {
                        favPoints.remove(bean);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    CollectionPointSettingFragment.this.showTipToast(R.string.device_setting_delete_failed);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter is attached to each newly created list view and refreshed, so a rebuilt view
        // shows the current favPoints.
        View root = inflater.inflate(R.layout.play_module_collection_point_setting_layout, container, false);
        titleBar = (CommonTitle) root.findViewById(R.id.title);
        titleBar.initView(R.drawable.play_module_common_title_back,
                R.drawable.play_module_common_title_delete_selector, R.string.play_module_video_collection_title);
        listView = (ListView) root.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title listener is set only once the view exists. Left finishes with a result and
        // right starts the delete-all confirmation.
        titleBar.setOnTitleClickListener(this);
    }

    @Override
    public void onTitleClick(int resId) {
        if (resId == CommonTitle.ID_LEFT) {
            finishWithResult();
        } else if (resId == CommonTitle.ID_RIGHT) {
            confirmDelete(true, null);
        }

    }

    /**
     * Sends every current name in one request.
     */
    private void deleteAllCollectionPoints() {
        showProgress(R.layout.play_module_common_progressdialog_layout);

        ArrayList<String> list = new ArrayList<String>();
        for (FavAdapterItemBean bean : favPoints) {
            list.add(bean.getName());
        }

        UnifiedApi.getFavManager().deleteFavPoints(deviceSnCode, channelIndex, list, new MessageCallback() {
            @Override
            public void handleBusiness(Message msg) {
                // This guard also requires the fragment to be visible, unlike isFragmentActive, so
                // a result that arrives while hidden is dropped and the progress dialog stays up.
                if (CollectionPointSettingFragment.this.getActivity() == null || !CollectionPointSettingFragment.this.isAdded() || !CollectionPointSettingFragment.this.isVisible()) {
                    return;
                }

                dismissProgress();
                if (msg.what == 1 && (Boolean) msg.obj) {
                    // On success the whole local list is cleared at once rather than item by item.
                    showEmptyState();
                } else {
                    CollectionPointSettingFragment.this.showTipToast(R.string.device_setting_delete_failed);
                }
            }
        });
    }

    /**
     * Clears favPoints, disables the title's right button so delete-all cannot run on an empty
     * list, and swaps the list view for the tv_none view found in the same parent.
     */
    private void showEmptyState() {
        favPoints.clear();
        adapter.notifyDataSetChanged();
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        listView.setVisibility(View.GONE);
        ViewGroup parent = (ViewGroup) listView.getParent();
        View emptyView = parent.findViewById(R.id.tv_none);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Nothing happens when there is no activity, or the fragment is detached or not visible.
     */
    private void confirmDelete(final boolean isAll, final FavAdapterItemBean bean) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded() || !isVisible()) {
            return;
        }

        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_hint)
                .setMessage(R.string.device_mid_delete_dialog_title)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int btnIndex, boolean isChecked) {
                        // With two points or fewer left, a second confirmation is asked first
                        if (isAll) {
                            confirmBatchDelete(true, bean);
                        } else if (favPoints.size() > 2) {
                            deleteCollectionPoint(bean);
                        } else {
                            confirmBatchDelete(false, bean);
                        }
                    }
                })
                .setLeftButton(R.string.common_cancel, null)
                .build()
                .show(getFragmentManager(), "");
    }

    /**
     * Second confirmation; confirming runs delete-all or the single delete that confirmDelete held
     * back.
     */
    private void confirmBatchDelete(final boolean isAll, final FavAdapterItemBean bean) {
        if (getActivity() == null) {
            return;
        }

        if (!isAdded() || !isVisible()) {
            return;
        }

        LCAlertDialog.Builder builder = new LCAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.common_hint)
                .setMessage(R.string.play_module_media_play_delete_collections_timed_curse_tip)
                .setRightButton(R.string.common_confirm, new LCAlertDialog.ButtonClickListener() {
                    @Override
                    public void onButtonClick(LCAlertDialog dialog, int btnIndex, boolean isChecked) {
                        if (isAll) {
                            deleteAllCollectionPoints();
                        } else {
                            deleteCollectionPoint(bean);
                        }
                    }
                })
                .setLeftButton(R.string.common_cancel, null)
                .build()
                .show(getFragmentManager(), "");
    }

    /**
     * Does nothing without an activity; otherwise reports RESULT_OK and closes the activity.
     */
    private void finishWithResult() {
        if (null == getActivity()) {
            return;
        }

        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        // The event is posted before super.onDestroy and carries favPoints as it is then, which is
        // null if no list argument was given.
        EventBus.getDefault().post(new FavPointsEvent(favPoints));
        super.onDestroy();
    }

    /**
     * The back key is always consumed and finishes the activity with a result instead of popping
     * the fragment.
     */
    @Override
    public boolean isBackPressBlocked() {
        finishWithResult();
        return true;
    }

    private void showTipToast(int rId) {
        showToastRes(rId);
    }

    /**
     * True when an activity is present and the fragment is added; visibility is not checked.
     */
    private boolean isFragmentActive() {
        if (null == getActivity()) {
            return false;
        } else {
            return isAdded();
        }
    }

    private class CollectionPointAdapter extends BaseListAdapter<FavAdapterItemBean> {

        public CollectionPointAdapter(int layoutId, ArrayList<FavAdapterItemBean> items, Context context) {
            super(layoutId, items, context);
        }

        @Override
        public void bindView(ViewHolder holder, final FavAdapterItemBean item, int position, ViewGroup parent) {
            ImageView image = (ImageView) holder.findView(R.id.image);
            TextView textView = (TextView) holder.findView(R.id.tv_collection_point_name);
            ImageView editVew = (ImageView) holder.findView(R.id.iv_edit);

            // Each thumbnail is two fifths of the screen width, and its height is 16:9 of that
            // plus 10 dp. For example, on a 1080 px wide screen the width is 432 px and the height
            // is 243 px plus 10 dp.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            DisplayMetrics mDm = image.getContext().getResources().getDisplayMetrics();
            int width = mDm.widthPixels;
            layoutParams.width = width * 2 / 5;
            layoutParams.height = layoutParams.width * 9 / 16 + ClickUtils.dp2px(image.getContext(), 10.0F);
            image.setLayoutParams(layoutParams);

            textView.setText(item.getName());

            // The request carries the point's device serial, and the shared options supply the
            // placeholder and caching.
            ImageLoader.getInstance().displayImage(item.getPicUrl(), image, buildImageOptions(), new CoverImageRequest(item.getDeviceSnCode()));

            editVew.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // A new edit dialog is made for each tap; it offers rename and delete for this
                    // row's item.
                    final DialogCollectionPointEdit dialog = new DialogCollectionPointEdit();
                    dialog.setEditListener(new DialogCollectionPointEdit.EditListener() {
                        @Override
                        public void onRename() {
                            // Fast double taps are dropped, so two rename dialogs cannot open at
                            // once.
                            if (ClickUtils.isFastDoubleClick()) {
                                return;
                            }

                            if (CollectionPointSettingFragment.this.getActivity() == null || !CollectionPointSettingFragment.this.isAdded() || !CollectionPointSettingFragment.this.isVisible()) {
                                return;
                            }

                            final CollectionPointNameDialog dialog = new CollectionPointNameDialog();
                            Bundle bundle = new Bundle();
                            // The dialog opens prefilled with the current name and cannot be
                            // cancelled by tapping outside.
                            bundle.putString("DEFAULT_NAME", item.getName());
                            dialog.setArguments(bundle);
                            dialog.setCancelable(false);
                            dialog.show(CollectionPointSettingFragment.this.getActivity().getSupportFragmentManager(), getClass().getName());
                            dialog.setConfirmListener(new View.OnClickListener() {
                                @Override
                                @SensorsDataInstrumented
                                public void onClick(View v) {
                                    // The new name comes from the confirm view's tag. An empty
                                    // name, or one equal to any existing point's name (including
                                    // this point's current name), shows a toast and sends no
                                    // request.
                                    final String name = (String) v.getTag();
                                    if (TextUtils.isEmpty(name)) {
                                        CollectionPointSettingFragment.this.showTipToast(R.string.play_module_media_play_collection_name_not_null);
                                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                        return;
                                    } else if (null != favPoints && favPoints.size() > 0) {
                                        for (FavAdapterItemBean bean : favPoints) {
                                            if (name.equals(bean.getName())) {
                                                CollectionPointSettingFragment.this.showTipToast(R.string.play_module_media_play_collection_name_exist);
                                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                                return;
                                            }
                                        }
                                    }

                                    showProgress(R.layout.play_module_common_progressdialog_layout);
                                    // Sends both the old and the new name. On success the dialog
                                    // is dismissed if still visible, the item is renamed in place
                                    // and the rows refresh; on failure the dialog stays open for
                                    // another try.
                                    UnifiedApi.getFavManager().renameFavPoint(deviceSnCode, channelIndex, item.getName(), name, new MessageCallback() {
                                        @Override
                                        public void handleBusiness(Message msg) {
                                            if (!isFragmentActive()) {
                                                return;
                                            }
                                            dismissProgress();
                                            if (msg.what == 1 && (Boolean) msg.obj) {
                                                if (dialog.isVisible()) {
                                                    dialog.dismiss();
                                                }
                                                item.setName(name);
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                CollectionPointSettingFragment.this.showTipToast(R.string.play_file_rename_fail);
                                            }
                                        }
                                    });
                                    // Every exit from this click handler records the click,
                                    // including the early returns above.
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }
                            });
                        }

                        @Override
                        public void onDelete() {
                            // Goes through the same confirmation path as any single delete, so the
                            // count rule in confirmDelete applies.
                            confirmDelete(false, item);
                        }
                    });
                    dialog.show(CollectionPointSettingFragment.this.getFragmentManager(), "CollectionPointNameDialog");
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
