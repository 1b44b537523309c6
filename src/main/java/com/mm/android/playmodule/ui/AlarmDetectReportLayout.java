/*
 * A LinearLayout bar under an alarm message that lets the user say whether its smart detection was
 * right or wrong. bindAlarm or bindAlarmWithTips must run first: they store the message that
 * buildDetectList and submitFeedback read without a null check, and they show or hide the bar. The
 * right button rebuilds the detect list from the message's smart-detect names and submits it at
 * once. The wrong button only calls the listener and sets feedbackType, so nothing is sent from
 * there. On a successful submit the bar hides itself and shows a thank-you toast chosen by
 * feedbackType.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.entity.message.RecommendDetect;
import com.mm.android.mobilecommon.entity.message.UniAlarmMessageInfo;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.R;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class AlarmDetectReportLayout extends LinearLayout implements View.OnClickListener {

    private TextView rightButton;
    private TextView wrongButton;
    private TextView tipsView;
    /**
     * Read only inside the submit callback to pick the thank-you text, so it must still hold the
     * value for the report being sent when the response arrives.
     */
    private int feedbackType = 0;  //0 识别正确 1 识别错误
    private UniAlarmMessageInfo alarmMessageInfo;
    /**
     * One list object for the whole life of the view: buildDetectList and setDetects clear and
     * refill it in place, so a reference from getDetects keeps seeing the current entries.
     */
    private List<RecommendDetect> detects = new ArrayList<>();
    private AlarmDetectListener alarmDetectListener;

    public AlarmDetectReportLayout(Context context) {
        super(context);
        initViews(context);
    }

    public AlarmDetectReportLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AlarmDetectReportLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The two-argument inflate attaches the inflated layout to this LinearLayout, so the
        // findViewById calls below search this view's own children.
        LayoutInflater.from(context).inflate(R.layout.play_module_alarm_detect_report, this);
        rightButton = (TextView) findViewById(R.id.tv_report_right);
        wrongButton = (TextView) findViewById(R.id.tv_report_wrong);
        tipsView = (TextView) findViewById(R.id.tips);
        rightButton.setOnClickListener(this);
        wrongButton.setOnClickListener(this);
    }

    public void bindAlarm(UniAlarmMessageInfo message, boolean display) {
        alarmMessageInfo = message;
        // A false display gives GONE rather than INVISIBLE, so the hidden bar also takes no space
        // in its parent.
        super.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    public void bindAlarmWithTips(UniAlarmMessageInfo message, String tipsString, boolean display) {
        alarmMessageInfo = message;
        // A null or empty tip leaves the text already on the tips view unchanged, so passing ""
        // keeps the layout's default or an earlier tip.
        if (!(tipsString == null || tipsString.isEmpty())) tipsView.setText(tipsString);
        super.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    public interface AlarmDetectListener {
        void onReportWrong();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_report_right) {
            //反馈识别正确
            detects.clear();
            feedbackType = 0;
            buildDetectList();
            submitFeedback();
        } else if (id == R.id.tv_report_wrong) {
            //反馈识别错误
            if (alarmDetectListener != null) {
                // The listener runs before feedbackType becomes 1, so it still sees the previous
                // value if it reads it, and no request is made on this path.
                alarmDetectListener.onReportWrong();
            }
            feedbackType = 1;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Maps each smart-detect name to a RecommendDetect with submit "0": persons gives type "1",
     * vehicles "3" and pets "4", and any other name is skipped. For example [persons, pets] yields
     * two entries, with types "1" and "4".
     */
    public void buildDetectList() {
        detects.clear();
        List<String> list = alarmMessageInfo.getSmartDetectList();
        LogUtils.d("225650", "list 列表长度为" + list);
        // A null list leaves detects empty, because it was cleared above.
        if (list == null) return;
        for (String smartDetect : list) {
            if (smartDetect.equals(UniAlarmMessageInfo.SmartDetect.persons.name())) {
                RecommendDetect detect = new RecommendDetect();
                detect.submit = "0";
                detect.type = "1";
                detects.add(detect);
            } else if (smartDetect.equals(UniAlarmMessageInfo.SmartDetect.vehicles.name())) {
                RecommendDetect detect = new RecommendDetect();
                detect.submit = "0";
                detect.type = "3";
                detects.add(detect);
            } else if (smartDetect.equals(UniAlarmMessageInfo.SmartDetect.pets.name())) {
                RecommendDetect detect = new RecommendDetect();
                detect.submit = "0";
                detect.type = "4";
                detects.add(detect);
            }
        }
    }

    public List<RecommendDetect> getDetects() {
        return detects;
    }

    public void setDetects(List<RecommendDetect> detectList) {
        // The caller's elements are copied into the shared list, so later changes to detectList
        // itself do not affect what is submitted; detectList must not be null.
        detects.clear();
        detects.addAll(detectList);
    }

    public void submitFeedback() {
        // The message, the current detects and two fixed arguments are passed; the result comes
        // back through handleBusiness.
        UnifiedApi.getAlarmProvider().submitAlarmFeedback(alarmMessageInfo, "-1", "", detects,
                new MessageCallback() {
                    @Override
                    public void handleBusiness(Message msg) {
                        // what == 1 is treated as success: both buttons are re-enabled and the bar
                        // is hidden through the overridden setVisibility.
                        if(msg.what == 1){
                            rightButton.setEnabled(true);
                            wrongButton.setEnabled(true);
                            setVisibility(GONE);
                            if (feedbackType == 0) {
                                Toast.makeText(getContext(),getContext().getString(R.string.thank_feedback_we_will_do_better_right),Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getContext(),getContext().getString(R.string.thank_feedback_we_will_do_better_error),Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            // Any other what shows the message that ErrorCodeUtils gives for the
                            // code in arg1; the bar stays visible so the user can try again.
                            Toast.makeText(getContext(), ErrorCodeUtils.getErrorMessage(msg.arg1,getContext()),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public AlarmDetectListener getAlarmDetectInterface() {
        return alarmDetectListener;
    }

    public void setAlarmDetectInterface(AlarmDetectListener alarmDetectListener) {
        this.alarmDetectListener = alarmDetectListener;
    }
}
