/*
 * Shows a list of paid-service entries as RecyclerView rows, each with a name, a status badge, a
 * sub-tip, an icon and an action button. setItems copies the given entries into the adapter's own
 * list and refreshes it. onBindViewHolder then turns each entry's charge type, status string and
 * forever-free flag into texts and drawables through the private lookup helpers. During binding
 * the button's tag is set to the row index, and the click handler reads it back to report that
 * entry's charge type to the registered OnChargeItemClickListener.
 */
package com.mm.android.playmodule.liveplaybackmix.adapter;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.service.ChargeServiceDetailInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.PlayModuleResources.ColorRes;
import com.mm.android.playmodule.PlayModuleResources.DrawableRes;
import com.mm.android.playmodule.PlayModuleResources.IdRes2;
import com.mm.android.playmodule.PlayModuleResources.LayoutRes;
import com.mm.android.playmodule.PlayModuleResources.StringRes;
import com.mm.android.playmodule.utils.ThumbLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChargeServiceAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own copy of the entries; it may hold null slots, which bindHolder shows as
     * blank rows.
     */
    private final List<ChargeServiceDetailInfo> items = new ArrayList<>();
    private OnChargeItemClickListener clickListener;
    /**
     * Holds only the most recently built options, because buildImageOptions builds a new set for
     * every bound row.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Checks the share type first, then the forever-free flag, then active status, so the share
     * label wins over everything else. For example, a cloud storage entry that is not forever free
     * and has status soonExpire gets the get-more-time label, while the same entry with status
     * expired gets open-now.
     */
    private int getButtonTextResId(ChargeServiceDetailInfo item) {
        if ("deviceShareStrategy".equals(item.getChargeType())) {
            return StringRes.play_module_charge_service_btn_text_inc_people_to_share;
        } else if (item.isForeverFree()) {
            return StringRes.play_module_charge_service_btn_text_forever_free;
        } else if (isActiveStatus(item.getStrategyStatus())) {
            return StringRes.play_module_charge_service_btn_text_get_more_time;
        } else {
            return StringRes.play_module_charge_service_btn_text_open_now;
        }
    }

    /**
     * A new set is built on every call because the loading, empty-URL and failure images are the
     * icon of the given charge type. One shared instance would show the wrong icon on rows of
     * other types.
     */
    private DisplayImageOptions buildImageOptions(String chargeType) {
        imageOptions = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(getIconRes(chargeType))
                .showImageForEmptyUri(getIconRes(chargeType))
                .showImageOnFail(getIconRes(chargeType))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        return imageOptions;
    }

    /**
     * Forever-free entries get a fixed tip. Active entries (using or soonExpire) get the invalid
     * time followed by the expired-time suffix string. All others fall back to the entry's charge
     * profile text. itemView is used only to reach the resources.
     */
    private String getSubTip(ChargeServiceDetailInfo item, View itemView) {
        if (item.isForeverFree()) {
            return itemView.getResources().getString(StringRes.play_module_charge_service_sub_tip_forever_free);
        } else if (isActiveStatus(item.getStrategyStatus())) {
            return item.getInvalidTime() + itemView.getResources().getString(StringRes.play_module_time_expired);
        } else {
            return item.getChargeProfile();
        }
    }

    /**
     * Only using and soonExpire have their own badges; notExist, expired and any unknown or null
     * status share the no-cloud badge.
     */
    private int getBackgroundRes(ChargeServiceDetailInfo item) {
        if ("using".equals(item.getStrategyStatus())) {
            return DrawableRes.play_module_livepreview_service_bg_using;
        } else if ("notExist".equals(item.getStrategyStatus())) {
            return DrawableRes.play_module_livepreview_service_bg_nocloud;
        } else if ("expired".equals(item.getStrategyStatus())) {
            return DrawableRes.play_module_livepreview_service_bg_nocloud;
        } else if ("soonExpire".equals(item.getStrategyStatus())) {
            return DrawableRes.play_module_livepreview_service_bg_quicklyexpire;
        } else {
            return DrawableRes.play_module_livepreview_service_bg_nocloud;
        }
    }

    /**
     * A null status yields false, because the string literals are the receivers of equals.
     */
    private boolean isActiveStatus(String strategyStatus) {
        return "soonExpire".equals(strategyStatus)
                || "using".equals(strategyStatus);
    }

    /**
     * Share entries and all other types use separate sets of text; for share entries, soonExpire
     * reuses the using text. An unknown or null status in either branch falls through to the
     * generic not-exist text.
     */
    private int getStrategyTextRes(ChargeServiceDetailInfo item) {
        if ("deviceShareStrategy".equals(item.getChargeType())) {
            if ("using".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_device_share_strategy_using;
            } else if ("notExist".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_device_share_strategy_not_exist;
            } else if ("expired".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_device_share_strategy_expired;
            } else if ("soonExpire".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_device_share_strategy_using;
            }
        } else {
            if ("using".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_strategy_text_using;
            } else if ("notExist".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_strategy_text_not_exist;
            } else if ("expired".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_strategy_text_expired;
            } else if ("soonExpire".equals(item.getStrategyStatus())) {
                return StringRes.play_module_charge_service_strategy_text_soon_expired;
            }
        }
        return StringRes.play_module_charge_service_strategy_text_not_exist;
    }

    /**
     * Unknown or null charge types fall back to the cloud icon.
     */
    private int getIconRes(String chargeType) {
        if ("cloudStorageStrategy".equals(chargeType)) {
            return DrawableRes.play_module_mine_icon_cloud;
        } else if ("phoneAlarmStrategy".equals(chargeType)) {
            return DrawableRes.play_module_mine_icon_phone;
        } else if ("deviceShareStrategy".equals(chargeType)) {
            return DrawableRes.play_module_mine_icon_share;
        }
        return DrawableRes.play_module_mine_icon_cloud;
    }

    public ChargeServiceDetailInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * The row layout is inflated without a parent, so the root's layout attributes are not applied
     * at inflation. Each holder gets one listener that captures no entry; it looks up the entry on
     * every tap from the button's tag.
     */
    public ChargeViewHolder createHolder(ViewGroup parent, final int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.play_module_charge_service_item, null);
        final ChargeViewHolder holder = new ChargeViewHolder(view);
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row index written by bindHolder, so a recycled holder reports the
                // row it currently shows.
                if (items != null && items.size() > position) {
                    if (items.get((Integer) v.getTag()) != null) {
                        if (clickListener != null && v.getTag() != null) {
                            // The second argument is the entry's charge type, delivered as the
                            // listener's chargeStrategyId.
                            clickListener.onItemClick(v, items.get((Integer) v.getTag()).getChargeType(), (Integer) v.getTag());
                        }
                    }
                }
            }
        });
        return holder;
    }

    /**
     * Every view is written on each bind, for null and real entries alike, because recycled
     * holders keep whatever the previous row set.
     */
    public void bindHolder(ChargeViewHolder holder, int position) {
        if (items != null && items.size() > position) {
            // A null slot hides the name and icon and blanks the texts and badge. The tag is still
            // set so that a tap reads a valid index, and the null check in the click handler then
            // drops that tap.
            if (items.get(position) == null) {
                holder.labelMain.setVisibility(View.GONE);
                holder.icon.setVisibility(View.GONE);
                holder.labelState.setText("");
                holder.labelState.setBackgroundResource(0);
                holder.labelSub.setText("");
                holder.button.setText("");
                holder.button.setTag(position);
            } else {
                ChargeServiceDetailInfo item = items.get(position);
                holder.icon.setVisibility(View.VISIBLE);
                holder.labelMain.setVisibility(View.VISIBLE);
                holder.labelMain.setBackgroundColor(holder.labelMain.getResources().getColor(ColorRes.c43));

                holder.labelMain.setText(item.getChargeName());

                int strategyTextRes = getStrategyTextRes(item);
                // The text is set first so that its measured width can size the badge below.
                holder.labelState.setText(strategyTextRes);
                String stateText = holder.labelState.getText().toString();
                float width = holder.labelState.getPaint().measureText(stateText);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.labelState.getLayoutParams();

                // The badge is as wide as its text plus 6dp of slack converted to pixels; for
                // example, text measuring 80px at a density where 6dp is 18px gives a 98px badge.
                layoutParams.width = (int) width + ClickUtils.dp2px(holder.labelState.getContext(), 6.0F);
                layoutParams.topMargin = ClickUtils.dp2px(holder.labelState.getContext(), 3.0F);
                holder.labelState.setLayoutParams(layoutParams);
                holder.labelState.setPadding(0, 0, 0, ClickUtils.dp2px(holder.labelState.getContext(), 1.0F));

                int backgroundRes = getBackgroundRes(item);
                holder.labelState.setBackgroundResource(backgroundRes);

                String subTip = getSubTip(item, holder.labelSub);
                holder.labelSub.setText(subTip);

                int iconRes = getIconRes(item.getChargeType());
                // The static icon appears at once. The image loader below then replaces it with
                // the picture at picUrl, using the same icon as its loading, empty-URL and failure
                // image.
                holder.icon.setImageResource(iconRes);

                holder.button.setTag(position);
                int buttonTextResId = getButtonTextResId(item);
                holder.button.setText(buttonTextResId);

                String picUrl = item.getPicUrl();
                ImageLoader.getInstance().displayImage(picUrl, holder.icon, buildImageOptions(item.getChargeType()), new ThumbLoader(item.getDeviceId()));
            }
        }

    }

    public void setOnItemClickListener(OnChargeItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * Replaces the whole list with a copy of infos and redraws every row; later changes to infos
     * do not reach the adapter.
     */
    public void setItems(List<ChargeServiceDetailInfo> infos) {
        items.clear();
        items.addAll(infos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ChargeViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Looks up the row's child views by id once per inflated row, so binding never searches the
     * view hierarchy again.
     */
    static class ChargeViewHolder extends RecyclerView.ViewHolder {

        TextView labelMain;
        TextView labelState;
        TextView labelSub;
        TextView button;
        ImageView icon;

        public ChargeViewHolder(View itemView) {
            super(itemView);
            labelMain = (TextView) itemView.findViewById(IdRes2.text_label_main);
            labelState = (TextView) itemView.findViewById(IdRes2.text_label_state);
            labelSub = (TextView) itemView.findViewById(IdRes2.text_label_sub);
            button = (TextView) itemView.findViewById(IdRes2.btn_label);
            icon = (ImageView) itemView.findViewById(IdRes2.image);
        }
    }

    /**
     * Receives the tapped button, the entry's charge type and the row index.
     */
    public interface OnChargeItemClickListener {
        void onItemClick(View view, String chargeStrategyId, int position);
    }
}
