/*
 * Base fragment for pages where the user types a verification code. It inflates a shared layout,
 * uses the title bar as the loading anchor, and passes every user action to a
 * ValidCodeContract.Presenter, which updates the page through the View2 methods. createPresenter
 * replaces the parent's presenter with a ValidCodePresenterImpl. initData gives the presenter the
 * activity's intent, registers this fragment as the code field's click listener, and enables
 * submit only while the trimmed input is non-empty. Submit hides the keyboard and sends the code
 * 100 ms later.
 */
package com.mm.android.devicemodule.devicemanager.base;

import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.constract.ValidCodeContract;
import com.mm.android.devicemodule.devicemanager.presenter.ValidCodePresenterImpl;
import com.mm.android.devicemodule.devicemanager.views.ErrorTip;
import com.mm.android.devicemodule.devicemanager.views.ValidEditTextView;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

/**
 * 输入验证码界面的基类
 */
public abstract class BaseValidCodeFragment<T extends ValidCodeContract.Presenter> extends BaseManagerFragment<T>
        implements View.OnClickListener, ValidCodeContract.View2,ValidEditTextView.ValidCodeClickListener,
        CommonTitle.TitleClickListener{

    protected CommonTitle titleBar;
    protected TextView tipTextView;
    protected ValidEditTextView validCodeEdit;
    protected Button submitButton;
    protected TextView tipView;
    protected TextView errorTipView;
    protected TextView otherWaysView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_valid_code,container,false);
    }

    @Override
    protected View createAnchorView(View view) {
        // titleBar is bound here rather than in initViews because the parent calls
        // createAnchorView from onViewCreated. initTitle gets the back icon as its first argument
        // and 0 for the other two.
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        titleBar.initTitle(R.drawable.mobile_common_title_back,0,0);
        titleBar.setOnTitleClickListener(this);
        return titleBar;
    }

    @Override
    protected void initViews(View view) {
        tipTextView = (TextView) view.findViewById(R.id.valide_code_tip);
        validCodeEdit = (ValidEditTextView) view.findViewById(R.id.et_valid_code);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        tipView = (TextView) view.findViewById(R.id.tip);
        errorTipView = (TextView) view.findViewById(R.id.error_tip);
        otherWaysView = (TextView) view.findViewById(R.id.other_ways);

        // Only the submit button and the other-ways text send clicks to onClick.
        submitButton.setOnClickListener(this);
        otherWaysView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ((ValidCodeContract.Presenter)presenter).handleIntent(getActivity().getIntent());
        setValidCodeClickListener(this);
        validCodeEdit.addTextWatcher(new SimpleTextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // For example, input of two spaces trims to length 0 and disables submit, while "
                // 12" enables it.
                submitButton.setEnabled(s.toString().trim().length()>0);
            }
        });

    }

    public void setTitleCenterText(int id) {
        titleBar.setTitleTextCenter(id);
    }

    /**
     * Clears the entered code, and resetValidCode goes through this method. It does not override
     * the parent's private method of the same name, so back press still shows the parent's dialog.
     */
    public void showExitConfirmDialog() {
        validCodeEdit.clearValidCode();
    }

    public void showTipText(String text) {
        tipTextView.setText(text);
    }

    public void setValidCodeClickListener(ValidEditTextView.ValidCodeClickListener listener) {
        validCodeEdit.setValidCodeOnclickListener(listener);
    }

    @Override
    public void onTitleClick(int which) {
        // which == 0 is handled as the back icon; other values are ignored.
        if(which == 0){
            // With more than one back stack entry, getFragmentManager().d() is called; with one or
            // none, the activity finishes.
            if(getFragmentManager().getBackStackEntryCount() > 1){
                getFragmentManager().d();
            }else{
                getActivity().finish();
            }

        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if (view == submitButton) {
            hideSoftKeyboard();
            // The code is read when the delayed task runs, 100 ms after the keyboard is hidden, so
            // it reflects the field at that moment.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ValidCodeContract.Presenter) presenter).submitValidCode(validCodeEdit.getValidCode());
                }
            }, 100);
        } else if (view == otherWaysView) {
            ((ValidCodeContract.Presenter) presenter).onOtherWaysClick();
        }
        // Tracking runs for every click, including ones that match neither view.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onBackClick() {
        ((ValidCodeContract.Presenter)presenter).onBack();
    }

    @Override
    public void createPresenter() {
        super.createPresenter();
        // Replaces whatever super.createPresenter set and casts the result to T without a check.
        presenter = (T) new ValidCodePresenterImpl(this);
    }

    @Override
    public void showFormattedTipText(int resId, String value) {
        // A null value keeps the previous tip text. Otherwise the value fills the format argument
        // of resId.
        if (null == value)return;
        showTipText(getResources().getString(resId,value));
    }

    @Override
    public void resetValidCode() {
        showExitConfirmDialog();
    }

    @Override
    public void showErrorMessage(String error) {
        ErrorTip.show(getActivity(),error);
    }

    @Override
    public void setOtherWaysText(int textResId) {
        otherWaysView.setText(getString(textResId));
    }

    @Override
    public void setOtherWaysEnabled(boolean enable) {
        otherWaysView.setEnabled(enable);
    }

    @Override
    public void setValidCodeHint(int textResId) {
        validCodeEdit.setValidText(getString(textResId));
    }

    @Override
    public void setTipVisible(boolean visible) {
        // Hidden views use GONE, so they take no layout space.
        int visibility = visible ? View.VISIBLE : View.GONE;
        tipView.setVisibility(visibility);
    }

    @Override
    public void setOtherWaysVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        otherWaysView.setVisibility(visibility);
    }

    @Override
    public void closePage() {
        if(getActivity() != null){
            getActivity().finish();
        }
    }
}
