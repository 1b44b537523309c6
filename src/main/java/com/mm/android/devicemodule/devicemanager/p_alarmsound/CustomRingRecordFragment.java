/*
 * Records a short ring from the microphone while a round button is held, then uploads it and moves
 * on to naming it. A touch down posts startRecordMsg to the handler, which checks RECORD_AUDIO,
 * then starts a 10-second animator that slides the ring image and a native AudioCapture session
 * that appends byte chunks to audioChunks; releasing posts stopRecordMsg. The animator's end
 * listener stops capture and shows the upload/cancel group, whether it runs out or is cancelled.
 * Upload joins the chunks and hands them to the presenter, which calls onRecordFinished with a url
 * that opens the rename fragment with this fragment's arguments plus that url.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import com.lorreno.common.AudioCapture;
import com.lorreno.common.AudioCaptureListener;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.RingRecordPresenter;
import com.mm.android.devicemodule.devicemanager.constract.RingRecordContract;
import com.mm.android.devicemodule.devicemanager.views.RingtoneRecordButton;
import com.mm.android.mobilecommon.base.PermissionCallback;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.common.PermissionHelper;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CustomRingRecordFragment<T extends RingRecordContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener, RingRecordContract.View, CommonTitle.TitleClickListener {
    private CommonTitle title;
    private Group operateGroup;
    private Group tipGroup;
    private ImageView uploadButton;//上传按钮
    private ImageView cancelButton;//取消按钮
    private RingtoneRecordButton recordButton;// 圆圈按钮
    private ImageView ringImage;//响铃动画背景
    private float ringWidth;
    private ObjectAnimator animator;
    private TextView descriptionText;
    private PermissionHelper permissionHelper;
    private List<byte[]> audioChunks;//音频缓存

    /**
     * The two values are only message codes for the handler below; they just need to differ.
     */
    private final int startRecordMsg = 1298;//开始录制消息
    private final int stopRecordMsg = 1297;//结束录制消息
    static {
        // The native library has to be loaded before any AudioCapture call; the static block does
        // it when the class loads.
        System.loadLibrary("AudioCapture");
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startRecordMsg:

                    // Without the permission it is requested and this press records nothing; the
                    // granted callback is empty, so recording starts only on a later press.
                    if (!permissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO)){
                        permissionHelper.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionCallback() {
                            @Override
                            public void onGranted() {

                            }
                        });
                        break;
                    }

                    startRecording();
                    break;
                case stopRecordMsg:

                    stopRecording();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void createPresenter() {
        presenter = (T) new RingRecordPresenter<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alarm_sound_record, container, false);
    }

    @Override
    protected void initViews(View contentView) {
        title = contentView.findViewById(R.id.device_setting_title);
        title.initView(R.drawable.mobile_common_title_back, 0, 0);
        title.setOnTitleClickListener(this);
        operateGroup = contentView.findViewById(R.id.operate_btn);
        tipGroup = contentView.findViewById(R.id.group_tip);
        uploadButton = contentView.findViewById(R.id.upload_btn);
        cancelButton = contentView.findViewById(R.id.cancel_btn);
        recordButton = contentView.findViewById(R.id.record_btn);
        descriptionText = contentView.findViewById(R.id.description_record_ring);
        uploadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        ringImage = contentView.findViewById(R.id.ring_img);

        // The ring image is sized to the bitmap's pixel width, and ringWidth keeps that width to
        // work out how far to slide it.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ring_bg_gif);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)ringImage.getLayoutParams();
        layoutParams.width = bitmap.getWidth();
        ringImage.setLayoutParams(layoutParams);
        ringWidth = bitmap.getWidth();
        // resetRecordUi attaches the touch listener, so recording can start as soon as the views
        // are set up.
        resetRecordUi();
        permissionHelper = new PermissionHelper(getActivity());
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // A press while the animator is running is swallowed, so a second recording cannot
            // start over the current one.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下时开始动画
                if (animator != null && animator.isRunning()) {
                    return true;
                }
                // Removing pending messages first leaves at most one queued start (or stop) at a
                // time.
                handler.removeMessages(startRecordMsg);
                handler.sendEmptyMessage(startRecordMsg);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {//抬起或取消时结束动画
                handler.removeMessages(stopRecordMsg);
                handler.sendEmptyMessage(stopRecordMsg);
                return true;
            }
            return true;
        }
    };


    @Override
    protected void initData() {
        Intent intent = getActivity().getIntent();
        presenter.parseIntent(intent);
        title.setTitleTextCenter(((RingRecordContract.Presenter)presenter).getTitle());
        descriptionText.setText(presenter.getDescription());
    }


    @Override
    public void onTitleClick(int type) {
        switch (type) {
            case CommonTitle.ID_LEFT:
                // Back pops this fragment only when more than one back stack entry exists;
                // otherwise it closes the activity.
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    public void startRecording() {
        //先启动动画
        int width = ClickUtils.getScreenWidth(getActivity());
        // The slide distance is the image width minus the screen width: a 3000 px image on a 1080
        // px screen moves 1920 px, so its right edge ends flush with the screen's.
        float translateWidth = ringWidth - width;
        if (animator != null) {
            animator.cancel();
        } else {
            // The animator and its listeners are made only once; later recordings cancel and
            // restart the same instance, so listeners never pile up.
            animator = ObjectAnimator.ofFloat(ringImage, "translationX", 0, -translateWidth);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    //动画结束后停止录制
                    AudioCapture.stop();
                    tipGroup.setVisibility(View.GONE);
                    operateGroup.setVisibility(View.VISIBLE);
                    recordButton.finishRecord();// 动画完成后，将录制按钮置为禁用

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Object translationX = animation.getAnimatedValue("translationX");
                    if (null != translationX) {
                        float translationValue = (float) translationX;
                        //更新录制动画进度
                        recordButton.setProgress(translationValue /( -translateWidth));
                    }
                }
            });
            animator.setDuration(10000);
        }
        animator.start();
        // A fresh list each start throws away any audio from an earlier attempt.
        audioChunks = new ArrayList<>();
        AudioCapture.create(8000,16,26);//初始化音频采集
        AudioCapture.setListener(new AudioCaptureListener() {//设置监听器
            @Override
            public void onAudioCapture(byte[] data, int length) {
                // The array is kept whole and the length argument is not used, so getRecordedData
                // counts each array's full size.
                audioChunks.add(data);//将数据放入缓存
            }
        });
        AudioCapture.start();//开始录制
        operateGroup.setVisibility(View.GONE);
        tipGroup.setVisibility(View.GONE);
    }

    public void stopRecording() {
        // Acts only if the button is released before the 10 s are up; cancel() triggers the end
        // listener, which stops capture and shows the upload and cancel buttons.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            byte[] recordData = getRecordedData();
            //是否仍存在录制数据
            if (null == recordData || recordData.length <= 0){
                resetRecordUi();
            }else{
                recordButton.finishRecord();// 将录制按钮置为禁用
                // With data kept, the touch listener is removed so the recording cannot be
                // overwritten until resetRecordUi runs again.
                recordButton.setOnTouchListener(null);//取消按钮点击
            }


        }
    }

    @Override
    public void onRecordFinished(String url) {
        //跳出录制，进入新建界面
        navigateToRename(url);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upload_btn) {
            byte[] recordData = getRecordedData();
            // With no recorded bytes the tap is only tracked and nothing is uploaded.
            if (null == recordData || recordData.length <= 0){
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            //开始上传
            ((RingRecordContract.Presenter)presenter).uploadRecord(recordData);
        } else if (id == R.id.cancel_btn) {
            // Cancel puts the UI back to its start state and then closes the whole activity, not
            // just this fragment.
            resetRecordUi();
            getActivity().finish();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Joins the chunks in arrival order; chunks of 320 and 160 bytes give 480 bytes with the
     * second starting at offset 320. It returns null if no recording was ever started.
     */
    public byte[] getRecordedData() {
        if (audioChunks == null) {
            return null;
        }
        int totalLength = 0;
        for (byte[] data : audioChunks) {
            totalLength += data.length;
        }
        byte[] result = new byte[totalLength];
        int offset = 0;
        for (byte[] data : audioChunks) {
            System.arraycopy(data, 0, result, offset, data.length);
            offset += data.length;
        }
        return result;
    }

    private void navigateToRename(String url) {
        resetRecordUi();
        Fragment fragment = new CustomRingRenameFragment();
        // The arguments set in newInstance are reused and gain "url", so the rename fragment also
        // gets device_id and TYPE; a fragment built without arguments would fail here.
        Bundle params = getArguments();
        params.putString("url", url);
        fragment.setArguments(params);
        // This fragment is hidden rather than removed and the change goes on the back stack, so
        // going back from the rename screen shows this recorder again.
        getFragmentManager().beginTransaction().hide(this).add(R.id.comment, fragment).addToBackStack(null).commit();

    }

    /**
     * Whatever Bundle is passed becomes the arguments that navigateToRename later extends and
     * forwards.
     */
    public static CustomRingRecordFragment newInstance(Bundle params) {
        CustomRingRecordFragment fragment = new CustomRingRecordFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Moves the image back to its start, shows the tips, hides the upload and cancel buttons and
     * re-arms the touch listener, so the button can record again.
     */
    private void resetRecordUi(){
        ringImage.setTranslationX(0);
        operateGroup.setVisibility(View.GONE);
        tipGroup.setVisibility(View.VISIBLE);
        recordButton.setOnTouchListener(touchListener);
        recordButton.resetRecord();
    }

    @Override
    public void showDialog(int res) {
        showProgress(res);
    }

    @Override
    public void onDestroy() {
        // Capture is stopped on destroy so a recording still in progress does not outlive the
        // screen.
        AudioCapture.stop();
        super.onDestroy();

    }
}
