/*
 * Shows favourite entries as fixed-size tiles in a RecyclerView, each with a name and a cover
 * image, or an empty placeholder tile. setItems copies the entries, pads lists of one or two
 * entries with null slots up to three, and refreshes. bindHolder renders those null slots as
 * disabled empty tiles. The root layout's tag holds the row index, which the click handler uses to
 * report the tapped entry's name and index. setSelectedPosition marks one tile as selected when it
 * is next bound.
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

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.liveplaybackmix.entity.FavAdapterItemBean;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavAdapter extends RecyclerView.Adapter {
    private final List<FavAdapterItemBean> items = new ArrayList<>();
    private OnFavItemClickListener clickListener;
    /**
     * -1 means no tile is selected, because no row index equals it.
     */
    private int selectedPosition = -1;
    private DisplayImageOptions imageOptions;

    // pads a short non-empty list with empty placeholder items up to three entries
    private void padItems() {
        // With one entry, the first null makes the size 2, so the second check adds another null;
        // with two entries, one null brings the size to 3. An empty list stays empty, and lists of
        // three or more are left alone.
        if (items != null && items.size() > 0 && items.size() < 3) {
            items.add(null);
            if (items.size() == 2) {
                items.add(null);
            }
        }
    }

    /**
     * Built once and shared by every tile, since all tiles use the same black cover as loading,
     * empty-URL and failure image.
     */
    private DisplayImageOptions buildImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.play_module_fav_cover_black)
                    .showImageForEmptyUri(R.drawable.play_module_fav_cover_black)
                    .showImageOnFail(R.drawable.play_module_fav_cover_black)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return imageOptions;
    }

    public FavViewHolder createHolder(ViewGroup parent, final int position) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.play_module_item_fav_point_pic, null);
        FavViewHolder viewHolder = new FavViewHolder(itemView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Each tile is two fifths of the screen width with a 16:9 shape; on a screen 1080px wide
        // that gives 432 by 243 pixels.
        int width = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        lp.width = width * 2 / 5;
        lp.height = lp.width * 9 / 16;
        itemView.setLayoutParams(lp);
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items != null) {
                    if (items.size() > position) {
                        // The index comes from the tag set in bindHolder. Placeholder tiles are
                        // also disabled there, and their null entry stops the callback here.
                        if (items.get((Integer) v.getTag()) != null) {
                            if (clickListener != null) {
                                if (v.getTag() != null) {
                                    clickListener.onItemClick(v,items.get((Integer) v.getTag()).getName(),(Integer) v.getTag());
                                }
                            }
                        }
                    }
                }
            }
        });
        return viewHolder;
    }

    /**
     * Only stores the index and redraws nothing, so the caller must refresh the affected rows for
     * the highlight to move.
     */
    public synchronized void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void bindHolder(FavViewHolder holder, int position) {
        if (items != null && items.size() > position) {
            // Selection is set on every bind because a recycled tile may still carry the state of
            // the row it showed before.
            if (position == selectedPosition) {
                holder.rootLayout.setSelected(true);
            } else {
                holder.rootLayout.setSelected(false);
            }
            // A null slot added by padItems shows only the empty text, and is disabled so it
            // performs no clicks.
            if (items.get(position) == null) {
                holder.nameText.setVisibility(View.GONE);
                holder.thumb.setVisibility(View.GONE);
                holder.emptyText.setVisibility(View.VISIBLE);
                holder.rootLayout.setTag(position);
                holder.rootLayout.setEnabled(false);
            } else {
                FavAdapterItemBean item = items.get(position);
                holder.thumb.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.VISIBLE);
                holder.emptyText.setVisibility(View.GONE);
                holder.rootLayout.setEnabled(true);
                holder.rootLayout.setTag(position);
                String name = item.getName();
                holder.nameText.setText(name);
                String picUrl = item.getPicUrl();
                ImageLoader.getInstance().displayImage(picUrl, holder.thumb, buildImageOptions(), new CoverImageRequest(item.getDeviceSnCode()));
            }
        }
    }

    public void setOnItemClickListener(OnFavItemClickListener listener) {
        clickListener = listener;
    }

    /**
     * The passed list is copied, so padding adds nulls only to the adapter's list, never to the
     * caller's.
     */
    public void setItems(List<FavAdapterItemBean> items) {
        this.items.clear();
        this.items.addAll(items);
        padItems();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FavViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the tile's child views, looked up once by id.
     */
    static class FavViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView emptyText;
        final ImageView thumb;
        final RelativeLayout rootLayout;

        public FavViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.root_layout);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
            emptyText = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }

    /**
     * Receives the tapped tile, the entry's name and its row index.
     */
    public interface OnFavItemClickListener {
         void onItemClick(View view, String name,int position);
    }
}
