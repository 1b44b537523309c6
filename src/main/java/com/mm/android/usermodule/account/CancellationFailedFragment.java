/*
 * Shows why account cancellation failed. One reason row covers a bound device and one covers
 * open-platform use, and each is driven by a flag passed through the newInstance arguments.
 * initViews reads both flags and sets row visibility and numbering before the view is returned.
 */
package com.mm.android.usermodule.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.usermodule.R;

/**
 * UserCenter 注销账号-注销账号失败界面
 */
public class CancellationFailedFragment extends BaseFragment {

    private CommonTitle titleBar;
    private RelativeLayout bindDevLayout;
    private RelativeLayout openPlatformLayout;
    private TextView numberTwoText;

    /**
     * Both flags are stored under the keys initViews reads. Missing keys read as false, which
     * hides both rows.
     */
    public static CancellationFailedFragment newInstance(boolean isBindDev, boolean isOpenPlatformUser) {
        CancellationFailedFragment cancellationFailedFragment = new CancellationFailedFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBindDev", isBindDev);
        bundle.putBoolean("isOpenPlatformUser", isOpenPlatformUser);
        cancellationFailedFragment.setArguments(bundle);
        return cancellationFailedFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the view is not attached to container and the XML root's
        // layout parameters are not resolved against it.
        View view = inflater.inflate(R.layout.user_module_account_cancellation_failed_fragment, null);

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        initTitleBar(view);

        bindDevLayout = view.findViewById(R.id.has_bind_dev_rl);
        openPlatformLayout = view.findViewById(R.id.is_open_platform_user_rl);
        numberTwoText = view.findViewById(R.id.num_two);

        Bundle bundle = getArguments();
        if(bundle == null){
            return;
        }

        boolean hasBindDev = bundle.getBoolean("hasBindDev", false);
        boolean isOpenPlatform = bundle.getBoolean("isOpenPlatformUser", false);
        bindDevLayout.setVisibility(hasBindDev ? View.VISIBLE : View.GONE);
        openPlatformLayout.setVisibility(isOpenPlatform ? View.VISIBLE : View.GONE);
        // When only the open-platform row is visible, the num_two label is rewritten to "1." so
        // the visible list starts at one. In every other case the layout's own text stays.
        if(!hasBindDev && isOpenPlatform){
            numberTwoText.setText("1.");
        }
    }

    private void initTitleBar(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initView(R.drawable.user_module_title_back, 0, R.string.user_account_cancellation);
        titleBar.setOnTitleClickListener(new CommonTitle.TitleClickListener() {
            @Override
            public void onTitleClick(int position) {
                if (position == CommonTitle.ID_LEFT) {
                    // Same back handling as the device-cancel screen: pop when more than one entry
                    // is stacked, else finish the activity.
                    if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 1) {
                        getFragmentManager().popBackStack();
                    } else if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

}
