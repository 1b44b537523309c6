/*
 * Tests the image code dialog against a local CloudServer whose state keeps the issued codes in
 * the imageCodes list. Showing the dialog fetches a picture; a wrong answer is expected to replace
 * the single issued code with a new one and clear the input. The right answer is expected to close
 * the dialog and leave no code in the list.
 */
package com.mm.android.devicemodule.devicemanager.views;

import static com.mm.android.devicemodule.devicemanager.p_deviceinfo.DeviceInfoPagesTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.lorreno.lcsdk.rest.RestApi;
import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.utils.ClickUtils;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class ImageValidCodeDialogTest {
    private CloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        ClickUtils.release(null);
        cloud = CloudServer.start();
        RestApi.getInstance().init(cloud.address(), 0, "demo", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    private String lastCode() throws Exception {
        JSONArray codes = cloud.state.list("imageCodes");
        // The newest code is the last entry in the list; an empty list makes this throw.
        return codes.getJSONObject(codes.length() - 1).getString("code");
    }

    private static Object picture(LCImageValidCodeDialog dialog) {
        // Returns null while the dialog is not shown yet, so the wait below can poll before the
        // dialog exists.
        return dialog.getDialog() == null ? null : ((ImageView) dialog.getDialog().findViewById(R.id.iv_valid_image)).getDrawable();
    }

    @Test
    public void aWrongCodeBringsANewPictureAndTheRightOneCloses() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LCImageValidCodeDialog dialog = new LCImageValidCodeDialog();
        dialog.setBizKey("login");
        dialog.show(host.getSupportFragmentManager(), "code");
        waitFor(() -> picture(dialog) != null);
        String first = lastCode();
        EditText input = dialog.getDialog().findViewById(R.id.et_user_input);
        // Confirm stays disabled while the input is empty.
        assertFalse(dialog.getDialog().findViewById(R.id.tv_confirm).isEnabled());

        // Picks an answer that differs from the issued code: BBBB when the code is AAAA, and AAAA
        // otherwise.
        input.setText(first.equals("AAAA") ? "BBBB" : "AAAA");
        assertTrue(dialog.getDialog().findViewById(R.id.tv_confirm).isEnabled());
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        // Waits until the server holds exactly one code, different from the first, and the
        // progress bar is gone, meaning the new picture has loaded.
        waitFor(() -> cloud.state.list("imageCodes").length() == 1 && !first.equals(lastCode())
                && dialog.getDialog().findViewById(R.id.image_code_progressbar).getVisibility() == View.GONE);
        // The wrong answer cleared the input.
        assertEquals("", input.getText().toString());

        ClickUtils.release(null);
        input.setText(lastCode());
        dialog.getDialog().findViewById(R.id.tv_confirm).performClick();
        waitFor(() -> !dialog.isAdded());
        // The right answer used up the code, so the list is empty.
        assertEquals(0, cloud.state.list("imageCodes").length());
    }
}
