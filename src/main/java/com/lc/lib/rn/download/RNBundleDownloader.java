/*
 * Stores a module's bundle in the app's files directory at rn/<moduleKey>/<version>/index.bundle.
 * In the downLoad scene it then opens ImouReactActivity on that file, with the module's name, key
 * and start JSON. startDownload does this work on a new thread and moves to the UI thread only to
 * start the activity. download streams the HTTP body into a ".part" file and renames it into
 * place. Download errors are reported, and the module is not opened.
 */
package com.lc.lib.rn.download;

import android.app.Activity;
import android.content.Intent;

import com.lc.lib.rn.dispatch.protocol.param.StartModuleParams;
import com.lc.lib.rn.react.RNBundleInfo;
import com.lc.lib.rn.react.support.ErrorReporter;
import com.mm.android.react.ImouReactActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a module's bundle into the app's files (once per version) and, for the downLoad
 * scene, opens the module in the React Native host.
 */
public class RNBundleDownloader {

    public static void startDownload(final Activity activity, final RNConstants.DownLoadBundleScene scene,
                                     final StartModuleParams params, final RNBundleInfo bundle) {
        // The version is part of the path, so each new version gets its own folder and is fetched
        // once, while a repeat of the same version reuses its file.
        final File file = new File(activity.getFilesDir(),
                "rn/" + bundle.getModuleKey() + "/" + bundle.getVersion() + "/index.bundle");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An existing file is used as it is; since download renames only a fully
                    // copied .part file, a file at this path was written to the end.
                    if (!file.isFile()) {
                        download(bundle.getUrl(), file);
                    }
                } catch (IOException e) {
                    ErrorReporter.getInstance().report(17, e);
                    // After a failed download the thread ends here, so no activity is started.
                    return;
                }
                if (scene == RNConstants.DownLoadBundleScene.downLoad) {
                    // startActivity is posted to the UI thread because this code runs on the
                    // worker thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(activity, ImouReactActivity.class);
                            intent.putExtra("bundlePath", file.getPath());
                            intent.putExtra("moduleName", params.getModuleName());
                            intent.putExtra("moduleKey", params.getModuleKey());
                            intent.putExtra("extendParam", params.getExtendParam());
                            activity.startActivity(intent);
                        }
                    });
                }
            }
        }).start();
    }

    private static void download(String url, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 fails the download; for example, a 404 throws "bundle
            // download failed: HTTP 404".
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("bundle download failed: HTTP " + connection.getResponseCode());
            }
            // Writing to a side file keeps a partly written bundle from ever sitting at the final
            // path that startDownload checks.
            File part = new File(file.getPath() + ".part");
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and the loop stops on any count that
                // is not above 0.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false instead of throwing, so that failure is
            // turned into an IOException here.
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // The connection is closed on both success and failure, including the non-200 throw.
            connection.disconnect();
        }
    }
}
