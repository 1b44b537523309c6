/*
 * Shows a lock's unlock history in a RecyclerView. Each row gives the record's name, the key type
 * as text with a matching icon, and the local time as two-digit year/month/day hour:minute. The
 * adapter keeps the list it was given and changes it in place through clearRecords, addRecords and
 * setRecords. None of them notifies the RecyclerView, so callers must do that after changing
 * records. Key types map to icons and strings through two switches, each with a fallback for
 * unlisted types.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.entity.things.UnlockRecordInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UnlockRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself, not a copy; clearing or adding here also changes the list the
     * caller holds.
     */
    private List<UnlockRecordInfo> records;
    private final SimpleDateFormat dateFormat;

    public UnlockRecordAdapter(Context context, List<UnlockRecordInfo> list) {
        this.context = context;
        this.records = list;
        dateFormat = new SimpleDateFormat("yy/MM/dd HH:mm");
    }

    /**
     * Snap keys reuse the card icon, and any type without a case gets the password icon.
     */
    public int getKeyIcon(UnlockRecordInfo.KeyType type) {
        int iconRes = 0;

        switch (type) {
            case password:
                iconRes = R.drawable.key_icon_password;
                break;
            case face:
                iconRes = R.drawable.key_icon_face;
                break;
            case card:
                iconRes = R.drawable.key_icon_card;
                break;
            case fingerPrint:
                iconRes = R.drawable.key_icon_fingerprint;
                break;
            case snapkey:
                iconRes = R.drawable.key_icon_card;
                break;
            default:
                iconRes = R.drawable.key_icon_password;
        }

        return iconRes;
    }

    public void clearRecords() {
        records.clear();
    }

    public void setRecords(List<UnlockRecordInfo> list) {
        // Skipped when the argument is the held list itself, because clearing first would empty it
        // before addAll could copy anything.
        if (list != records) {
            clearRecords();
            addRecords(list);
        }
    }

    /**
     * Unlike getKeyIcon, a type without a case falls back to the card name rather than the
     * password one.
     */
    public int getKeyTypeName(UnlockRecordInfo.KeyType type) {
        int nameRes = 0;

        switch (type) {
            case password:
                nameRes = R.string.device_manager_key_type_password;
                break;
            case face:
                nameRes = R.string.device_manager_key_type_face;
                break;
            case card:
                nameRes = R.string.device_manager_key_type_card;
                break;
            case fingerPrint:
                nameRes = R.string.device_manager_key_type_fingerprint;
                break;
            case snapkey:
                nameRes = R.string.device_manager_snap_key;
                break;
            default:
                nameRes = R.string.device_manager_key_type_card;
        }

        return nameRes;
    }


    public void addRecords(List<UnlockRecordInfo> list) {
        records.addAll(list);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UnlockRecordAdapter.UnlockRecordViewHolder unlockRecordViewHolder = (UnlockRecordAdapter.UnlockRecordViewHolder)holder;
        // Positions past the end of the list leave the holder unchanged.
        if (records.size() > position) {
            // Only the first row gets a 10dp top margin; the others are reset to 0 because a
            // recycled holder may have been the first row before.
            if (position == 0) {
                ClickUtils.setMargins(unlockRecordViewHolder.parentLayout, 0, ClickUtils.dp2px(context, 10), 0, 0);
            } else {
                ClickUtils.setMargins(unlockRecordViewHolder.parentLayout, 0, 0, 0, 0);
            }

            UnlockRecordInfo record = records.get(position);
            unlockRecordViewHolder.nameView.setText(record.getName());
            unlockRecordViewHolder.typeView.setText(this.getKeyTypeName(record.getType()));
            unlockRecordViewHolder.typeView.setCompoundDrawablesWithIntrinsicBounds(this.getKeyIcon(record.getType()), 0, 0, 0);
            // Local time is parsed with no zone marker, unlike the snap key times, and shown
            // without any offset applied.
            long timeMills = DateUtils.parse(record.getLocalTime(), "yyyyMMdd'T'HHmmss").getTime();
            Date date = new Date(timeMills);
            unlockRecordViewHolder.timeView.setText(this.dateFormat.format(date));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context c = parent.getContext();
        UnlockRecordAdapter.UnlockRecordViewHolder vh = null;
        if (c != null) {
            View v = LayoutInflater.from(c).inflate(R.layout.item_unlock_record_list, parent, false);
            vh = new UnlockRecordAdapter.UnlockRecordViewHolder(v);
        }

        return vh;
    }

    /**
     * Looks up its four views once when created, so binding only sets their content.
     */
    static class UnlockRecordViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout parentLayout;
        TextView nameView;
        TextView typeView;
        TextView timeView;

        public UnlockRecordViewHolder(View itemView) {
            super(itemView);
            this.bindViews(itemView);
        }

        private void bindViews(View itemView) {
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
            nameView = (TextView) itemView.findViewById(R.id.unlock_record_name);
            typeView = (TextView) itemView.findViewById(R.id.unlock_record_type);
            timeView = (TextView) itemView.findViewById(R.id.unlock_record_time);
        }
    }
}
