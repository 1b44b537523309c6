/*
 * Records a clip from the microphone while a dial image wider than the screen slides left for ten
 * seconds, then lets the user upload the clip or discard it. Presses on the record button post
 * start and stop messages to a main-thread Handler. Start checks the record-audio permission, runs
 * the slide animation and native capture, and collects capture buffers in audioChunks. The
 * animator's end callback stops capture and shows the upload and cancel buttons. Upload joins the
 * chunks for the presenter, and onRingtoneUploaded takes the resulting url to the rename page.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorreno.common.AudioCapture;
import com.lorreno.common.AudioCaptureListener;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.contract.ringtone.AddRingtonePresenter;
import com.mm.android.devicemodule.devicemanager.contract.ringtone.AddRingtoneView;
import com.mm.android.devicemodule.devicemanager.presenter.AddRingtonePresenterImpl;
import com.mm.android.devicemodule.devicemanager.views.RingtoneRecordButton;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加铃声页面
 */
public class AddRingtoneFragment<T extends AddRingtonePresenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, AddRingtoneView, CommonTitle.TitleClickListener {

    private CommonTitle titleBar;
    private ImageView ringImage;// 表盘图
    private ObjectAnimator slideAnimator;//滑动动画
    /**
     * Pixel width of the decoded dial bitmap; the slide distance is this minus the screen width.
     */
    private float ringWidth;// 表盘图原始宽度
    private Group operateGroup;// 上传/取消按钮组
    private Group tipGroup;// 提示文字组
    private ImageView uploadButton;// 上传按钮
    private ImageView cancelButton;// 取消按钮
    private RingtoneRecordButton recordButton;// 录音按钮

    private PermissionHelper permissionChecker;// 权限申请帮助类

    /**
     * Holds the buffers of the current take only, since startRecording replaces it with a new
     * list; it is null until the first take.
     */
    private List<byte[]> audioChunks;// 录制的音频流缓存

    private final int msgStartRecord = 1298;// 开始录音消息号
    private final int msgStopRecord = 1297;// 结束录音消息号

    /**
     * Returns true for every event so the button keeps getting the gesture through to UP or
     * CANCEL. A DOWN while the slide is still running is ignored, so a second press cannot restart
     * a take in progress, while UP and CANCEL always post a stop.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (slideAnimator == null || !slideAnimator.isRunning()) {
                    // Removing a pending message of the same code first keeps at most one queued
                    // start (and one queued stop below).
                    handler.removeMessages(msgStartRecord);
                    handler.sendEmptyMessage(msgStartRecord);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.removeMessages(msgStopRecord);
                handler.sendEmptyMessage(msgStopRecord);
            }
            return true;
        }
    };

    static {
        // Loads the native library behind AudioCapture when the class is initialized, before any
        // capture call can run.
        System.loadLibrary("AudioCapture");
    }

    /**
     * Runs start and stop on the main thread. A press without the permission only raises the
     * request, so recording starts on a later press made with the permission held.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgStartRecord:
                    if(permissionChecker.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                        startRecording();
                    }else{
                        permissionChecker.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }
                        });
                    }
                    break;
                case msgStopRecord:
                    stopRecording();
                    break;
            }
        }
    };

    /**
     * The arguments are later reused as the rename page's arguments, so they carry the device_id
     * that page reads.
     */
    public static AddRingtoneFragment newInstance(Bundle args) {
        AddRingtoneFragment addRingtoneFragment = new AddRingtoneFragment();
        addRingtoneFragment.setArguments(args);
        return addRingtoneFragment;
    }

    /**
     * 打开铃声命名界面
     */
    private void openRingtoneRename(String url) {
        // Resets first so that popping back to this hidden fragment shows the idle state rather
        // than the finished take.
        resetUi();
        Fragment fragment = new RingtoneRenameFragment();
        Bundle args = getArguments();
        args.putString("url", url);
        fragment.setArguments(args);
        // Hides rather than replaces this fragment and adds to the back stack, so the rename
        // page's back button returns here.
        getFragmentManager()
                .beginTransaction()
                .hide(this)
                .add(R.id.comment, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * 重置所有UI，恢复初始状态
     */
    private void resetUi() {
        // Re-attaching touchListener undoes stopRecording's removal of it.
        ringImage.setTranslationX(0f);
        operateGroup.setVisibility(View.GONE);
        tipGroup.setVisibility(View.VISIBLE);
        recordButton.setOnTouchListener(touchListener);
        recordButton.resetRecord();
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        // 表盘图需要滑动的距离
        int screenWidth = ClickUtils.getScreenWidth(getActivity());
        // Example: a 3000 px dial on a 1080 px screen gives translateX 1920, so the dial moves
        // from 0 to -1920 px.
        final float translateX = ringWidth - screenWidth;

        // 动画时长10秒
        if (slideAnimator != null) {
            // An existing animator is only cancelled and restarted, so its range and the divisor
            // in its update listener keep the values from the first take.
            slideAnimator.cancel();
        } else {
            slideAnimator = ObjectAnimator.ofFloat(ringImage, "translationX", 0, -translateX);
            slideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Runs when the ten seconds end and also when stopRecording cancels the
                    // animator, since cancel also calls onAnimationEnd; either way capture stops
                    // and the upload and cancel buttons appear.
                    AudioCapture.stop();

                    tipGroup.setVisibility(View.GONE);
                    operateGroup.setVisibility(View.VISIBLE);
                    recordButton.finishRecord();
                }
            });
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object value = animation.getAnimatedValue("translationX");
                    if (value != null) {
                        float progress = (float) value;
                        // Progress is translation over the full distance: at -960 of -1920 the
                        // button gets 0.5, reaching 1 at the end.
                        recordButton.setProgress(progress / -translateX);
                    }
                }
            });
            slideAnimator.setDuration(10000);
        }

        slideAnimator.start();

        audioChunks = new ArrayList<>();
        AudioCapture.create(8000, 16, 0x1a);
        AudioCapture.setListener(new AudioCaptureListener() {
            @Override
            public void onAudioCapture(byte[] buffer, int bufferSize) {
                // Buffers are kept in arrival order, which is the order getRecordedBytes joins
                // them in.
                audioChunks.add(buffer);
            }
        });
        AudioCapture.start();

        // Both groups stay hidden while recording; the end callback shows the buttons.
        operateGroup.setVisibility(View.GONE);
        tipGroup.setVisibility(View.GONE);

    }

    @Override
    protected void initViews(View root) {
        titleBar = (CommonTitle) root.findViewById(R.id.device_setting_title);
        titleBar.initView(R.drawable.common_title_back, 0, R.string.device_manager_add_ringtone);
        titleBar.setOnTitleClickListener(this);

        //初始化
        operateGroup = (Group) root.findViewById(R.id.operate_btn);
        tipGroup = (Group) root.findViewById(R.id.group_tip);
        uploadButton = (ImageView) root.findViewById(R.id.upload_btn);
        cancelButton = (ImageView) root.findViewById(R.id.cancel_btn);
        recordButton = (RingtoneRecordButton) root.findViewById(R.id.record_btn);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // 需要滑动的表盘
        ringImage = (ImageView) root.findViewById(R.id.ring_img);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_bg_gif);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) ringImage.getLayoutParams();
        // Sizing the view to the bitmap's own width lets it extend past the screen so it can be
        // slid.
        params.width = bitmap.getWidth();// 直接从图片中获取原始宽度
        ringImage.setLayoutParams(params);
        ringWidth = bitmap.getWidth();

        resetUi();

        permissionChecker = new PermissionHelper(getActivity());
    }

    @Override
    public void onRingtoneUploaded(String url) {
        openRingtoneRename(url);
    }

    @Override
    protected void initData() {

    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        // Only a take in progress is handled; a release after the slide ended finds the animator
        // stopped and does nothing.
        if (slideAnimator != null && slideAnimator.isRunning()) {
            slideAnimator.cancel();
            byte[] audioRawData = getRecordedBytes();
            // A take with data keeps the buttons shown by the end callback and detaches the touch
            // listener, so no new take can start before resetUi; an empty take returns to the idle
            // state.
            if (audioRawData != null && audioRawData.length > 0) {
                recordButton.finishRecord();
                recordButton.setOnTouchListener(null);
            } else {
                resetUi();
            }
        }
    }

    /**
     * 拼接全部录音数据
     */
    public byte[] getRecordedBytes() {
        // Null before the first take, an empty array if no buffer arrived. Example: chunks of 320
        // and 160 bytes give a 480-byte array, the second copied at offset 320.
        if (audioChunks == null) {
            return null;
        }

        int totalSize = 0;
        for (byte[] chunk : audioChunks) {
            totalSize += chunk.length;
        }

        byte[] buffer = new byte[totalSize];

        int startPos = 0;
        for (byte[] chunk : audioChunks) {
            System.arraycopy(chunk, 0, buffer, startPos, chunk.length);
            startPos += chunk.length;
        }

        return buffer;
    }

    public void showProgressDialog(int resId) {
        showProgress(resId);
    }

    @Override
    public void onTitleClick(int position) {
        switch (position){
            // With more than one back-stack entry one page is popped; otherwise the activity is
            // closed.
            case CommonTitle.ID_LEFT:if(getFragmentManager().getBackStackEntryCount()>1){
                getFragmentManager().popBackStack();
            }else{
                getActivity().finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.upload_btn) {// 提交按钮
            byte[] audioRawData = getRecordedBytes();
            // A missing or empty take is ignored, so nothing is uploaded.
            if (audioRawData == null || audioRawData.length <= 0) {
                return;
            }
            presenter.uploadRingtone(audioRawData);
        } else if (viewId == R.id.cancel_btn) {// 取消按钮
            // Cancel discards the take and closes the whole activity rather than returning to the
            // idle state.
            resetUi();
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_ringtone, container, false);
    }

    @Override
    public void onDestroy() {
        // Stops native capture in case the page goes away mid-take.
        AudioCapture.stop();
        super.onDestroy();
    }

    @Override
    public void createPresenter() {
        presenter = (T) new AddRingtonePresenterImpl<>(this);
    }
}
