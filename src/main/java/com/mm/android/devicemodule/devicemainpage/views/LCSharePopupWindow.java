/*
 * A focusable pop-up at the bottom of the window, holding a title and a link from the constructor
 * or the setters. The share button sends both as plain text through a chooser and then closes the
 * pop-up. The end time line depends on call order: setEndTime has to come before setShareType,
 * because setShareType formats the stored value into the text once, when it is called.
 */
package com.mm.android.devicemodule.devicemainpage.views;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.utils.DateUtils;

/**
 * Shows a live share's title and link, and its end time with the FULL_TITLE type; the share
 * button hands the link to the system's share sheet.
 */
public class LCSharePopupWindow extends PopupWindow {
    public enum SHARE_WEIXIN_TYPE {FULL_TITLE, SUB_TITLE}

    private final Activity activity;
    private final TextView titleView;
    private final TextView contentView;
    private final TextView endTimeView;
    /**
     * This is read only when setShareType runs; changing it afterwards leaves the shown text as it
     * was.
     */
    private long endTime;

    public LCSharePopupWindow(final Activity activity, int style, String title, String content) {
        // The final true makes the window focusable, so it takes key input such as back.
        super(LayoutInflater.from(activity).inflate(R.layout.device_live_share_popup, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        titleView = view.findViewById(R.id.share_title);
        contentView = view.findViewById(R.id.share_content);
        endTimeView = view.findViewById(R.id.share_end_time);
        setTitle(title);
        setContent(content);
        view.findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The views are read at tap time, so setTitle or setContent called after
                // construction change what is shared. The subject is the title and the text is the
                // link.
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, titleView.getText().toString())
                        .putExtra(Intent.EXTRA_TEXT, contentView.getText().toString());
                // The chooser is titled with the share title; the pop-up is dismissed only after
                // the launch.
                activity.startActivity(Intent.createChooser(send, titleView.getText()));
                dismiss();
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /** End time in milliseconds since 1970. */
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setShareType(SHARE_WEIXIN_TYPE type) {
        // SUB_TITLE hides the end time line; FULL_TITLE shows it.
        endTimeView.setVisibility(type == SHARE_WEIXIN_TYPE.FULL_TITLE ? View.VISIBLE : View.GONE);
        // The text is set even when the line is hidden, so set the end time first; with none set,
        // 0 is formatted.
        endTimeView.setText(activity.getString(R.string.device_live_share_end_time, DateUtils.formatTime(endTime)));
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
