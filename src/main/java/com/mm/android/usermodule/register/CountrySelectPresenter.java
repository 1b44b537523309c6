package com.mm.android.usermodule.register;

import android.widget.TextView;

import com.mm.android.usermodule.R;
import com.mm.android.usermodule.base.presenter.ViewDelegate;

/**
 * The first page of registering: the country the account is registered in.
 */
public class CountrySelectPresenter extends ViewDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.user_module_fragment_country_select;
    }

    public void setCountryName(String name) {
        ((TextView) get(R.id.country_name)).setText(name);
    }
}
