/*
 * Shows a horizontal, centering list of device groups and keeps track of which one is selected.
 * Every change works on the one groups list the adapter was built with. The selection lives in the
 * adapter, so each method reads or sets it there and falls back to 0 when there is no adapter.
 * Selection changes are posted to the view's queue, scrolling the item to the centre and then
 * marking it.
 */
package com.mm.android.devicehomemodule.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mm.android.devicehomemodule.R
import com.mm.android.devicehomemodule.adpater.GroupAdapterCallbacks
import com.mm.android.devicehomemodule.helper.CenterLayoutManager
import com.mm.android.devicehomemodule.helper.SpacingItemDecoration
import com.mm.android.mobilecommon.entity.device.DHGroup
import com.mm.android.mobilecommon.utils.ClickUtils

public class ViewPagerIndicator @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {
    private var recyclerView: RecyclerView
    /**
     * Kept in insertion order; indexes into it are the positions the adapter selects.
     */
    private val groups = mutableListOf<DHGroup>()
    private var adapter: GroupAdapterCallbacks? = null
    private var layoutManager: CenterLayoutManager
    /**
     * Inflates the layout into this view, then sets up a 23dp item spacing, the centering layout
     * manager and an adapter over groups.
     */
    init {
        LayoutInflater.from(context)
                .inflate(R.layout.view_pager_indicator, this)
        recyclerView = findViewById(R.id.recycler_indicator_view)
        layoutManager = CenterLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.addItemDecoration(
            SpacingItemDecoration(ClickUtils.dp2px(context, 23f))
        )
        recyclerView.layoutManager = layoutManager
        adapter = GroupAdapterCallbacks(context, groups)
        recyclerView.adapter = adapter
    }

    /**
     * 添加或修改分组
     * @param dhGroup：要添加或修改的分组
     * @return 分组是否已存在（true：修改，false：添加）
     */
    public fun addOrUpdateGroup(dhGroup: DHGroup): Boolean {
        // Matches by groupId only; any match means an update.
        var isExist = false;
        groups.forEach {
            if (dhGroup.groupId == it.groupId) {
                isExist = true;
            }
        }
        if (isExist) {
            updateGroupName(dhGroup);
            adapter?.notifyDataSetChanged();
        } else{
            groups.add(dhGroup);
            // A new group is appended at the end, so the selected index still points to the same
            // group; reselecting it re-centres it.
            selectPosition(adapter?.getSelectedPosition()?: 0);
        }
        return isExist
    }

    public fun removeGroups(groupIds: List<Long>): DHGroup {
        // Removes the first group with each id, skipping ids not found, and shifts the selection
        // to keep the same group selected: with 3 selected, removing index 1 gives 2. Removing the
        // selected group resets the selection to 0, and if no group is left, groups[position]
        // throws.
        var position = adapter?.getSelectedPosition()?: 0;
        groupIds.forEach {
            for (i in 0 until groups.size) {
                if (groups[i].groupId == it) {
                    if (position == i) {
                        position = 0;
                    } else if (position > i) {
                        position --;
                    }
                    groups.remove(groups[i]);
                    break;
                }
            }
        }
        adapter?.setSelectedPosition(position);
        return groups[position];
    }

    public fun addGroups(list: List<DHGroup>) {
        groups.addAll(list);
        adapter?.notifyDataSetChanged();
    }

    private fun updateGroupName(group: DHGroup) {
        groups.forEach {
            if (group.groupId == it.groupId) {
                it.groupName = group.groupName
            }
        }
        adapter?.notifyDataSetChanged();
    }

    public fun clearGroups() {
        // Empties the list without notifying the adapter.
        groups.clear()
    }

    /**
     * 根据子项位置，将其对应的item居中
     * @param position：int,子项位置
     */
    public fun scrollToPosition(position: Int) {
        // Passes a fresh, empty RecyclerView.State to the layout manager.
        layoutManager.smoothScrollToPosition(recyclerView, RecyclerView.State(), position)
    }

    /**
     * 注册一个回调函数，用于监听指示器中分组的点击
     * @param listener：监听回调
     */
    public fun setGroupItemClickListener(listener: GroupAdapterCallbacks.GroupItemClickListener) {
        adapter?.setOnItemClickListener(listener)
    }

    public fun setListener(listener: OnClickListener) {
        findViewById<TextView>(R.id.play_all_image).setOnClickListener(listener)
    }
    public fun selectPosition(position: Int) {
        // Posted to the view's message queue so it runs later on the UI thread; it scrolls first,
        // then sets the adapter's selection.
        this.post {
            scrollToPosition(position);
            adapter?.setSelectedPosition(position);
        }
    }

    public fun getCurrentGroupInfo(): DHGroup? {
        // Returns null when the selected index is past the end, as when the list is empty.
        return if (groups.size>(adapter?.getSelectedPosition()?:0)) {
            groups[adapter?.getSelectedPosition()?:0]
        }else {
            null
        }
    }

    /** The first group whose id is among groupIds, else the first group ("all devices"). */
    public fun getGroupByIds(groupIds: List<Long>): DHGroup {
        // Throws when groups is empty, since nothing can match and index 0 does not exist.
        return groups.firstOrNull { groupIds.contains(it.groupId) } ?: groups[0]
    }

    public fun getGroupList(): List<DHGroup> {
        // Returns the backing list itself, so later additions and removals show through it.
        return groups;
    }

}
