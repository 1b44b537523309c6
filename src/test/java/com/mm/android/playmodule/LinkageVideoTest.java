/*
 * Tests the linked view of a hub accessory. The camera plays, saving links it to the accessory and
 * finishes with the link, and saving for an accessory the hub doesn't have is refused. Each test
 * adds a hub with one accessory "ap1" to the cloud and hosts LinkageVideoFragment with the
 * arguments from its own factory. It waits for playback, and then checks both the activity result
 * and the cloud's list of linked cameras, read through DeviceModel.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.devicemodule.devicemanager.model.DeviceModel;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.playmodule.previewsetting.p_linkagevideo.LinkageVideoFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The linked view of an accessory (built; nothing in the program opens it): the camera plays, and
 * saving links it to the accessory, which the cloud then lists among its linked cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkageVideoTest extends PlaybackTestSupport {

    private List<String> linkedCameras() throws Exception {
        // A one-element array, because the callback cannot assign a local variable.
        final Object[] names = {null};
        new DeviceModel().getLinkedCameras("HUB0001", "ap1", new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                // When what is 1, the message object is the list. Any other value stores "failed",
                // which makes the cast below throw and so fails the test.
                names[0] = msg.what == 1 ? msg.obj : "failed";
            }
        });
        waitFor(() -> names[0] != null);
        return (List<String>) names[0];
    }

    /** Opens the linked view of accessory apId of the hub, aiming CAMERA, once it plays. */
    private FragmentActivity openLinkedView(String apId) throws Exception {
        // The hub has only accessory ap1, so a link for any other id has no accessory to attach
        // to.
        cloud.state.list("devices").put(new JSONObject().put("owner", "demo").put("deviceId", "HUB0001").put("name", "Hub")
                .put("status", "online").put("catalog", "HUB").put("shareStatus", "owner").put("channels", new JSONArray())
                .put("aps", new JSONArray().put(new JSONObject().put("apId", "ap1").put("apName", "Door"))));
        // The intent extras are the arguments built by the fragment's own factory, so the hosted
        // fragment gets the same arguments it would get from newInstance.
        Intent open = new Intent().putExtra(BaseSingleFragmentActivity.CLASS_NAME, LinkageVideoFragment.class.getName())
                .putExtras(LinkageVideoFragment.newInstance(CAMERA, "0", new LinkageInfo(CAMERA, "0"), "HUB0001", apId, "HUB0001", apId).getArguments());
        FragmentActivity page = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup().get();
        activity = page;
        LCVideoView videoView = page.findViewById(R.id.video_view);
        // Saving is allowed only once the video plays and the save button is enabled.
        waitFor(() -> videoView.getPlayState(0) == PlayState.PLAYING && page.findViewById(R.id.setting_btn).isEnabled());
        return page;
    }

    @Test
    public void linksTheCameraToTheAccessory() throws Exception {
        FragmentActivity page = openLinkedView("ap1");
        // Before saving, ap1 has no linked cameras.
        assertTrue(linkedCameras().isEmpty());

        page.findViewById(R.id.setting_btn).performClick();
        waitFor(() -> page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The result intent returns the LinkageInfo naming the camera.
        assertEquals(CAMERA, ((LinkageInfo) shadowOf(page).getResultIntent().getSerializableExtra("linkage_info")).getLinkDeviceId());
        // The cloud now lists exactly one linked camera, shown by its name.
        assertEquals("[Garden]", linkedCameras().toString());
    }

    @Test
    public void aRefusedLinkKeepsThePageOpen() throws Exception {
        // ap9 isn't on the hub, so the link is refused: a failure toast appears, the page stays
        // open and ap1 stays empty.
        FragmentActivity page = openLinkedView("ap9");
        page.findViewById(R.id.setting_btn).performClick();
        waitFor(() -> page.getString(R.string.device_manager_linkage_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.isFinishing());
        assertTrue(linkedCameras().isEmpty());
    }
}
