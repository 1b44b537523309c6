/*
 * Shows the download list: the saved downloads are loaded on a background thread, each one's
 * status is reconciled with DownloadManager, and the result is shown through a
 * DownloadListAdapter. Status codes drive everything: 0 is in progress and 1 completed (per the
 * inline comments), 3 failed, and 2 is what restarted or manager-stopped tasks get. Every task in
 * status 0 or 2 gets a DownloadTaskCallback kept in the tasks list, and those callbacks post to
 * the UI thread and edit the same entity the row shows. Row clicks, title buttons and dialogs
 * start, stop, cancel, delete or clear tasks, and unregisterTasks runs before a list is replaced
 * or the fragment dies so stale callbacks are dropped.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorreno.pulltorefreshlistview.PullToRefreshBase;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.base.TaskExecutor;
import com.mm.android.mobilecommon.dialog.CommonDialog;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.mobilecommon.entity.download.ItemActionListener;
import com.mm.android.mobilecommon.eventbus.event.Event;
import com.mm.android.mobilecommon.eventbus.event.NetworkSwitchFlags;
import com.mm.android.mobilecommon.utils.BitmapUtils;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.alarmrecord.event.DownloadFailedEvent;
import com.mm.android.playmodule.downloadmanager.core.DownloadCallback;
import com.mm.android.playmodule.downloadmanager.core.DownloadEventListener;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.mm.android.playmodule.dialog.PasswordDialog;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadTaskFragment extends BasePullToRefreshFragment implements View.OnClickListener, ItemActionListener<LocalFileEntity>, CommonTitle.TitleClickListener, DownloadEventListener, DownloadListDataSource.ItemClickListener {

    /**
     * One callback per tracked task, added by trackTask and emptied only by unregisterTasks; it is
     * what lets removeCallback detach every listener later. Methods that take a local list named
     * tasks shadow this field.
     */
    private final List<DownloadTaskCallback> tasks = new LinkedList<>();
    private CommonDialog dialog;
    /**
     * Set by createAdapter; most handlers use it without a null check, so they assume the first
     * load has already produced it (onTasksAdded checks).
     */
    private DownloadListAdapter adapter;
    /**
     * Kept apart from dialog, so dismissDialog never closes it; the password listener closes it
     * itself.
     */
    private PasswordDialog passwordDialog;
    /**
     * 订阅下载失败事件
     *
     * @param event 需要处理的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFailed(DownloadFailedEvent event) {
        // Only redraws rows; statuses are not reloaded, so the display relies on what the entities
        // already hold.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSyncEvent(Event event) {
        // Renames and deletes can change the saved task list itself, so a full reload through
        // refreshTasks is done instead of a redraw.
        if (event.getEventId() == R.id.mobile_common_rename_file_success ||
                event.getEventId() == R.id.mobile_common_file_delete_success) {
            refreshTasks();
        }
    }

    @Override
    protected int getEmptyLayoutId() {
        return R.layout.play_module_fragment_download_task_empty;
    }

    @Override
    protected BaseAdapter createAdapter(Message message) {
        // The list arrives in message.obj as refreshTasks packs it; null becomes an empty list so
        // the adapter and trackTasks never see null.
        List<LocalFileEntity> tasks = (List<LocalFileEntity>) message.obj;
        if (tasks == null) {
            tasks = new LinkedList<>();
        }

        adapter = new DownloadListAdapter(R.layout.play_module_listitem_download_manager, tasks, UnifiedApi.getAppProvider().getAppContext(), this, this,this);

        // Tracking comes after the adapter exists because the callbacks it registers call
        // adapter.updateItem.
        trackTasks(tasks);

        return adapter;
    }

    @Override
    public void onItemAction(int actionID, int arg1, int arg2) {
        // arg2 is used as the adapter position; a null item means there is no such row and nothing
        // happens.
        LocalFileEntity downloadTask = adapter.getItem(arg2);
        if (downloadTask != null) {
            // Active tasks (0 or 2) go through a confirmation and DownloadManager.deleteTask;
            // completed or failed ones leave the provider and the list at once with no prompt.
            if (downloadTask.getStatus() == 0 || downloadTask.getStatus() == 2) {
                showDeleteDialog(downloadTask);
            } else {
                UnifiedApi.getDownloadProvider().remove(downloadTask);
                adapter.removeItem(downloadTask);
            }
        }
    }

    @Override
    protected void updateAdapter(Message message, boolean forceLoad) {
        List<LocalFileEntity> tasks = (List<LocalFileEntity>) message.obj;
        // Old callbacks are removed before the new list is tracked, so no task gets two live
        // callbacks. The download records listener that unregisterTasks drops is registered again.
        unregisterTasks();
        UnifiedApi.getDownloadProvider().register(this);

        ((DownloadListDataSource) adapter).setTasks(tasks);
        adapter.notifyDataSetChanged();

        trackTasks(tasks);
    }

    @Override
    protected void initTitle(CommonTitle title) {
        this.title = title;
        title.initView(R.drawable.play_module_common_title_back, R.drawable.play_module_nav_icon_delete_selector, R.string.common_download_list);
        title.setOnTitleClickListener(this);

    }

    @Override
    public void onTasksAdded(final List<LocalFileEntity> added) {
        // Adapter data is changed on the UI thread, so the merge is posted; with no activity the
        // added tasks are skipped until the next reload.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        List<LocalFileEntity> tasks = adapter.getTasks();
                        for (LocalFileEntity task : added) {
                            // contains uses equals, so a task already listed is neither duplicated
                            // nor tracked twice. Each new one goes to index 0, so for added [A, B]
                            // the list starts B, A.
                            if (!tasks.contains(task)) {
                                tasks.add(0, task);
                                trackTask(task);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public void onLoadingChanged(boolean isRefreshing) {
        // The right (clear) button is hidden while a load runs and shown again when it ends.
        title.setVisibleRight(isRefreshing ? View.GONE : View.VISIBLE);
        refreshListView.getRefreshableView().setVisibility(View.VISIBLE);
    }

    @Override
    PullToRefreshBase.Mode getMode() {
        // Pull-to-refresh is off; in this class reloads come only from onViewCreated and
        // onSyncEvent through refreshTasks.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    public void onTitleClick(int actionId) {
        switch (actionId) {
            case CommonTitle.ID_LEFT:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;

            case CommonTitle.ID_RIGHT:
                // An empty list makes the button do nothing. Both dialogs end in clearAllTasks;
                // only the wording differs when something is still downloading.
                if (!adapter.isEmpty()) {
                    if (DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).hasRunningTasks()) {
                        showClearRunningDialog();
                    } else {
                        showClearListDialog();
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The row view's tag must hold its LocalFileEntity; status 2 maps to stopTask, 0 to a
        // cancel confirmation, 3 to a restart and 1 to playback.
        LocalFileEntity downloadTask = (LocalFileEntity) view.getTag();
        if (downloadTask.getStatus() == 2) {
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).stopTask(downloadTask);
        } else if (downloadTask.getStatus() == 0) {
            showCancelDownloadDialog(downloadTask);
        } else if (downloadTask.getStatus() == 3) {
            // Failed tasks restart straight away on Wi-Fi, while on mobile data
            // checkNetworkAndStart may ask first; any other network type leaves the click without
            // effect.
            if (NetworkUtils.getNetworkType(getActivity()) == NetworkUtils.NETWORK_WIFI) {
                startDownload(downloadTask);
            } else if (NetworkUtils.getNetworkType(getActivity()) == NetworkUtils.NETWORK_MOBILE) {
                checkNetworkAndStart(downloadTask);
            }
        } else if (downloadTask.getStatus() == 1) {
            // Completed downloads play from their saved path, and the existence check covers a
            // file removed after the download finished.
            if (!BitmapUtils.isFileExist(downloadTask.getFilePath())) {
                Toast.makeText(getActivity(), R.string.play_file_unexist, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("IS_LOCAL_FILE_PLAY_BACK", true);
                bundle.putString("file_path", downloadTask.getFilePath());
                ARouter.getInstance().build("/playModule/activity/MediaPlayActivity").with(bundle).navigation();
                UnifiedApi.getStatistics().onEvent("mine_myFiles_record_play", "mine_myFiles_record_play");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops every callback and the provider listener so no late event reaches this fragment's
        // adapter after destruction.
        unregisterTasks();
        dismissDialog();
    }

    /**
     * The title parameter is used as the message text resource; the dialog title is fixed.
     */
    private void showMobileNetworkDialog(final LocalFileEntity downloadTask, int title) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_media_play_mobile_network_tip_title)
                .setMessage(title)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_download_continue, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        startDownload(downloadTask);
                        // Once the user accepts mobile data, the shared flag turns off so later
                        // starts in checkNetworkAndStart skip this prompt.
                        NetworkSwitchFlags.mobileTipRequired = false;
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * The Wi-Fi, mobile-data and dialog start paths all pass through here, so a task whose last
     * error was 11 asks for a password before retrying.
     */
    private void startDownload(LocalFileEntity downloadTask) {
        // 11: the recording is encrypted and needs a password
        if (downloadTask.getErrorCode() == 11) {
            showEncryptionDialog(downloadTask);
        } else {
            restartTask(downloadTask);
        }
    }

    /**
     * trackTask filters by status, so passing a whole list only tracks its active entries.
     */
    private void trackTasks(List<LocalFileEntity> tasks) {
        for (LocalFileEntity task : tasks) {
            trackTask(task);
        }
    }

    private void refreshTasks() {
        // Registered up front so additions reported during the load still reach onTasksAdded; the
        // list read and status checks run on TaskExecutor, off the UI thread.
        UnifiedApi.getDownloadProvider().register(this);
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    DownloadManager downloadManager = DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext());
                    if (downloadManager != null) {
                        final List<LocalFileEntity> tasks = UnifiedApi.getDownloadProvider().getAllTasks();
                        final List<LocalFileEntity> runningTasks = downloadManager.getRunningTasks();
                        // Reversed in place, so the list shows getAllTasks' order backwards.
                        Collections.reverse(tasks);
                        for (LocalFileEntity task : tasks) {
                            // Manager state wins over saved state: a running task becomes 0, a
                            // stopped one 2, and anything else not completed becomes 3. For
                            // example a task saved as 0 that is neither running nor stopped now is
                            // shown as failed.
                            if (downloadManager.isRunning(task)) {
                                task.setStatus(0);
                                // isRunning and getRunningTasks may disagree if a download starts
                                // in between. indexOf uses equals, and -1 leaves progress as is.
                                int runningIndex = runningTasks.indexOf(task);
                                if (runningIndex >= 0) {
                                    task.setProgress(runningTasks.get(runningIndex).getProgress());
                                }
                            } else if (downloadManager.isStopped(task)) {
                                task.setStatus(2);
                            } else if (task.getStatus() != 1) {
                                task.setStatus(3);
                            }
                        }

                        // The list travels in obj, where createAdapter and updateAdapter read it
                        // back; what and arg1 are set for the inherited handleResult.
                        final Message message = Message.obtain();
                        message.obj = tasks;
                        message.what = 1;
                        message.arg1 = 0;
                        // Checked again because the activity may be gone once the background work
                        // ends.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleResult(message);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    private void showDeleteDialog(final LocalFileEntity task) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.common_download_is_delete_downloading_file)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_delete, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        // Nothing here removes the row, unlike the direct branch in onItemAction;
                        // within this class that happens in DownloadTaskCallback.onRemoved.
                        DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).deleteTask(task);
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    private void showClearListDialog() {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_if_clear_list)
                .setPositiveButton(R.string.common_clear, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        clearAllTasks();
                    }
                }).setNegativeButton(R.string.common_cancel, null).create();
        dialog.show(getFragmentManager(), null);
    }
    private void showEncryptionDialog(final LocalFileEntity downloadTask) {
        passwordDialog = new PasswordDialog(new PasswordDialog.PasswordDialogListener() {
            @Override
            public void onPasswordConfirmed(int mCloudVersion, String enc_pass) {
                downloadTask.setPassword(enc_pass);
                // Resetting the error code from 11 keeps startDownload from routing the next retry
                // back to this dialog.
                downloadTask.setErrorCode(-1);
                restartTask(downloadTask);

                passwordDialog.clearPasswordInput();
                passwordDialog.resetErrorState();
                passwordDialog.dismiss();
            }

            @Override
            public void onPasswordCancelled() {
                passwordDialog.dismiss();
            }
        }, R.string.mobile_common_custom_video_encryption, R.string.mobile_common_input_video_password_tip, (int) downloadTask.getSize());

        passwordDialog.setCancelable(true);
        passwordDialog.show(getFragmentManager(), null);
    }

    private void showClearRunningDialog() {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_prepare_clear_running_task)
                .setPositiveButton(R.string.common_clear, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        clearAllTasks();
                    }
                }).setNegativeButton(R.string.common_cancel, null).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Shared by the cancel dialog and onFailed: status 3 plus zeroed progress and byte count, then
     * only this row is refreshed.
     */
    private void markTaskFailed(LocalFileEntity task) {
        task.setStatus(3);
        task.setProgress(0f);
        task.setDownloadedBytes(0);
        adapter.updateItem(task);
    }

    /**
     * Runs before a new list is tracked; it also unregisters the provider listener, so callers
     * that still want onTasksAdded register again, as updateAdapter does.
     */
    private void unregisterTasks() {
        for (DownloadTaskCallback task : tasks) {
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).removeCallback(task.task, task);
        }
        tasks.clear();

        UnifiedApi.getDownloadProvider().unregister(this);
    }

    private void clearAllTasks() {
        // Callbacks are detached before clearAll so none stays registered for the discarded tasks,
        // and adapter.clear empties the rows directly. The provider listener stays unregistered
        // until refreshTasks or updateAdapter runs.
        unregisterTasks();

        DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).clearAll();
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    private void restartTask(LocalFileEntity task) {
        // Status 2 and zero progress show the row as restarting at once; trackTask below only
        // attaches a callback to status 2 or 0 tasks, so this status also decides whether the
        // retry is followed.
        task.setStatus(2);
        task.setProgress(0);

        adapter.notifyDataSetChanged();

        DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).startTask(task);
        trackTask(task);
    }

    private void dismissDialog() {
        // A dialog that is not visible is left referenced; the next builder call simply replaces
        // the field.
        if (dialog != null && dialog.isVisible()) {
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }
    }
    private void checkNetworkAndStart(LocalFileEntity downloadTask) {
        // No network shows a toast and starts nothing; with a network, the mobile-data prompt
        // appears only while NetworkSwitchFlags.mobileTipRequired is still true.
        boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (isNetworkAvailable) {
            if (NetworkSwitchFlags.mobileTipRequired) {
                showMobileNetworkDialog(downloadTask, R.string.mobile_common_download_manager_use_mobile_msg);
            } else {
                startDownload(downloadTask);
            }
        } else {
            showToastRes(R.string.mobile_common_bec_common_network_unusual);
        }
    }

    private void showCancelDownloadDialog(final LocalFileEntity downloadTask) {
        dismissDialog();
        dialog = new CommonDialog.CommonDialogBuilder(getActivity())
                .setTitle(R.string.mobile_common_download_manager_if_cancel_download)
                .setPositiveButton(R.string.mobile_common_download_manager_continue_download, null)
                .setNegativeButton(R.string.mobile_common_download_manager_cancel_download, new CommonDialog.ClickListener() {
                    @Override
                    public void onClick(CommonDialog dialog, int which, boolean checkStatus) {
                        // The status is read again at click time because the download may finish
                        // while the dialog is open; a finished task is left untouched.
                        if (downloadTask.getStatus() != 1) {  //下载完成
                            // The row is marked failed before stopTask, so a progress event
                            // arriving afterwards is dropped by onProgress's status check.
                            markTaskFailed(downloadTask);
                            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).stopTask(downloadTask);

                        }
                    }
                }).create();
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Receives one task's events from DownloadManager. Each handler posts its adapter change to
     * the UI thread and changes nothing on screen once the fragment has no activity; it edits the
     * same entity the adapter shows.
     */
    class DownloadTaskCallback implements DownloadCallback {

        private final LocalFileEntity task;

        public DownloadTaskCallback(LocalFileEntity task) {
            this.task = task;
        }

        @Override
        public void onCompleted() {
            // The status is set on the calling thread before the post, so even with no activity
            // the entity ends as completed.
            task.setStatus(1);  //修改状态为完成
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.updateItem(task);
                    }
                });
            }
        }

        @Override
        public void onProgress(final long downloaded, final long total,int px ) {
            final int status = task.getStatus();
            // Quick filter on the calling thread: completed or failed tasks ignore late progress.
            if (status != 2 && status != 0) {
                return;
            }

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, since a cancel or failure may have set
                        // status 3 after the event was posted; without this a late event would
                        // turn it back to 0.
                        int currentStatus = task.getStatus();
                        if (currentStatus == 2 || currentStatus == 0) {
                            task.setStatus(0);  //修改为进行中
                            // Computed in double, e.g. 512 of 2048 bytes gives 0.25; a total of 0
                            // gives NaN or infinity, not an exception.
                            float progress = (float) ((double) downloaded / total);
                            task.setProgress(progress);  //设置进度
                            adapter.updateItem(task);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(final int errorCode) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context context = UnifiedApi.getAppProvider().getAppContext();
                        // Only two codes are handled: 5001 shows its text from ErrorCodeUtils, and
                        // 11 is stored on the task so startDownload asks for a password next time;
                        // other codes change nothing here.
                        if (errorCode == 5001) {
                            Toast.makeText(context, ErrorCodeUtils.getErrorMessage(errorCode, context), Toast.LENGTH_SHORT).show();
                        } else if (errorCode == 11) {   //  密码不正确
                            task.setErrorCode(errorCode);
                            adapter.updateItem(task);
                        }
                    }
                });
            }
        }

        @Override
        public void onFailed() {
            // Set at once as in onCompleted; markTaskFailed on the UI thread also zeroes progress
            // and bytes.
            task.setStatus(3);  //状态修改为失败
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        markTaskFailed(task);
                    }
                });
            }
        }

        @Override
        public void onRemoved() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Removal uses equals on the adapter's own list; the callback itself stays
                        // in the tasks field until unregisterTasks.
                        adapter.getTasks().remove(task);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onResumed() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Resuming sets status 0 and leaves progress as it was.
                        task.setStatus(0);
                        adapter.updateItem(task);
                    }
                });
            }
        }
    }

    private void trackTask(LocalFileEntity task) {
        // Only active tasks (0 or 2) get a callback; completed and failed tasks are shown but not
        // followed. Each call creates and stores a new callback, which DownloadManager.download
        // receives with the task.
        if (task.getStatus() == 2 || task.getStatus() == 0) {
            DownloadTaskCallback callback = new DownloadTaskCallback(task);
            tasks.add(callback);
            DownloadManager.getInstance(UnifiedApi.getAppProvider().getAppContext()).download(task, callback);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load of the list starts here, and refreshTasks also registers the provider
        // listener.
        refreshTasks();
    }

}
