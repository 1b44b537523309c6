/*
 * Shows one editable text row per tag, holding the row values in a list that the adapter owns and
 * passing every edit to a ValuesListener. A touch on a row's input records that row as selected.
 * Each row's TextWatcher writes changes back only for the selected row, so text set while binding
 * rows does not overwrite other rows' values. The adapter copies its inputs, and getValues exposes
 * the live internal list.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.utils.RegexInputFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;

import java.util.ArrayList;
import java.util.List;

public class EditTextListAdapter extends BaseAdapter {
    private Context context;
    private List<String> tags;
    /**
     * May be shorter than tags; rows past its end show only the tag, and their edits are not
     * stored.
     */
    private List<String> values;
    private ValuesListener listener;
    /**
     * Starts at -1, so no edit is recorded until a row has been touched.
     */
    private int selectedPosition = -1;

    public List<String> getValues() {
        return values;
    }

    public void setListener(ValuesListener listener) {
        this.listener = listener;
    }

    /**
     * One watcher exists per row view and is retargeted through setPosition whenever the view is
     * recycled.
     */
    class InputTextWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The selected-row check ignores the text that getView sets programmatically on rows
            // the user is not editing. The size check keeps set within the list bounds.
            if (position < values.size() && position == selectedPosition) {
                values.set(position, s.toString());
                if (listener != null)
                    listener.onValuesChanged(values);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Replaces the contents in place and does not redraw the rows; the list passed in must not be
     * null.
     */
    public void setValues(List<String> values) {
        this.values.clear();
        this.values.addAll(values);
    }

    /**
     * Both lists are copied, so later changes to the caller's lists do not affect the rows.
     */
    public EditTextListAdapter(Context context, List<String> tags, List<String> values) {
        this.context = context;
        this.tags = new ArrayList<String>();
        this.values = new ArrayList<String>();
        this.tags.addAll(tags);
        this.values.addAll(values);
    }

    @Override
    public int getCount() {
        // The row count follows tags, not values.
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EditItemHolder holder;
        if (convertView == null) {
            holder = new EditItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.common_edit_item, null);
            holder.tagView = (TextView) convertView.findViewById(R.id.edit_tag);
            holder.editView = (ClearEditText) convertView.findViewById(R.id.input);
            //添加触摸事件，保存当前选择的输入框索引
            holder.editView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The tag holds the row position that getView stored on the input, so the
                    // touched row becomes the only one whose edits are saved.
                    selectedPosition = (Integer) v.getTag();
                    return false;
                }
            });
            holder.watcher = new InputTextWatcher();

            holder.editView.setFilters(new InputFilter[]{new RegexInputFilter("[\\x{1F300}-\\x{1F5FF}\\x{1F600}-\\x{1F64F}\\x{1F900}-\\x{1F9FF}\\x{1F680}-\\x{1F6FF}\\x{2600}-\\x{26FF}\\x{2700}-\\x{27BF}]")});
            holder.editView.addTextChangedListener(holder.watcher);
            holder.editView.setClearIconVisible(false);
            // The watcher must be retargeted before setText below. Otherwise a recycled view's
            // watcher would still point at its old row and could write this row's text there.
            holder.setPosition(position);
            convertView.setTag(holder);
        } else {
            holder = (EditItemHolder) convertView.getTag();
            holder.setPosition(position);
        }
        if (position < tags.size())
            holder.tagView.setText(tags.get(position));
        // setText fires the watcher, but it writes only when this row is the selected one, and
        // then the text equals the stored value.
        if (position < values.size())
            holder.editView.setText(values.get(position));
        // Refreshed on every bind so that a touch on a recycled input reports its current row.
        holder.editView.setTag(position);
        // Rebinding the selected row moves the cursor to the end of its text, for example to index
        // 5 for a five-character value.
        if (selectedPosition == position) {
            int len = holder.editView.getText().length();
            holder.editView.setSelection(len);
        }

        return convertView;
    }

    public interface ValuesListener {
        void onValuesChanged(List<String> values);
    }

    private class EditItemHolder {
        TextView tagView;
        ClearEditText editView;
        InputTextWatcher watcher;

        public void setPosition(int position) {
            watcher.setPosition(position);

        }
    }
}
