/*
 * Inflates the title layout into itself and passes taps on its four parts to one
 * OnTitleClickListener as fixed codes: 0 left, 1 first right, 2 second right, 4 centre title. The
 * left part is hidden with INVISIBLE, so its space stays, and the right parts with GONE, so their
 * space is freed. The progress bar is handed out through getProgressBar, and this class never
 * updates it itself.
 */
package com.mm.android.mobilecommon.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;

/**
 * Title bar of a web page: back (0), the page title (4), share/more (1) and close (2), with the
 * page's load progress under it.
 */
public class WebTitleView extends LinearLayout implements View.OnClickListener {

    public interface OnTitleClickListener {
        void onTitleClick(int resId);
    }

    private final View left;
    private final TextView center;
    private final View right1;
    private final View right2;
    private final ProgressBar progressBar;
    /**
     * Null until setTitleListener is called; onClick drops any tap that comes before then.
     */
    private OnTitleClickListener listener;

    public WebTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // attachToRoot true makes the layout's views children of this view, and the findViewById
        // calls below rely on that.
        LayoutInflater.from(context).inflate(R.layout.mobile_common_web_title, this, true);
        left = findViewById(R.id.web_title_left);
        center = (TextView) findViewById(R.id.web_title_center);
        right1 = findViewById(R.id.web_title_right1);
        right2 = findViewById(R.id.web_title_right2);
        progressBar = (ProgressBar) findViewById(R.id.web_title_progress);
        left.setOnClickListener(this);
        center.setOnClickListener(this);
        right1.setOnClickListener(this);
        right2.setOnClickListener(this);
    }

    public void setTitleListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setTitleCenter(String title) {
        center.setText(title);
    }

    public void setTitleLeftVisiable(boolean visible) {
        left.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setTitleRight1LlVisiable(boolean visible) {
        right1.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTitleRight2LlVisiable(boolean visible) {
        right2.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // The stored views are compared by identity. The codes are not view ids, so a listener has
        // to match on 0, 1, 2 and 4; 3 is never sent.
        if (v == left) {
            listener.onTitleClick(0);
        } else if (v == right1) {
            listener.onTitleClick(1);
        } else if (v == right2) {
            listener.onTitleClick(2);
        } else if (v == center) {
            listener.onTitleClick(4);
        }
    }
}
