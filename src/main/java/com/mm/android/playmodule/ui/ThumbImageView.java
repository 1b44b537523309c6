package com.mm.android.playmodule.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The thumbnail of the last snapshot or recording, shown for a while over the window it came
 * from; a tap tells the listener which file it shows.
 */
public class ThumbImageView extends ImageView {
    private String path;

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setThumbImageOnClickListener(final ThumbClickListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onThumbClick(path);
            }
        });
    }

    /** position: the window's place on its page (0..3), 5 for a window shown alone. */
    public void show(String path, ViewGroup parent, int position) {
        this.path = path;
        setImageBitmap(BitmapFactory.decodeFile(path));
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public interface ThumbClickListener {
        default void onThumbClick(String path) {
        }
    }
}
