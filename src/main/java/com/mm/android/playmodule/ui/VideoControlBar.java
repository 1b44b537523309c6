/*
 * Shows a row of camera control buttons and addresses each one by a string tag instead of by view
 * reference. getControl maps a tag to a button, the sound alarm frame or the alarm count text, and
 * getDivider maps some tags to the divider shown beside them. Every public setter resolves its tag
 * through getControl and silently ignores tags it does not know. Clicks on the six buttons are
 * turned back into the same tag strings and handed to one ControlClickListener.
 * resetControlVisibility puts the row into its default arrangement.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

public class VideoControlBar extends RelativeLayout implements View.OnClickListener {
    private View ptzDivider;
    private View picDivider;
    private View talkDivider;
    private View recordDivider;
    private View lightWhiteDivider;
    private View soundAlarmDivider;
    private ImageView ptzButton;
    private ImageView picButton;
    private ImageView talkButton;
    private ImageView recordButton;
    private ImageView lightWhiteButton;

    private ImageView soundAlarmButton;
    private ControlClickListener controlListener;

    private TextView soundAlarmCountText;

    public VideoControlBar(Context context) {
        this(context, null);

    }

    public VideoControlBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoControlBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(com.mm.android.playmodule.R.layout.play_module_video_control_bar, this);
        initViews();
        initListeners();
    }


    /**
     * Container around the sound alarm button. Its tag, not the button's, carries the sound alarm
     * divider.
     */
    private FrameLayout soundAlarmFrame;

    private void initViews() {
        ptzButton = findViewById(com.mm.android.playmodule.R.id.iv_pt);
        picButton = findViewById(com.mm.android.playmodule.R.id.iv_pic);
        talkButton = findViewById(com.mm.android.playmodule.R.id.iv_talk);
        recordButton = findViewById(com.mm.android.playmodule.R.id.iv_record);
        lightWhiteButton = findViewById(com.mm.android.playmodule.R.id.iv_light_white);
        soundAlarmButton = findViewById(com.mm.android.playmodule.R.id.iv_sound_alarm);
        soundAlarmFrame = findViewById(com.mm.android.playmodule.R.id.fl_sound_alarm);
        soundAlarmCountText = findViewById(com.mm.android.playmodule.R.id.iv_sound_alarm_count_text);
        ptzDivider = findViewById(com.mm.android.playmodule.R.id.v_pt_divider);
        picDivider = findViewById(com.mm.android.playmodule.R.id.v_pic_divider);
        talkDivider = findViewById(com.mm.android.playmodule.R.id.v_talk_divider);
        recordDivider = findViewById(com.mm.android.playmodule.R.id.v_record_divider);
        lightWhiteDivider = findViewById(com.mm.android.playmodule.R.id.v_light_white_divider);
        soundAlarmDivider = findViewById(com.mm.android.playmodule.R.id.v_sound_alarm_divider);
    }

    private void initListeners() {
        ptzButton.setOnClickListener(this);
        picButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        lightWhiteButton.setOnClickListener(this);
        soundAlarmButton.setOnClickListener(this);
    }

    /**
     * Default arrangement: picture and record are shown, and the rest are hidden together with
     * their dividers. The sound alarm entry uses the frame tag, so the frame and its divider are
     * hidden as one unit.
     */
    public void resetControlVisibility() {
        setControlVisibility(VISIBLE, "control_btn_pic");
        setControlVisibility(VISIBLE, "control_btn_record");
        setControlVisibility(GONE, "control_btn_ptz");
        setControlVisibility(GONE, "control_btn_talk");

        setControlVisibility(GONE, "control_btn_sound_alarm_fl");

        setControlVisibility(GONE, "control_btn_light_white");
    }

    public void setControlAlpha(float alpha, String tag) {
        View control = getControl(tag);
        if (control != null) {
            control.setAlpha(alpha);
        }
    }

    /**
     * The divider follows the control only for tags that getDivider knows. control_btn_sound_alarm
     * and control_btn_down_siren have no divider, so changing visibility through those tags leaves
     * any neighbouring divider as it was.
     */
    public void setControlVisibility(int visibility, String tag) {
        View control = getControl(tag);
        if (control != null) {
            control.setVisibility(visibility);
            View divider = getDivider(tag);
            if (divider != null) {
                divider.setVisibility(visibility);
            }
        }
    }

    public void setControlText(String text, String tag) {
        View control = getControl(tag);
        // Of the views getControl can return, only the count text is a TextView. So only
        // control_btn_down_siren changes any text; the image button and frame tags are ignored.
        if (control != null && control instanceof TextView) {
            TextView textView = (TextView) control;
            textView.setText(text);
        }
    }


    public void setControlEnabled(boolean enabled, String tag) {
        View control = getControl(tag);
        if (control != null) {
            control.setEnabled(enabled);
        }
    }

    public boolean isControlSelected(String tag) {
        View control = getControl(tag);
        if (control != null) {
            return control.isSelected();
        }
        // Unknown tags read as not selected.
        return false;
    }

    /**
     * Maps a tag to its view with TextUtils.equals, which also accepts null. Any unmatched tag,
     * including null, returns null, which makes every tag-based setter do nothing.
     */
    public View getControl(String tag) {
        View control = null;
        if (TextUtils.equals("control_btn_ptz", tag)) {
            control = ptzButton;
        } else if (TextUtils.equals("control_btn_pic", tag)) {
            control = picButton;
        } else if (TextUtils.equals("control_btn_talk", tag)) {
            control = talkButton;
        } else if (TextUtils.equals("control_btn_record", tag)) {
            control = recordButton;
        } else if (TextUtils.equals("control_btn_light_white", tag)) {
            control = lightWhiteButton;
        } else if (TextUtils.equals("control_btn_sound_alarm", tag)) {
            control = soundAlarmButton;
        }  else if (TextUtils.equals("control_btn_sound_alarm_fl", tag)) {
            control = soundAlarmFrame;
        } else if (TextUtils.equals("control_btn_down_siren", tag)){
            control = soundAlarmCountText;
        }
        return control;
    }

    /**
     * Covers six tags, against eight in getControl: the plain sound alarm button and the count
     * text have no divider entry.
     */
    private View getDivider(String tag) {
        View divider = null;
        if (TextUtils.equals("control_btn_ptz", tag)) {
            divider = ptzDivider;
        } else if (TextUtils.equals("control_btn_pic", tag)) {
            divider = picDivider;
        } else if (TextUtils.equals("control_btn_talk", tag)) {
            divider = talkDivider;
        } else if (TextUtils.equals("control_btn_record", tag)) {
            divider = recordDivider;
        } else if (TextUtils.equals("control_btn_light_white", tag)) {
            divider = lightWhiteDivider;
        } else if (TextUtils.equals("control_btn_sound_alarm_fl", tag)) {
            divider = soundAlarmDivider;
        }
        return divider;
    }

    public void setControlSelected(boolean selected, String tag) {
        View control = getControl(tag);
        if (control != null) {
            control.setSelected(selected);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is ignored. Each button reports the tag getControl
        // accepts for it; the sound alarm button reports its own tag, not the frame tag.
        if (controlListener != null) {
            int i = v.getId();
            if (i == com.mm.android.playmodule.R.id.iv_pt) {

                controlListener.onControlClick(v, "control_btn_ptz");

            } else if (i == com.mm.android.playmodule.R.id.iv_pic) {

                controlListener.onControlClick(v, "control_btn_pic");

            } else if (i == com.mm.android.playmodule.R.id.iv_talk) {

                controlListener.onControlClick(v, "control_btn_talk");
            } else if (i == com.mm.android.playmodule.R.id.iv_record) {

                controlListener.onControlClick(v, "control_btn_record");

            } else if (i == com.mm.android.playmodule.R.id.iv_light_white) {

                controlListener.onControlClick(v, "control_btn_light_white");

            } else if (i == com.mm.android.playmodule.R.id.iv_sound_alarm) {

                controlListener.onControlClick(v, "control_btn_sound_alarm");

            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null turns click reporting off, because onClick
     * checks for a listener first.
     */
    public void setListener(ControlClickListener listener) {
        this.controlListener = listener;
    }

    public interface ControlClickListener {
        void onControlClick(View v, String tag);
    }
}
