package com.mm.android.common.baseclass;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mm.android.common.R;

/**
 * Hosts one fragment named by the extra "className"; the other extras become its arguments.
 */
public class BaseSingleFragmentActivity extends FragmentActivity {
    public static final String CLASS_NAME = "className";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_common_comment);
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), getIntent().getStringExtra(CLASS_NAME));
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.comment, fragment).addToBackStack(null).commit();
            getSupportFragmentManager().executePendingTransactions();
        }
        // The hosted fragment is the first back stack entry: popping it closes the screen.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        });
    }
}
