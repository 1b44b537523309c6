/*
 * Hosts a single BaseFragment subclass, supplied by createFragment, in the R.id.comment container
 * of the mobile_common_comment layout. The launching Intent's extras are passed to it as
 * arguments.
 */
package com.mm.android.mobilecommon.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.mm.android.mobilecommon.R;

public abstract class BaseSingleFragmentActivity<T extends BaseFragment> extends BaseFragmentActivity {
	
	protected T fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_common_comment);
		// On recreation the fragment manager restores the earlier fragment, so none is added and
		// the fragment field stays null.
		if (savedInstanceState == null) {
			addFragment();
		}
	}

	protected void addFragment() {
		Bundle bundle =getIntent().getExtras();
		fragment = createFragment();
		// A null result from createFragment leaves the container empty.
		if (fragment == null) {
			return;
		}
		fragment.setArguments(bundle);
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.add(R.id.comment, fragment);
		// Because the commit allows state loss, adding the fragment does not throw if state was
		// already saved.
		fragmentTransaction.commitAllowingStateLoss();
	}
	
	protected abstract T createFragment();

}
