/*
 * Pages through local photos, one per path. Each page gets a new ImageView that ImageLoader fills
 * from the file, and the view is removed when the pager drops the page.
 */
package com.mm.android.easy4ip.me.localfile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.mm.android.mobilecommon.widget.jazzyviewpager.JazzyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * The full-screen local photos, one page each.
 */
public class ReviewPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> paths;
    private final JazzyViewPager pager;

    public ReviewPagerAdapter(Context context, List<String> paths, JazzyViewPager pager) {
        this.context = context;
        this.paths = paths;
        this.pager = pager;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView photo = new ImageView(context);
        ImageLoader.getInstance().displayImage("file://" + paths.get(position), photo);
        container.addView(photo, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Registers the page's view with the JazzyViewPager under its position so the pager can
        // look the view up by that position.
        pager.setObjectForPosition(photo, position);
        return photo;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for each page is the ImageView itself, so a view matches only its own
        // object.
        return view == object;
    }
}
