/*
 * Tests the collection-points page of a pan-tilt camera channel: a rename is refused for a name in
 * use and kept for a new one, and a deletion needs one confirmation. The page is hosted in
 * BaseSingleFragmentActivity with the point list passed in the intent. Its dialogs are found with
 * shown, and results are checked both in the cloud's points array and in the passed-in list.
 */
package com.mm.android.playmodule;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.liveplaybackmix.CollectionPointSettingFragment;
import com.mm.android.playmodule.liveplaybackmix.dialog.CollectionPointNameDialog;
import com.mm.android.playmodule.liveplaybackmix.dialog.DialogCollectionPointEdit;
import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A channel's collection points page (built; nothing in the program opens it): rename, refused for
 * a name in use, and delete, kept by the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionPointTest extends PlaybackTestSupport {

    /**
     * Returns the first attached fragment of the given type, or null when none is attached, so it
     * can be polled until a dialog appears.
     */
    private static <T> T shown(FragmentActivity activity, Class<T> type) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    @Test
    public void renamesAndDeletesCollectionPoints() throws Exception {
        // The device gets the "PT" ability, and its channel 0 gets three points. The same
        // JSONArray is checked later for the cloud's changes.
        JSONObject device = cloud.state.find("devices", "deviceId", CAMERA).put("ability", "PT");
        JSONArray points = new JSONArray().put(new JSONObject().put("name", "Gate")).put(new JSONObject().put("name", "Yard"))
                .put(new JSONObject().put("name", "Road"));
        device.getJSONArray("channels").getJSONObject(0).put("collectionPoints", points);
        // The page's list, in the same order as the cloud's points; the rename is later expected
        // in these same bean objects.
        ArrayList<FavAdapterItemBean> list = new ArrayList<>();
        list.add(new FavAdapterItemBean("Gate", null, CAMERA));
        list.add(new FavAdapterItemBean("Yard", null, CAMERA));
        list.add(new FavAdapterItemBean("Road", null, CAMERA));
        Intent open = new Intent().putExtra(BaseSingleFragmentActivity.CLASS_NAME, CollectionPointSettingFragment.class.getName())
                .putExtra("DEVICE_SNCODE", CAMERA).putExtra("CHANNEL_INDEX", 0).putExtra("fav_point_list", list);
        FragmentActivity page = Robolectric.buildActivity(BaseSingleFragmentActivity.class, open).setup().get();
        activity = page;
        ListView listView = page.findViewById(R.id.list_view);
        // A ListView only creates child rows once it is measured and laid out, and getChildAt
        // needs those rows.
        listView.measure(0, 0);
        listView.layout(0, 0, 1080, 1920);

        // rename Gate: a name in use is refused, a new one is kept
        ClickUtils.release(null);
        listView.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        waitFor(() -> shown(page, DialogCollectionPointEdit.class) != null);
        shown(page, DialogCollectionPointEdit.class).getView().findViewById(R.id.tv_rename).performClick();
        waitFor(() -> shown(page, CollectionPointNameDialog.class) != null);
        View nameDialog = shown(page, CollectionPointNameDialog.class).getView();
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Yard");
        // "Yard" is already in use, so Gate keeps its name. This is checked at once, with no wait.
        nameDialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("Gate", points.getJSONObject(0).getString("name"));
        ((EditText) nameDialog.findViewById(R.id.et_name)).setText("Porch");
        nameDialog.findViewById(R.id.tv_confirm).performClick();
        // The rename reaches both the cloud point and the list entry.
        waitFor(() -> "Porch".equals(points.getJSONObject(0).getString("name")) && "Porch".equals(list.get(0).getName()));

        // delete Road (more than two points: one confirmation)
        ClickUtils.release(null);
        // Laying out again refreshes the rows after the rename, before child 2, Road, is tapped.
        listView.layout(0, 0, 1080, 1920);
        listView.getChildAt(2).findViewById(R.id.iv_edit).performClick();
        waitFor(() -> shown(page, DialogCollectionPointEdit.class) != null);
        shown(page, DialogCollectionPointEdit.class).getView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> shown(page, LCAlertDialog.class) != null);
        shown(page, LCAlertDialog.class).getView().findViewById(com.mm.android.mobilecommon.R.id.tv_right_btn).performClick();
        // Deleting leaves two points, both in the cloud and in the adapter.
        waitFor(() -> points.length() == 2 && listView.getAdapter().getCount() == 2);
    }
}
