package com.mm.android.easy4ip.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.common.baseclass.BaseSingleFragmentActivity;
import com.mm.android.easy4ip.R;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.login.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class MeTabFragmentTest {
    private CloudServer cloud;

    @Before
    public void logIn() throws Exception {
        cloud = CloudServer.start();
        PreferenceHelper.getInstance(RuntimeEnvironment.getApplication()).put("entryServer", cloud.address());
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_account)).setText("demo@example.com");
        ((EditText) login.findViewById(com.mm.android.usermodule.R.id.user_login_password)).setText("demo1234");
        login.findViewById(com.mm.android.usermodule.R.id.user_login_button).performClick();
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(login.isFinishing());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void logOut() {
        UnifiedApi.getAccountProvider().logout();
        cloud.stop();
    }

    private static View entry(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView cell = grid.getChildAt(i).findViewById(R.id.me_function_name);
            if (name.equals(cell.getText().toString())) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no entry " + name);
    }

    @Test
    public void entriesOpenTheirScreens() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MeTabFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        TextView nickName = host.findViewById(R.id.me_nick_name);
        assertTrue(nickName.getText().length() > 0);

        RecyclerView functions = host.findViewById(R.id.function_list_recyclerview);
        assertTrue(entry(functions, host.getString(R.string.me_local_file)).performClick());
        Intent localFiles = shadowOf(host).getNextStartedActivity();
        assertEquals(BaseSingleFragmentActivity.class.getName(), localFiles.getComponent().getClassName());
        assertEquals("com.mm.android.easy4ip.me.localfile.LocalFileFragment",
                localFiles.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));

        assertTrue(entry(functions, host.getString(R.string.common_download_list)).performClick());
        Intent downloads = shadowOf(host).getNextStartedActivity();
        assertEquals("com.mm.android.playmodule.downloadmanager.ui.DownloadTaskFragment",
                downloads.getStringExtra(BaseSingleFragmentActivity.CLASS_NAME));
    }
}
