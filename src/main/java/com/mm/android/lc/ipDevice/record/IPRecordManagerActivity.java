/*
 * Hosts the IP device record query screen. On first creation it adds a query tab fragment into the
 * content container and gives it the launching intent's extras as arguments. After recreation it
 * finds that fragment among the restored ones instead of adding a second copy. The back key goes
 * to a visible fragment tagged as the main or sub stream view, and activity results are passed on
 * to the query tab fragment.
 */
package com.mm.android.lc.ipDevice.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.playmodule.R;

public class IPRecordManagerActivity extends BaseFragmentActivity {

    /**
     * Kept so onActivityResult can forward results to it; it is null until onCreate assigns it.
     */
    private IPRecordQueryTabFragment queryTabFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_module_activity_records_manage);

        // A non-null saved state means the fragment manager has already re-added the fragment, so
        // adding another here would stack a duplicate in the container.
        if(savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            queryTabFragment = new IPRecordQueryTabFragment();
            queryTabFragment.setArguments(getIntent().getExtras());
            fragmentTransaction.add(R.id.content_fragment,queryTabFragment).commit();
        } else {
            // Takes the first restored fragment of the query tab type; if none is found, the field
            // stays null.
            for (Fragment restored : getSupportFragmentManager().getFragments()) {
                if (restored instanceof IPRecordQueryTabFragment) {
                    queryTabFragment = (IPRecordQueryTabFragment) restored;
                    break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The main stream fragment is checked before the sub stream one, and the first visible
            // match consumes the key without the other being looked at.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_main_stream");
            // isAdded and isVisible keep a detached or hidden fragment from taking the back key;
            // the cast below assumes the tagged fragment extends BaseFragment.
            if(fragment != null && fragment.isAdded() && fragment.isVisible()){
                LogUtils.log("IPRecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).isBackPressBlocked();
                // Returning true keeps super from handling back, so the activity is not finished
                // at this point.
                return true;
            }

            fragment = getSupportFragmentManager().findFragmentByTag("tag_sub_stream");
            if(fragment != null && fragment.isAdded() && fragment.isVisible()){
                LogUtils.log("IPRecordManagerActivity", "onKeyDown = " + fragment.getClass().getSimpleName());
                ((BaseFragment)fragment).isBackPressBlocked();
                return true;
            }
        }
        // Other keys, and back when neither stream fragment is showing, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Assigned on first creation or re-bound to the restored fragment after recreation; the
        // result is not forwarded here while it is null.
        if(queryTabFragment != null){
            queryTabFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
