package com.mm.android.messagemodule.ui.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.messagemodule.R;
import com.mm.android.mobilecommon.widget.CommonTitle;

/**
 * A message's detail page; the extra "personal_message_detail" picks the personal message view,
 * which gets the other extras as its arguments.
 */
public class DetailActivity extends FragmentActivity implements CommonTitle.TitleClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_detail);
        CommonTitle title = findViewById(R.id.message_detail_title);
        title.initView(R.drawable.mobile_common_title_back, 0, R.string.message_module_detail);
        title.setOnTitleClickListener(this);
        if (savedInstanceState == null && getIntent().getBooleanExtra("personal_message_detail", false)) {
            Fragment fragment = new PersonalMessageContentFragment<>();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.message_detail_container, fragment).commitNow();
        }
    }

    @Override
    public void onTitleClick(int id) {
        if (id == CommonTitle.ID_LEFT) {
            finish();
        }
    }
}
