/*
 * Lets the user edit a group name in a text field above a grid of existing group names, and hands
 * the trimmed name back to the calling screen. initData builds the grid adapter and gives the
 * launch intent to a GroupModifyNamePresenter, which sends names back through showGroups and
 * showGroupName. Taps on grid cells go to the presenter's selectGroup. The name is returned under
 * the extra "modify_name" with RESULT_OK, either from the title's left button, which refuses a
 * blank name with a toast, or from the back key.
 */
package com.mm.android.devicehomemodule.p_group;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupContract;
import com.mm.android.devicehomemodule.p_group.adapter.GroupAdapterListener;
import com.mm.android.devicehomemodule.p_group.adapter.GroupListAdapter;
import com.mm.android.devicehomemodule.presenter.GroupModifyNamePresenter;
import com.mm.android.mobilecommon.base.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.EmojiInputFilter;
import com.mm.android.mobilecommon.utils.MaxLengthInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * @function 修改分组名称
 */
public class GroupModifyNameActivity<T extends GroupContract.GroupPresenter> extends BaseMvpFragmentActivity<T>
        implements GroupContract.GroupView, GroupAdapterListener.OnChildClickListener, CommonTitle.TitleClickListener{

    private CommonTitle commonTitle;
    private RecyclerView recyclerView;
    private GroupListAdapter adapter;
    private ClearEditText nameEditText;

    @Override
    public void createPresenter() {
        super.createPresenter();
        presenter = (T) new GroupModifyNamePresenter<>(this);
    }

    @Override
    protected void initData() {
        // Built here because initViews attaches this adapter to the RecyclerView, so it has to
        // exist before the views are set up.
        adapter = new GroupListAdapter(this);
        adapter.setOnChildClickListener(this);
        ((GroupContract.GroupPresenter)presenter).dispatchIntentData(getIntent());
    }

    @Override
    protected boolean initDataFirst() {
        return true;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.group_modify_name_activity);
    }

    @Override
    protected void initViews() {
        commonTitle = (CommonTitle) findViewById(R.id.common_title);
        commonTitle.initView(R.drawable.common_image_nav_back, 0, R.string.home_group_create_group_name);
        commonTitle.setOnTitleClickListener(this);
        nameEditText = (ClearEditText) findViewById(R.id.group_modify_name_tv);
        // App type 1 only caps the length. Every other app type also gives EmojiInputFilter a
        // pattern that matches any character other than ASCII letters, digits, '-', '_', '@',
        // whitespace and the CJK ideographs U+4E00 to U+9FA5.
        if(UnifiedApi.getAppProvider().getAppType()==1) {
            nameEditText.setFilters(new InputFilter[]{new MaxLengthInputFilter(20)});
        }else {
            nameEditText.setFilters(new InputFilter[]{new EmojiInputFilter("[^a-zA-Z0-9\\-\\u4e00-\\u9fa5\\_\\@\\s]"), new MaxLengthInputFilter(20)});
        }
        recyclerView = (RecyclerView) findViewById(R.id.group_list_rv);
        // Three group names per row in PaaS mode, four otherwise.
        if (DeviceDataModuleHelper.isPaasMode()) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        }
        // After the adapter is attached, selectGroup is called with -1, which is not a list
        // position, unlike the positions onChildClick passes.
        recyclerView.setAdapter(adapter);
        ((GroupContract.GroupPresenter)presenter).selectGroup(-1);
    }

    @Override
    public void onTitleClick(int index) {
        if (index ==CommonTitle.ID_LEFT) {
            // A blank or all-whitespace name shows a toast and keeps the screen open: "  " trims
            // to "" and is refused, while " Home " is returned as "Home".
            if (nameEditText.getText().toString().trim().equals("")) {
                showToastInfo(R.string.group_name_not_null);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("modify_name", nameEditText.getText().toString().trim());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showGroups(List<String> names) {
        adapter.setData(names);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showGroupName(String name) {
        // Moving the selection to the text length puts the cursor at the end, so after "Home" it
        // sits at index 4 and typing appends.
        nameEditText.setText(name);
        Editable editText = nameEditText.getEditableText();
        nameEditText.setSelection(editText.length());
    }

    @Override
    public void onChildClick(View view, int position) {
        ((GroupContract.GroupPresenter)presenter).selectGroup(position);
    }

    @Override
    public void onBackPressed() {
        // Back returns RESULT_OK with the trimmed text unless it is blank.
        if (!nameEditText.getText().toString().trim().equals("")) {
            Intent intent = new Intent();
            intent.putExtra("modify_name", nameEditText.getText().toString().trim());
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
