/*
 * Shows the list of download tasks and turns row clicks into start, pause, cancel, delete or play
 * actions. loadTasks reads the task manager's tasks on a worker thread, sets each task's state
 * code from DownloadManager, and hands the list to handleResult on the UI thread. The code uses
 * state 0 for in progress, 2 for waiting, 1 after onFinished and 3 for stopped. Each task in state
 * 0 or 2 gets a DownloadTaskListener registered with DownloadManager, which pushes progress and
 * results back to the UI thread. These listeners are kept in taskListeners so that unregisterTasks
 * can detach them on reload, clear-all and destroy.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.localfile.LocalFileEntity;
import com.mm.android.mobilecommon.entity.localfile.LocalFileListener;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.mobilecommon.eventbus.event.NetworkSettings;
import com.mm.android.mobilecommon.thread.ThreadUtils;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.downloadmanager.core.DownloadTitleListener;
import com.mm.android.playmodule.downloadmanager.core.TaskCallback;
import com.mm.android.playmodule.utils.PlayUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadFragment extends BasePullToRefreshFragment implements View.OnClickListener, LocalFileListener<LocalFileEntity>, CommonTitle.TitleClickListener, DownloadTitleListener, DownloadListAdapter.DownloadListListener {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base class shows the progress layout first; loadTasks's result dismisses it through
        // handleResult.
        super.onViewCreated(view, savedInstanceState);
        loadTasks();
    }

    private void loadTasks() {
        // Registered before loading so that onFilesLoaded and onLoadingChanged are received during
        // the load.
        UnifiedApi.getTaskManager().addListener(this);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; if the fragment is detached, nothing is loaded.
                if (getActivity() == null) return;

                DownloadManager dm = DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext());
                if (dm != null) {
                    List<LocalFileEntity> allTasks = UnifiedApi.getTaskManager().getTasks();
                    List<LocalFileEntity> dmTasks = dm.getAllTasks();

                    // The task manager's order is reversed before display.
                    Collections.reverse(allTasks);
                    for (LocalFileEntity task : allTasks) {
                        // Example mapping: a task DownloadManager reports as running becomes 0, a
                        // queued one becomes 2, and a finished one (state 1) stays 1. Any other
                        // task becomes 3.
                        if (dm.isInProgress(task)) {
                            task.setState(0);
                            // Progress is copied from DownloadManager's own entity, matched by
                            // equals. A task missing from the snapshot keeps its progress.
                            int dmIndex = dmTasks.indexOf(task);
                            if (dmIndex >= 0) {
                                task.setProgress(dmTasks.get(dmIndex).getProgress());
                            }
                        } else if (dm.isWaiting(task)) {
                            task.setState(2);
                        } else {
                            if (task.getState() != 1) {
                                task.setState(3);
                            }
                        }
                    }

                    // These fields match the base class's success check of what == 1 and arg1 ==
                    // 0.
                    final Message msg = Message.obtain();
                    msg.obj = allTasks;
                    msg.what = 1;
                    msg.arg1 = 0;
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleResult(msg);
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.play_module_fragment_download_task_empty;
    }


    /**
     * Null until createAdapter runs on the first successful load.
     */
    private DownloadAdapter downloadAdapter;

    @Override
    protected void initTitle(final CommonTitle title) {
        this.title = title;
        title.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_nav_icon_delete_selector, R.string.common_download_list);
        // onTitleClick receives 0 to finish the activity and 2 to start clearing the list.
        title.setOnTitleClickListener(this);
    }


    @Override
    protected BaseAdapter createAdapter(Message msg) {
        // A null list is replaced with an empty one so the adapter always has a list to modify.
        List<LocalFileEntity> items = (List<LocalFileEntity>) msg.obj;
        if (items == null) {
            items = new LinkedList<>();
        }
        downloadAdapter = new DownloadAdapter(R.layout.play_module_listitem_download_manager, items, UnifiedApi.getAppInfo().getContext(), this, this, this);
        registerTasks(items);
        return downloadAdapter;
    }

    /**
     * Records each callback registered with DownloadManager, together with its task, so that
     * unregisterTasks can remove exactly those callbacks.
     */
    private final List<DownloadTaskListener> taskListeners = new LinkedList<>();

    private void registerTasks(List<LocalFileEntity> items) {
        for (LocalFileEntity item : items) {
            registerTask(item);
        }
    }

    private void registerTask(LocalFileEntity item) {
        // Only waiting or in-progress tasks get callbacks; finished and stopped tasks receive none
        // until startTask sets them back to 2.
        if (item.getState() == 2 || item.getState() == 0) {
            DownloadTaskListener listener = new DownloadTaskListener(item);
            taskListeners.add(listener);
            DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).addListener(item, listener);
        }
    }

    @Override
    public void onTitleClick(int which) {
        switch (which) {
            case 0:
                if (getActivity() == null) return;

                getActivity().finish();
                break;
            case 2:
                // Nothing happens on an empty list. The two dialogs differ only in wording, chosen
                // by whether DownloadManager reports running tasks, and both confirm into
                // clearAll.
                if (downloadAdapter != null && !downloadAdapter.isEmpty()) {
                    if (DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).hasRunningTasks()) {
                        showClearRunningDialog();
                    } else {
                        showClearListDialog();
                    }
                }
                break;
        }
    }

    @Override
    protected void updateAdapter(Message msg, boolean append) {
        List<LocalFileEntity> list = (List<LocalFileEntity>) msg.obj;
        // Drops the DownloadManager callbacks before the list is replaced and keeps this fragment's
        // task-manager listener. Callbacks are then added for the new items.
        unregisterTasks();
        UnifiedApi.getTaskManager().addListener(this);
        ((DownloadListAdapter) downloadAdapter).updateTasks(list);
        downloadAdapter.notifyDataSetChanged();
        // Registration uses the states that loadTasks just assigned, so only tasks in state 0 or 2
        // of the new list get callbacks.
        registerTasks(list);
    }


    /**
     * At most one alert is tracked; each show method calls dismissDialog before building a new
     * one.
     */
    private LCAlertDialog dialog;

    private void showClearListDialog() {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_download_manager_if_clear_list).setRightButton(R.string.common_clear, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCbSelected) {
                clearAll();
            }
        }).setLeftButton(R.string.common_cancel, null).build();
        dialog.show(getFragmentManager(), null);
    }

    private void showClearRunningDialog() {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_download_manager_prepare_clear_running_task).setRightButton(R.string.common_clear, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCbSelected) {
                clearAll();
            }
        }).setLeftButton(R.string.common_cancel, null).build();
        dialog.show(getFragmentManager(), null);
    }

    private void showCancelDialog(final LocalFileEntity task) {
        dismissDialog();
        // The right button (continue) only closes the dialog; the left button cancels the
        // download.
        dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_download_manager_if_cancel_download).setRightButton(R.string.common_download_continue, null).setLeftButton(R.string.mobile_common_download_manager_cancel_download, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCbSelected) {
                // A task that finished while the dialog was open is left alone. Otherwise,
                // stopTask resets the row to state 3 before DownloadManager pauses the task.
                if (task.getState() != 1) {
                    stopTask(task);
                    DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).pauseTask(task);
                }
            }
        }).build();
        dialog.show(getFragmentManager(), null);
    }

    private void showDeleteDialog(final LocalFileEntity task) {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.common_download_is_delete_downloading_file).setLeftButton(R.string.common_cancel, null).setRightButton(R.string.common_delete, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCbSelected) {
                DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).deleteTask(task);
            }
        }).build();
        dialog.show(getFragmentManager(), null);
    }

    private VideoEncryptInputDialog encryptDialog;

    private void showEncryptDialog(final LocalFileEntity task) {
        // RTSP devices get a device-password title and message instead of the video-encryption
        // wording.
        boolean rtspDevice = PlayUtils.isRtspDevice(task.getDeviceId());
        int title = rtspDevice ? R.string.play_module_dev_rtsp_auth_password_title : R.string.mobile_common_custom_video_encryption;
        int message = rtspDevice ? R.string.play_module_dev_rtsp_auth_password_content : R.string.mobile_common_input_video_password_tip;

        encryptDialog = new VideoEncryptInputDialog(new VideoEncryptInputDialog.InputListener() {
            @Override
            public void onConfirm(int type, String ret) {
                task.setPassword(ret);//激活文件所需密码
                // Resetting the error code from 11 to -1 means a later startDownload no longer
                // opens this dialog for the task.
                task.setErrorCode(-1);
                startTask(task);
                encryptDialog.clearInput();
                encryptDialog.resetState();
                encryptDialog.dismiss();

            }

            @Override
            public void onCancel() {
                encryptDialog.dismiss();
            }
        }, title, message, 0);
        encryptDialog.setCancelable(true);
        encryptDialog.show(getFragmentManager(), null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both the DownloadManager callbacks and the task-manager listener, so no callback
        // reaches the destroyed fragment.
        unregisterTasks();
        dismissDialog();
    }

    private void unregisterTasks() {
        for (DownloadTaskListener listener : taskListeners) {
            // Each listener is removed using the task it was registered for; the list is cleared
            // afterwards so no listener is removed twice.
            DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).removeListener(listener.task, listener);
        }
        taskListeners.clear();
        UnifiedApi.getTaskManager().removeListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The row's view tag is cast to the task that the row shows.
        LocalFileEntity task = (LocalFileEntity) v.getTag();
        // Dispatch is by state: 2 (waiting) pauses, 0 (in progress) asks before cancelling, 3
        // (stopped) restarts, and 1 (finished) plays the file.
        if (task.getState() == 2) {
            DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).pauseTask(task);
        } else if (task.getState() == 0) {
            showCancelDialog(task);
        } else if (task.getState() == 3) {
            if (task.getRecordType() == RecordInfo.RecordType.DeviceLocal) {
                showToastRes(R.string.go_to_p2p_download);
                // Tracking is called here because the early return skips the call at the end.
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // Type 1 starts at once and type 0 goes through the network checks; any other type
            // does nothing.
            if (NetworkUtils.getNetworkType(getActivity()) == 1) {
                startDownload(task);
            } else if (NetworkUtils.getNetworkType(getActivity()) == 0) {
                checkNetworkAndDownload(task);
            }
        } else if (task.getState() == 1) {
            if (!FileUtils.fileExists(task.getFilePath())) {
                Toast.makeText(getActivity(), R.string.play_file_unexist, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                // The player route receives a local-file flag and the file path.
                bundle.putBoolean("IS_LOCAL_FILE_PLAY_BACK", true);
                bundle.putString("file_path", task.getFilePath());
                ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).navigation();
                UnifiedApi.getAnalytics().onEvent("mine_myFiles_record_play", "mine_myFiles_record_play");

            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    @Override
    public void onItemAction(int position, int action, final int index) {
        // The item is looked up by index; position and action are not used.
        LocalFileEntity entity = downloadAdapter.getItem(index);
        if (entity == null) return;

        // Tasks in state 0 or 2 are held by DownloadManager, so deleting them goes through a
        // confirmation and DownloadManager.deleteTask. Other tasks are dropped directly from the
        // task manager and the adapter.
        if (entity.getState() == 0 || entity.getState() == 2) {
            showDeleteDialog(entity);
        } else {
            UnifiedApi.getTaskManager().removeTask(entity);
            downloadAdapter.removeItem(entity);
        }
    }

    @Override
    protected Mode getMode() {
        // Turns off the pull gestures; the list is reloaded through loadTasks instead.
        return Mode.DISABLED;
    }

    /**
     * Must run on the UI thread because it updates the adapter; both callers (the cancel dialog
     * and onFailed's posted runnable) meet this.
     */
    private void stopTask(LocalFileEntity task) {
        task.setState(3);
        task.setProgress(0);
        task.setSpeed(0L);
        downloadAdapter.updateItem(task);
    }

    private void clearAll() {
        // Callbacks are detached before DownloadManager clears, so they cannot act on items that
        // are being removed. This also removes the task-manager listener, which is not registered
        // again until the next loadTasks.
        unregisterTasks();
        DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).clearAll();
        downloadAdapter.clearItems();
        downloadAdapter.notifyDataSetChanged();
    }

    private void startDownload(final LocalFileEntity task) {
        // Error code 11 is the one that onError records; such a task first asks for a password.
        if (task.getErrorCode() == 11) {
            showEncryptDialog(task);
        } else {
            // If the device is no longer known, the message for code 5002 is shown and the task is
            // not started.
            if (UnifiedApi.getDeviceManager().getDevice(task.getDeviceId()) == null) {
                // 设备已删除
                String err = ErrorCodeUtils.getErrorMessage(5002, getContext());
                Toast.makeText(getContext(), err, Toast.LENGTH_SHORT).show();
                LogUtils.debug("123", "processDownError5002");
                return;
            }
            startTask(task);

        }
    }


    private void startTask(final LocalFileEntity task) {
        // Setting state 2 before registerTask is what makes registerTask accept the task.
        task.setState(2);
        task.setProgress(0);
        downloadAdapter.notifyDataSetChanged();
        DownloadManager.getInstance(UnifiedApi.getAppInfo().getContext()).startTask(task);
        registerTask(task);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailed(DownloadFailedEvent event) {
        downloadAdapter.notifyDataSetChanged();
    }


    /**
     * Holds DownloadManager callbacks for one task. Each callback, when the fragment is attached,
     * moves its adapter work onto the UI thread.
     */
    class DownloadTaskListener implements TaskCallback {

        private final LocalFileEntity task;

        public DownloadTaskListener(LocalFileEntity task) {
            this.task = task;
        }

        @Override
        public void onFinished() {
            // The state is set before the attach check, so the entity records completion even when
            // no row is updated.
            task.setState(1);
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadAdapter.updateItem(task);
                }
            });
        }

        @Override
        public void onFailed() {
            task.setState(3);
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    stopTask(task);
                }
            });
        }

        @Override
        public void onProgress(final long current, final long total, int speed) {
            final int status = task.getState();
            // This is checked here and again on the UI thread, because stopTask may move the task
            // to 3 between the two checks.
            if (status != 2 && status != 0) {
                return;
            }

            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int status = task.getState();
                    if (status == 2 || status == 0) {
                        // The first progress callback moves a waiting task (2) to in progress (0).
                        task.setState(0);
                        // Example: current = 512 and total = 2048 give progress 0.25.
                        float progress = (float) (current / (double) total);
                        task.setProgress(progress);
                        downloadAdapter.updateItem(task);
                    }
                }
            });

        }

        @Override
        public void onRemoved() {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removal matches by equals against the adapter's list.
                    downloadAdapter.getItems().remove(task);
                    downloadAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onStart() {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.setState(0);
                    downloadAdapter.updateItem(task);
                }
            });
        }

        @Override
        public void onError(final int errorCode) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.debug("123", "123LLDLFDFFFF" + errorCode + "");


                    Context context = UnifiedApi.getAppInfo().getContext();
                    // Only 5001 and 11 give feedback; other codes are only logged.
                    if (errorCode == 5001) {
                        String err = ErrorCodeUtils.getErrorMessage(errorCode, context);
                        Toast.makeText(context, err, Toast.LENGTH_SHORT).show();
                    } else if (errorCode == 11) {
                        Toast.makeText(context, getString(R.string.device_manager_password_error), Toast.LENGTH_SHORT).show();
                        // Storing 11 makes the next restart click open the password dialog through
                        // startDownload.
                        task.setErrorCode(errorCode);
                        downloadAdapter.updateItem(task);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // The delete button (index 2) is disabled while loading is in progress.
        title.setTitleEnabled(!loading, 2);
        refreshListView.getRefreshableView().setVisibility(View.VISIBLE);
    }

    @Override
    public void onFilesLoaded(final List<LocalFileEntity> files) {
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadAdapter != null) {
                    List<LocalFileEntity> items = downloadAdapter.getItems();
                    for (LocalFileEntity task : files) {
                        if (!items.contains(task)
                        ) {
                            items.add(0, task);
                            registerTask(task);
                        }
                    }
                    downloadAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showCellularDialog(final LocalFileEntity task, int content) {
        dismissDialog();
        dialog = new LCAlertDialog.Builder(getActivity()).setTitle(R.string.mobile_common_media_play_mobile_network_tip_title).setMessage(content).setLeftButton(R.string.common_cancel, null).setRightButton(R.string.common_download_continue, new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dialog, int which, boolean isCbSelected) {
                startDownload(task);
                // Clearing the shared flag means that later checkNetworkAndDownload calls start
                // without asking again.
                NetworkSettings.cellularAllowed = false;
            }
        }).build();
        dialog.show(getFragmentManager(), null);
    }


    private void dismissDialog() {
        // A dialog that is not visible is neither dismissed nor forgotten.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }

    private void checkNetworkAndDownload(final LocalFileEntity e) {
        // No network shows a toast. Network with cellularAllowed set shows the prompt; otherwise
        // the download starts.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            if (NetworkSettings.cellularAllowed) {
                showCellularDialog(e, R.string.mobile_common_download_manager_using_cellular_network_tip);
            } else {
                startDownload(e);
            }
        } else {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEvent(Event event) {
        // A rename or delete reloads the whole list; because the adapter already exists, the
        // result reaches updateAdapter.
        if (event.getEventId() == R.id.mobile_common_rename_file_success) {
            loadTasks();
        } else if (event.getEventId() == R.id.mobile_common_file_delete_success) {
            loadTasks();
        }
    }
}
