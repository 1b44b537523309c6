/*
 * Lets the user pick a registration country and then opens the first verification step. The
 * country code starts from the app provider's country and is shown by name. It is replaced
 * whenever a CountrySelectedEvent arrives from the picker that the country row opens. Tapping the
 * register button uses the current countryCode to choose a verification type, then passes the type
 * and code to UserVerificationStep1Fragment, which is added above this hidden fragment in the same
 * container.
 */
package com.mm.android.usermodule.register;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.eventbus.event.country.CountrySelectedEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.oemconfigmodule.config.OemConfig;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.helper.CountryHelper;
import com.mm.android.usermodule.helper.RequestCodeHelper;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @描述:选择注册国家和地区
 */
public class CountrySelectFragment extends FragmentPresenter<CountrySelectPresenter> implements View.OnClickListener {

    private String countryName;
    /**
     * bindEvents replaces this initial value right after wiring the click listeners, so the code
     * sent on to verification comes from the app provider or the picker.
     */
    private String countryCode = "CN";

    public static Fragment newInstance() {
        return new CountrySelectFragment();
    }

    @Override
    protected void bindEvents() {
        super.bindEvents();
        viewDelegate.setOnClickListener(this, R.id.title_back, R.id.regiser_button, R.id.country_button_layout);
        // Converts the app-wide country setting to a code and looks up its display name, so the
        // screen opens on the current country rather than on the field default.
        countryCode = CountryHelper.toCountryCode(UnifiedApi.getAppProvider().getCountry());
        countryName = CountryHelper.getInstance().getCountryName(countryCode);
        viewDelegate.setCountryName(countryName);
    }

    @Override
    protected Class<? extends CountrySelectPresenter> getDelegateClass() {
        return CountrySelectPresenter.class;
    }

    /**
     * Runs on the main thread because it writes to the view, and it only receives events while
     * this object is registered with EventBus; both the code and the name are replaced together.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CountrySelectedEvent event) {
        countryName = event.countryName;
        countryCode = event.countryCode;
        viewDelegate.setCountryName(countryName);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Fast repeated taps skip every action, but the click is still reported to tracking below.
        if (!ClickUtils.isFastDoubleClick()) {
            if (id == R.id.regiser_button) {
                goToVerification();
            } else if (id == R.id.country_button_layout) {
                // Opens the picker seeded with the current code; its choice comes back through
                // onMessageEvent.
                UnifiedApi.getAppProvider().startCountrySelect(getActivity(), countryCode, true, 1);
            } else if (id == R.id.title_back) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void goToVerification() {
        // Without a FragmentManager no transaction can be made, so the tap is dropped.
        if (getFragmentManager() == null) {
            return;
        }

        Fragment nextFragment = UserVerificationStep1Fragment.newInstance();

        int type = 0;
        // The form with a first argument of 0 is used only when the country is domestic and the
        // OEM config prefers phone registration; every other case builds the type from 1 << 30.
        if (CountryUtils.isDomestic(countryCode)
                && OemConfig.getInstance().isPhoneRegisterPreferred()) {
            type = RequestCodeHelper.getRequestCode(0, 0);
        } else {
            type = RequestCodeHelper.getRequestCode(1 << 30, 0);
        }
        final Bundle extras = new Bundle();
        extras.putInt("USER_VERIFICATION_TYPE", type);
        extras.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", countryCode);
        nextFragment.setArguments(extras);

        // Hides this fragment instead of removing it and records the transaction on the back
        // stack, so popping it shows this screen again with its chosen country kept.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.mm.android.usermodule.R.anim.user_module_slide_in_right, com.mm.android.usermodule.R.anim.user_module_slide_out_left,
                        com.mm.android.usermodule.R.anim.user_module_slide_left_back_in, com.mm.android.usermodule.R.anim.user_module_slide_right_back_out)
                .hide(this)
                .add(R.id.comment, nextFragment)
                .addToBackStack(null).commit();
    }

}
