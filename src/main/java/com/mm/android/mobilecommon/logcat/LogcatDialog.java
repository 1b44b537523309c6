/*
 * A dialog whose only content is a scrollable, selectable text view. Each show() first fills it
 * with the latest 500 lines of the log dump, so reopening the dialog shows fresh lines.
 */
package com.mm.android.mobilecommon.logcat;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the app's latest log lines (hidden tool of the web pages).
 */
public class LogcatDialog extends Dialog {
    private final TextView logView;

    public LogcatDialog(Context context, int themeResId) {
        super(context, themeResId);
        logView = new TextView(context);
        logView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(logView);
        setContentView(scrollView);
    }

    @Override
    public void show() {
        // Reads before showing, on the calling thread, which waits until logcat exits.
        logView.setText(readLog());
        super.show();
    }

    private static String readLog() {
        StringBuilder text = new StringBuilder();
        try {
            // -d dumps the buffer and exits instead of following it, and -t 500 keeps the last 500
            // lines; without -d the read loop below would never end.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "500"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    text.append(line).append('\n');
                }
            }
        } catch (IOException e) {
            text.append(e.getMessage());
        }
        return text.toString();
    }
}
