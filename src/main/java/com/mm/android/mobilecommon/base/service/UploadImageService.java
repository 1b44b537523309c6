/*
 * Decodes the image file named in each incoming intent, scales it with BitmapUtils, compresses it
 * to JPEG and sends the bytes through the shared HTTP client to the URL given in the intent. The
 * response body is then broadcast locally under IMG_UPLOAD_ACTION with the DATA_RESPONSE extra.
 * IntentService runs onHandleIntent on its worker thread, one intent at a time. onCreate must run
 * first, because it sets the LocalBroadcastManager that sendResponse uses.
 */
package com.mm.android.mobilecommon.base.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mm.android.mobilecommon.okhttp.client.HttpClientProvider;
import com.mm.android.mobilecommon.utils.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * For image upload
 */

public class UploadImageService extends IntentService {

    public static final String IMG_UPLOAD_ACTION = "IMG_UPLOAD_ACTION";
    public static final String DATA_RESPONSE = "DATA_RESPONSE";
    /**
     * Keys for the extras read from the starting intent; they are private, so a starting intent
     * must use these same string values.
     */
    private static final String UPLOAD_URL = "UPLOAD_URL";
    private static final String IMAGE_PATH = "IMAGE_PATH";
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public UploadImageService(String name) {
        super(name);
    }

    public UploadImageService() {
        super("ImageUploadService");
    }

    private Bitmap scaleBitmap(Bitmap bitmap) {
        return BitmapUtils.scaleBitmap(bitmap);
    }

    private void sendResponse(String response) {
        Intent intent = new Intent(IMG_UPLOAD_ACTION);
        intent.putExtra(DATA_RESPONSE, response);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * 从字节流中读取并获取输出流
     */
    private static byte[] readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

    private byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting, so the byte size shrinks only through the
        // earlier scaling.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        try {
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bos.toByteArray();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String uploadUrl = intent.getStringExtra(UPLOAD_URL);
        Bitmap bmp = BitmapFactory.decodeFile(intent.getStringExtra(IMAGE_PATH));
        Bitmap scaledBitmap = scaleBitmap(bmp);
        byte[] fileBytes = toJpegBytes(scaledBitmap);
        Call call = HttpClientProvider.getInstance().newCall(HttpClientProvider.buildRequest(uploadUrl,  fileBytes));

        Response response = null;
        String resultString = "";
        try {
           response = call.execute();
            // The body bytes become text through the platform default charset.
            resultString = new String(readStream(response.body().byteStream()));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (response != null) {
                // Closing the response releases the underlying connection once the body has been
                // read or the read has failed.
                response.close();
            }
            // Running in finally means that once a request has been built, a broadcast follows
            // even on an IOException, carrying the empty string in that case.
            sendResponse(resultString);
        }
    }
}
