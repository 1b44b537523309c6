/*
 * Tests the device label page and the raw device details page. The label test decodes the shown QR
 * image with ZXing and parses the text with DeviceCodeParser. This checks that the image itself
 * encodes the same serial and safety code the page prints as text. The test then saves the label
 * into the DCIM Camera folder and checks the file and the toast. The details test checks the text
 * dump of the device, and that typing a field name into the search box scrolls the text.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.CAMERA;
import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.loadDevices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.p_setting.DeviceInfoDetailActivity;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeInfo;
import com.mm.android.mobilecommon.qrcode.parser.DeviceCodeParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceLabelAndDetailsTest {
    private CloudServer cloud;

    @Before
    public void loadTheDevices() throws Exception {
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
        loadDevices();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void theLabelsCodeReadsAsTheDeviceAndTheLabelIsSaved() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceLabelActivity.class).putExtra("device_id", CAMERA);
        DeviceLabelActivity<?> label = Robolectric.buildActivity(DeviceLabelActivity.class, intent).setup().get();
        // The serial and safety code shown as text come from the stub's record for the camera.
        assertEquals(CAMERA, ((TextView) label.findViewById(R.id.sn_code)).getText().toString());
        assertEquals("L2A3B4C5", ((TextView) label.findViewById(R.id.sc_code)).getText().toString());

        // The ImageView's drawable is cast to BitmapDrawable, and its pixels are copied row by row
        // into an int array for ZXing.
        Bitmap code = ((BitmapDrawable) ((ImageView) label.findViewById(R.id.device_code_item)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        // The PURE_BARCODE hint tells the reader the image holds only the code, so it skips
        // locating a code inside a larger picture.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text must parse back to the same serial and safety code shown as text.
        DeviceCodeInfo info = DeviceCodeParser.parse(0, text);
        assertEquals(CAMERA, info.getSerialNumber());
        assertEquals("L2A3B4C5", info.getSafetyCode());

        // The album folder is made first, since the save writes into it; mkdirs returns false when
        // the folder already exists, hence the isDirectory fallback.
        File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        assertTrue(album.mkdirs() || album.isDirectory());
        label.findViewById(R.id.ll_save_pic).performClick();
        // The saved file is named label_ plus the serial plus .jpg and must not be empty.
        assertTrue(new File(album, "label_" + CAMERA + ".jpg").length() > 0);
        assertEquals("Saved to the album", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theDetailsTextShowsTheDeviceAndScrollsToWhatIsSearched() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoDetailActivity.class).putExtra("device_id", CAMERA);
        // visible() attaches the window so the TextView is laid out and can scroll.
        DeviceInfoDetailActivity details = Robolectric.buildActivity(DeviceInfoDetailActivity.class, intent).setup().visible().get();
        TextView text = details.findViewById(R.id.device_info_detail);
        // The dump lists fields as key: value lines, with deviceId directly followed by name.
        assertTrue(text.getText().toString().contains("deviceId: " + CAMERA + "\nname: Front Door"));

        ((EditText) details.findViewById(R.id.device_list_search_view)).setText("networkAccessType");
        // Searching for a field lower in the dump moves the text, so the scroll offset leaves
        // zero.
        assertTrue(text.getScrollY() > 0);
    }
}
