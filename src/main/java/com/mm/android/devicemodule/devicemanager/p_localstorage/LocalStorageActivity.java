/*
 * Chooses between two storage screens from the launching extras and gives the chosen fragment the
 * full extras bundle as its arguments.
 */
package com.mm.android.devicemodule.devicemanager.p_localstorage;

import android.os.Bundle;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseActivity;

public class LocalStorageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_frame_layout);
        // With no extras nothing is added and the frame layout stays empty.
        if (null == savedInstanceState && null != getIntent() && null != getIntent().getExtras()) {
            // 带通道号时显示通道存储设置，否则显示存储卡列表
            if (getIntent().getExtras().containsKey("channel_id")) {
                LocalStorageSettingFragment listFragment = new LocalStorageSettingFragment();
                listFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comment, listFragment)
                        .commit();
            } else {
                SdcardListFragment listFragment = new SdcardListFragment();
                listFragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.comment, listFragment)
                        .commit();
            }
        }
    }
}
