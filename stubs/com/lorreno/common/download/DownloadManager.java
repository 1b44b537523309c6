package com.lorreno.common.download;

import com.lorreno.common.play.StreamSource;
import com.lorreno.lcsdk.LCSDK_DownloadListener;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native download engine (libCommonSDK): fetches a recording from its address
 * (the cloud stand-in's), checks the stream password and writes it, as a clear stream file, to
 * the path asked, reporting onDownloadState "0" (began), onDownloadReceiveData as it writes, and
 * "1" (done), "2" (stopped), "-1" (unreachable or not written) or "7" (wrong password).
 */
public class DownloadManager {
    private static volatile LCSDK_DownloadListener listener;
    private static final Map<Integer, Thread> downloads = new ConcurrentHashMap<>();

    public static boolean setListener(LCSDK_DownloadListener downloadListener) {
        listener = downloadListener;
        return true;
    }

    public static void destroyListener() {
        listener = null;
    }

    /** A cloud (HLS) recording. */
    public static boolean startDownload(int index, String filePath, String url, String host, int hlsType, int encryptMode,
                                        String psk, int speed, int timeout, String extra, String token, String deviceSn,
                                        String userName, String password) {
        return start(index, filePath, url, psk, 2);
    }

    /** A device recording over RTSP. */
    public static boolean startDownloadLocal(int index, String filePath, String url, String userName, String password,
                                             String deviceSn, int encryptMode, String psk, int offset, int speed, boolean tls,
                                             float scale) {
        return start(index, filePath, url, psk, 1);
    }

    /** A device recording over DHHTTP. */
    public static boolean startDownloadHttp(int index, String filePath, String url, String userName, String password,
                                            String deviceSn, int encryptMode, String psk, int offset, int speed, boolean tls,
                                            float scale) {
        return start(index, filePath, url, psk, 6);
    }

    public static boolean stopDownload(int index) {
        Thread download = downloads.remove(index);
        if (download == null) {
            return false;
        }
        download.interrupt();
        report(index, "2", 0);
        return true;
    }

    private static boolean start(final int index, final String filePath, final String url, final String psk, final int type) {
        if (filePath == null || url == null || downloads.containsKey(index)) {
            return false;
        }
        Thread download = new Thread(() -> {
            try {
                StreamSource source = StreamSource.open(url);
                if (!source.opensWith(psk)) {
                    report(index, "7", type);
                    return;
                }
                report(index, "0", type);
                byte[] bytes = source.clearBytes();
                try (OutputStream out = new FileOutputStream(filePath)) {
                    for (int at = 0; at < bytes.length; at += 4096) {
                        if (Thread.currentThread().isInterrupted()) {
                            return;
                        }
                        int length = Math.min(4096, bytes.length - at);
                        out.write(bytes, at, length);
                        LCSDK_DownloadListener l = listener;
                        if (l != null) {
                            l.onDownloadReceiveData(index, length);
                        }
                    }
                }
                report(index, "1", type);
            } catch (IOException e) {
                report(index, "-1", type);
            } finally {
                downloads.remove(index);
            }
        });
        downloads.put(index, download);
        download.start();
        return true;
    }

    private static void report(int index, String code, int type) {
        LCSDK_DownloadListener l = listener;
        if (l != null) {
            l.onDownloadState(index, code, type);
        }
    }
}
