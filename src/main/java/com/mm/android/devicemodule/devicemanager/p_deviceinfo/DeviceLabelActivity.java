/*
 * Shows a device label: a code image, device type, serial number, an optional SC code and an
 * optional IMEI, and saves that label area as a JPEG image. createPresenter creates a
 * DeviceLabelPresenter and initData hands it the launching intent. initViews reads every value
 * from the presenter once, so the intent data must already be dispatched when it runs. Tapping
 * save draws contentLayout into a bitmap, writes it under DCIM/Camera, shows a result toast and
 * broadcasts a media-scan request for the file.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.presenter.DeviceLabelPresenter;
import com.mm.android.devicemodule.devicemanager.base.BaseManagerActivity;
import com.mm.android.devicemodule.devicemanager.contract.DeviceLabelContract;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 设备标签
 */
public class DeviceLabelActivity<T extends DeviceLabelContract.Presenter> extends BaseManagerActivity<T> implements View.OnClickListener, DeviceLabelContract.View {

    TextView title;
    TextView saveText;
    ImageView titleBack;
    ImageView codeImage;
    TextView typeText;
    TextView scCodeText;
    TextView snCodeText;
    TextView imeiText;
    /**
     * Each constraint-layout Group shows or hides its member views together: codeGroup for the SC
     * code and imeiGroup for the IMEI.
     */
    Group imeiGroup;
    Group codeGroup;
    ImageView backgroundImage;
    LinearLayout saveLayout;
    LinearLayout contentLayout;

    @Override
    protected View getAnchorView() {
        // Binds the title and the back button. onClick handles the back click by view id.
        title = (TextView) findViewById(R.id.title);
        titleBack = (ImageView) findViewById(R.id.title_back);
        titleBack.setOnClickListener(this);
        return title;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_device_label);
    }

    @Override
    protected void initViews() {
        super.initViews();
        codeImage = (ImageView) findViewById(R.id.device_code_item);
        typeText = (TextView) findViewById(R.id.device_type);
        scCodeText = (TextView) findViewById(R.id.sc_code);
        snCodeText = (TextView) findViewById(R.id.sn_code);
        imeiText = (TextView) findViewById(R.id.imei_code);
        codeGroup = (Group) findViewById(R.id.device_code_layout);
        saveText = (TextView) findViewById(R.id.tv_save_pic);
        imeiGroup = (Group) findViewById(R.id.imei_layout);
        backgroundImage = (ImageView) findViewById(R.id.imageView);
        codeImage.setImageBitmap(((DeviceLabelContract.Presenter) presenter).getDeviceCodeBitmap());
        typeText.setText(((DeviceLabelContract.Presenter) presenter).getDeviceType());
        snCodeText.setText(((DeviceLabelContract.Presenter) presenter).getDeviceSn());
        // App type 1 picks the generic save text and, further down, the white button background.
        // Every other app type uses the label-specific text and background.
        saveText.setText(UnifiedApi.getAppProvider().getAppType()==1?R.string.common_save:R.string.device_manager_device_label_save);
        // A non-empty SC code is shown as is. An empty one shows the placeholder string only when
        // needShowScCode or hasScCodeAbility is true and showEmptyScCode is also true; otherwise
        // the group is hidden. For example, an empty code with hasScCodeAbility true but
        // showEmptyScCode false hides the group.
        if (TextUtils.isEmpty(((DeviceLabelContract.Presenter) presenter).getScCode())) {
            if (((DeviceLabelContract.Presenter) presenter).needShowScCode() || ((DeviceLabelContract.Presenter) presenter).hasScCodeAbility()) {
                if (((DeviceLabelContract.Presenter) presenter).showEmptyScCode()) {
                    codeGroup.setVisibility(View.VISIBLE);
                    scCodeText.setText(R.string.play_module_dev_weather_null);
                } else {
                    codeGroup.setVisibility(View.GONE);
                }
            } else {
                codeGroup.setVisibility(View.GONE);
            }
        } else {
            codeGroup.setVisibility(View.VISIBLE);
            scCodeText.setText(((DeviceLabelContract.Presenter) presenter).getScCode());
        }
        String imei = ((DeviceLabelContract.Presenter) presenter).getImei();
        // A null or empty IMEI hides the whole IMEI group.
        if (TextUtils.isEmpty(imei)) {
            imeiGroup.setVisibility(View.GONE);
        } else {
            imeiGroup.setVisibility(View.VISIBLE);
            imeiText.setText(imei);
        }
        saveLayout = (LinearLayout) findViewById(R.id.ll_save_pic);
        saveLayout.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.layout);
        saveLayout.setBackgroundResource(UnifiedApi.getAppProvider().getAppType()==1?R.drawable.common_white_background_btn:R.drawable.shape_device_label_down_bg);
        // Depends on codeGroup's final visibility, so it must stay after the SC code decision.
        // Background 1 is used when the code is visible and background 2 otherwise.
        backgroundImage.setImageResource(codeGroup.getVisibility() == View.VISIBLE ? R.drawable.devicelabel_bg_1 : R.drawable.devicelabel_bg_2);
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Set after super.createPresenter, so this presenter replaces anything the base class
        // assigned.
        presenter = (T) new DeviceLabelPresenter(this);
    }

    /**
     * Passes the launching intent to the presenter, which then serves the values initViews reads.
     */
    @Override
    protected void initData() {
        ((DeviceLabelContract.Presenter) presenter).dispatchIntentData(getIntent());
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id. Click tracking below runs for every click, whether or not an id
        // matched.
        if (id == R.id.title_back) {
            finish();
        } else if (id == R.id.ll_save_pic) {
            // The snapshot reflects contentLayout as drawn at click time. The file name comes from
            // the presenter, and saveBitmapToAlbum adds the ".jpg" extension.
            saveBitmapToAlbum(this, captureView(contentLayout), ((DeviceLabelContract.Presenter) presenter).getLabelFileName());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public Bitmap captureView(View v) {
        // The drawing cache is enabled only long enough to build a bitmap from it, then turned off
        // again.
        v.setDrawingCacheEnabled(true);
        Bitmap contentBitmap = Bitmap.createBitmap(v.getDrawingCache());
        v.setDrawingCacheEnabled(false);
        return contentBitmap;
    }

    public void saveBitmapToAlbum(Activity activity, Bitmap bitmap, String fileName) {
        String savePath;
        // Saves to DCIM/Camera on external storage as fileName + ".jpg", creating that directory
        // when it does not exist yet.
        savePath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        File file = null;
        String newpath = null;
        FileOutputStream fos = null;
        try {
            file = new File(savePath, fileName + ".jpg");
            file.getParentFile().mkdirs();
            newpath = file.toString();
            fos = new FileOutputStream(newpath);
            // Written as JPEG at quality 90 out of 100. Any exception while opening or writing
            // shows the failure toast instead of the success one.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            showToastInfo(R.string.device_manager_pic_save_success);
        } catch (Exception e) {
            e.printStackTrace();
            showToastInfo(R.string.device_manager_pic_save_fail);
        } finally {
            // The stream is closed in finally whether or not writing succeeded. A failed close is
            // only logged.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Asks the media scanner to index the file's URI so the saved image can appear in the
        // device's photo library.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        activity.sendBroadcast(intent);
    }
}
