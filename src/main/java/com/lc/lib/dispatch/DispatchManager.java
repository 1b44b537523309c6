package com.lc.lib.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Settings of the action dispatcher: the prefix of action URLs, and the handler of other deep
 * links, which the system opens. The application sets it going at the start.
 */
public class DispatchManager {
    private static final DispatchManager INSTANCE = new DispatchManager();
    private final Config config = new Config("lcaction://");
    private Context context;

    public static DispatchManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Config getConfig() {
        return config;
    }

    public NativeHandler getNativeHandler() {
        return new NativeHandler() {
            @Override
            public void handle(String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        };
    }

    public interface NativeHandler {
        void handle(String url);
    }

    public static class Config {
        private final String urlPrefix;

        Config(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        public String getUrlPrefix() {
            return urlPrefix;
        }
    }
}
