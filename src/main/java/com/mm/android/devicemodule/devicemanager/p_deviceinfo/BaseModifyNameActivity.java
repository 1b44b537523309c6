/*
 * Base screen for editing a name, with one text field, a character filter, a 20-character limit, a
 * back button and a save button. Save stays disabled until the trimmed input is non-empty, and
 * pressing it passes the trimmed text to the subclass's saveName. Subclasses call setNameText to
 * prefill the field, which also attaches the watcher that drives the save button.
 */
package com.mm.android.devicemodule.devicemanager.p_deviceinfo;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemanager.base.BaseDeviceActivity;
import com.mm.android.mobilecommon.base.mvp.MvpPresenter;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;

public abstract class BaseModifyNameActivity<T extends MvpPresenter> extends BaseDeviceActivity<T> implements TextWatcher, CommonTitle.TitleClickListener {

    protected CommonTitle titleBar;
    protected ClearEditText nameInput;

    private final int maxNameLength = 20;//名称输入长度限制

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_base_modify_name);
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        nameInput = (ClearEditText) findViewById(R.id.name_input_et);
        // The pattern matches any character other than ASCII letters, digits, hyphen, CJK unified
        // ideographs, underscore, @ and whitespace. The length filter caps the text at
        // maxNameLength.
        InputFilter nameFilter = new RegexInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@\\s]");
        nameInput.setFilters(new InputFilter[]{nameFilter, new MaxLengthInputFilter(maxNameLength)});
    }

    public void setHintRes(int hintRes) {
        nameInput.setHint(getResources().getString(hintRes));
    }

    public abstract void saveName(String name);

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    public void setNameText(String name) {
        nameInput.setText(name == null ? "" : name);
        // Moves the caret to the end of a prefilled name, so after "Gate" it sits at 4. This step
        // is skipped when the text is empty.
        if (!TextUtils.isEmpty(nameInput.getText().toString())) {
            nameInput.setSelection(nameInput.getText().toString().length());
        }
        // The watcher is added after setText, so prefilling the field does not by itself enable
        // the save button.
        nameInput.addTextChangedListener(this);

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onTitleClick(int id) {
        switch (id) {
            case CommonTitle.ID_LEFT:
                finish();
                break;
            case CommonTitle.ID_RIGHT:
                // Save passes the trimmed text, so " Door " is saved as "Door".
                saveName(nameInput.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    @Override
    protected View initTitle() {
        titleBar = (CommonTitle) findViewById(R.id.title);
        titleBar.initView(R.drawable.mobile_common_title_back, R.drawable.selector_common_title_save, R.string.device_manager_device_name);
        titleBar.setOnTitleClickListener(this);
        // Save starts disabled, and only onTextChanged can enable it.
        titleBar.setTitleEnabled(false, CommonTitle.ID_RIGHT);
        return titleBar;
    }

    public String getInputName() {
        return nameInput.getText().toString().trim();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Enables title item 2 only when the trimmed text is non-empty, so input made of spaces
        // alone keeps it disabled.
        titleBar.setTitleEnabled(nameInput.getText().toString().trim().length() > 0, 2);
    }
}
