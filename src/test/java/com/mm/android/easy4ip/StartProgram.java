package com.mm.android.easy4ip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mm.android.logic.params.ServiceAddressInfo;
import com.mm.android.logic.util.AppPrefs;
import com.mm.android.mobilecommon.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.cloud.CloudServer;

/**
 * Starts the program in its host: the cloud stand-in on a free loopback port, the "entryServer"
 * setting and the web pages' host (the stored service address) pointed at it, then the manifest's
 * launcher and each screen it opens in turn; saves a picture of the last one to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
    /** The cloud stand-in of the last start. */
    static CloudServer cloud;

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen of " + activity.getClass().getName() + " saved to " + out.getAbsolutePath()
                + "; cloud stand-in at " + cloud.address());
    }

    /** Starts the cloud stand-in, points the settings at it and follows the launcher's screens. */
    static Activity launch() throws Exception {
        cloud = CloudServer.start();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        ServiceAddressInfo web = new ServiceAddressInfo();
        web.setViewWeb_Addr(cloud.address());
        AppPrefs.saveServiceAddress(web);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        while (intent != null) {
            activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }
}
