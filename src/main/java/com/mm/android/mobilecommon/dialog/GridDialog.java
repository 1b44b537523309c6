/*
 * Choice dialog that shows items in a two-column grid with a title, a close button and an optional
 * submit button. newInstance stores the title and the item list in the arguments. onCreateView
 * reads them, gives the list to the adapter, and each tap changes the items' select flags in place
 * and then redraws. Submit gathers the flagged items, hands the full and selected lists to the
 * confirm listener, then dismisses; the close button dismisses without calling the listener.
 * setMultiSelect decides whether taps toggle items or pick one, and setConfirmVisible must be set
 * before showing because it is read when the view is created.
 */
package com.mm.android.mobilecommon.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.base.adapter.RecyclerViewHolder;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.GridSpacingDecoration;

import java.util.ArrayList;

public class GridDialog extends BaseDialogFragment {

    protected ImageView closeButton;
    /**
     * Read from the arguments; selectItem flips flags on these items and submitSelection reads
     * them back, so both work on the same entries the grid shows.
     */
    private ArrayList<CommonData> dataList;
    private OnConfirmListener listener;
    protected RecyclerView recyclerView;
    /**
     * Stays false unless assigned, and is applied to the dialog in onActivityCreated.
     */
    private boolean cancelOnTouchOutside;
    private GridAdapter adapter;
    protected TextView titleView;
    private TextView submitView;

    private View.OnClickListener rootClickListener;
    private boolean multiSelect;
    /**
     * The submit button is shown by default.
     */
    private boolean confirmVisible = true;

    /**
     * Stores the title as a String under key_title and the list as a Serializable under key_list,
     * the keys onCreateView reads.
     */
    public static GridDialog newInstance(String title, ArrayList<CommonData> list) {
        GridDialog dialog = new GridDialog();
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putSerializable("key_list", list);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /** The submit button shows (it does unless hidden). */
    public void setConfirmVisible(boolean confirmVisible) {
        this.confirmVisible = confirmVisible;
    }

    /** Several items may be chosen: a tap toggles one. */
    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.mobile_common_grid_dialog_layout, null, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        closeButton = (ImageView) layout.findViewById(R.id.iv_close);
        titleView = (TextView) layout.findViewById(R.id.tv_title);
        submitView = (TextView) layout.findViewById(R.id.tv_submit);
        // Read only here, so calling setConfirmVisible after the view exists does not change the
        // button.
        submitView.setVisibility(confirmVisible ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });

        // Without a key_list argument dataList stays null, while selection and submit both iterate
        // it.
        if (getArguments() != null) {
            if (getArguments().containsKey("key_list")) {
                dataList = (ArrayList<CommonData>) getArguments().getSerializable("key_list");
            }
            if (getArguments().containsKey("key_title")) {
                Object titleObj = getArguments().get("key_title");
                // key_title may be a string resource id or a String, and a missing key hides the
                // title; newInstance always stores a String, possibly null.
                if (titleObj instanceof Integer) {
                    titleView.setText((int) titleObj);
                } else if (titleObj instanceof String) {
                    titleView.setText((String) titleObj);
                }
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setHasFixedSize(true);
        // Both spacing values are 10 dp converted to pixels for the current screen.
        recyclerView.addItemDecoration(new GridSpacingDecoration(ClickUtils.dp2px(getActivity(), 10), ClickUtils.dp2px(getActivity(), 10)));
        adapter = new GridAdapter(recyclerView);
        adapter.setData(dataList);
        recyclerView.setAdapter(adapter);
        // Flags are updated first, then notifyDataSetChanged rebinds every item, so in
        // single-select mode the previously chosen item also loses its highlight.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View itemView, int position) {
                selectItem(position);
                adapter.notifyDataSetChanged();
            }
        });
        View rootView = layout.findViewById(R.id.root_view);
        rootView.setOnClickListener(rootClickListener);
        return layout;
    }

    /**
     * Keeps list order. With nothing selected, the listener still gets called with an empty
     * selected list alongside the full list, flags included.
     */
    private void submitSelection() {
        ArrayList<CommonData> selectedList = new ArrayList<>();
        for (CommonData data : dataList) {
            if (data.isSelect) {
                selectedList.add(data);
            }
        }
        if (listener != null) {
            listener.onConfirm(dataList, selectedList);
        }
        // Dismisses even when no listener is set.
        dismiss();
    }

    /**
     * Multi-select flips only the tapped item. Single-select clears every flag and then sets the
     * tapped one; for example, with A of A, B, C selected, tapping position 2 leaves only C
     * selected, and tapping an already selected item keeps it selected.
     */
    private void selectItem(int position) {
        if (multiSelect) {
            dataList.get(position).setSelect(!dataList.get(position).isSelect());
            return;
        }
        for (CommonData data : dataList) {
            data.setSelect(false);
        }
        dataList.get(position).setSelect(true);
    }

    public interface OnConfirmListener {
        void onConfirm(ArrayList<CommonData> allData, ArrayList<CommonData> selectedData);
    }

    /**
     * One grid entry: a label, a key of any type, an icon id, a selection mark id and the select
     * flag that the dialog toggles.
     */
    public static class CommonData<T> extends DataInfo {
        private String description;
        private T key;
        private boolean isSelect;
        private int drawableResId;
        private int selectResId;

        public CommonData() {
        }

        public CommonData(String description, int drawableResId, int selectResId, T key) {
            this.description = description;
            this.drawableResId = drawableResId;
            this.selectResId = selectResId;
            this.key = key;
        }

        /**
         * Leaves both drawable ids at 0, so the item shows no icon.
         */
        public CommonData(String description, T key) {
            this.description = description;
            this.key = key;
        }

        public String getDescription() {
            return description;
        }

        public int getDrawableResId() {
            return drawableResId;
        }

        public T getKey() {
            return key;
        }

        public int getSelectResId() {
            return selectResId;
        }

        /**
         * True when the key's string form equals the empty string ignoring case; a null key makes
         * toString throw NullPointerException.
         */
        public boolean isAllItem() {
            return "".equalsIgnoreCase(key.toString());
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setDrawableResId(int drawableResId) {
            this.drawableResId = drawableResId;
        }

        public void setKey(T key) {
            this.key = key;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setSelectResId(int selectResId) {
            this.selectResId = selectResId;
        }
    }

    /**
     * Non-static inner class; each item is inflated from the choice item layout.
     */
    class GridAdapter extends BaseRecyclerAdapter<CommonData> {

        public GridAdapter(RecyclerView recyclerView) {
            super(recyclerView, R.layout.mobile_common_grid_dialog_choice_item);
        }

        @Override
        public void bindItem(RecyclerViewHolder holder, CommonData data, int position) {
            // Putting the selected state on the item view lets state-dependent backgrounds follow
            // the selection.
            holder.itemView.setSelected(data.isSelect());
            TextView nameView = (TextView) holder.findView(R.id.tv_choice_name);
            nameView.setText(data.getDescription());
            // The icon is placed above the label; a drawable id of 0 shows none.
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, data.drawableResId, 0, 0);
            ImageView selectView = (ImageView) holder.findView(R.id.iv_select);
            selectView.setImageResource(data.getSelectResId());
            // The selection mark shows only on selected items, using each item's own image id.
            selectView.setVisibility(data.isSelect() ? View.VISIBLE : View.GONE);
        }
    }
}
