/*
 * Holds the name being edited, which starts from the intent's "group_name" extra, and lazily loads
 * the suggested names from resources.
 */
package com.mm.android.devicehomemodule.presenter;

import android.content.Intent;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupContract;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;

import java.util.Arrays;
import java.util.List;

/**
 * The name being given to a group, and the suggested names to pick from.
 */
public class GroupModifyNamePresenter<T extends GroupContract.GroupView> extends BasePresenter<T> implements GroupContract.GroupPresenter {
    private String name = "";
    private List<String> names;

    public GroupModifyNamePresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Intent intent) {
        // A missing extra keeps the empty name.
        if (intent.getStringExtra("group_name") != null) {
            name = intent.getStringExtra("group_name");
        }
    }

    @Override
    public void selectGroup(int position) {
        T view = viewRef.get();
        // Suggestions are read from resources once, on the first call.
        if (names == null) {
            names = Arrays.asList(view.getContextInfo().getResources().getStringArray(R.array.home_group_suggested_names));
        }
        // A negative position shows the suggestion list and keeps the name; any other position
        // must be below the list size and replaces the name. Either way the current name is shown.
        if (position < 0) {
            view.showGroups(names);
        } else {
            name = names.get(position);
        }
        view.showGroupName(name);
    }
}
