package com.mm.android.devicehomemodule.p_home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.p_devicelist.DeviceListActivity;
import com.mm.android.devicehomemodule.views.CyclicPageIndicator;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.jazzyviewpager.OutlineContainer;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GroupSettingsGuildDialog extends BaseDialogFragment implements View.OnClickListener {


    /**
     * The length of this array sets the indicator count, the modulo in instantiateItem, and how
     * the start page is rounded.
     */
    private final int[] guildPictures = {R.drawable.setting_pic_group01, R.drawable.setting_pic_group02,  R.drawable.setting_pic_group03};

    private ViewPager pager;
    private CyclicPageIndicator indicator;
    @Override
    public void onResume() {
        super.onResume();
        updateDialogSize();
    }

    /**
     * Skipped when the activity is gone. Any exception while reading the window attributes leaves
     * params null, and then the size is left unchanged.
     */
    private void updateDialogSize() {
        if(getActivity() == null  || getActivity().isFinishing()) {
            return;
        }

        WindowManager.LayoutParams params = null;
        try {
            params = getDialog().getWindow().getAttributes();
        }
        catch (Exception e) {
        }

        if(params != null) {
            // For example, if getScreenRatio returns 3.0, then y = -(3.0 * 100 / 3.0) = -100
            // pixels.
            params.y= (int)(-(ClickUtils.getScreenRatio(getActivity()) * 100 / 3.0f));

            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            int orientation = getResources().getConfiguration().orientation;
            if(orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Both sides are cut to four fifths with integer division; for example, a 1080 by
                // 2340 display gives 864 by 1872.
                params.width = dm.widthPixels * 4 / 5;
                params.height = dm.heightPixels * 4 / 5;
            }
            else if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // The display metrics already follow the current orientation, so the dialog takes
                // its width and height from the landscape screen sides.
                params.width = dm.widthPixels * 4 / 5;
                params.height = dm.heightPixels * 4 / 5;
            }
            else {
                params.width = dm.widthPixels * 4 / 5;
                params.height = dm.heightPixels * 4 / 5;
            }
            getDialog().getWindow().setAttributes(params);
        }
    }
    /**
     * The dialog and its content are built here with the custom style, not through onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(),
                R.style.checks_dialog);// 创建自定义样式dialog
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_group_setting_guild, null, false);// 得到加载view
        initViews(layout);

        dialog.setContentView(layout);
        return dialog;
    }



    private void initViews(View layout) {
        pager = (ViewPager) layout.findViewById(R.id.pager);
        indicator = (CyclicPageIndicator) layout.findViewById(R.id.indicator);
        TextView tipView = (TextView) layout.findViewById(R.id.group_settings_guild_tip);

        GuildPagerAdapter adapter = new GuildPagerAdapter();
        pager.setAdapter(adapter);
        layout.findViewById(R.id.i_know).setOnClickListener(this);
        indicator.setIndicatorCount(guildPictures.length);
        // The start page is 1000 / 2 / 3 * 3 = 498, and 498 % 3 = 0, so the first picture shows
        // with about 500 pages to swipe in either direction.
        pager.setCurrentItem(adapter.getCount() / 2 / guildPictures.length * guildPictures.length);
        // The indicator is attached 200 ms later, once the pager already has its adapter and start
        // page.
        pager.postDelayed(new Runnable() {
            @Override
            public void run() {
                indicator.setViewPager(pager);
            }
        }, 200);


        SpannableString style = new SpannableString(getResources().getString(R.string.group_settings_guild_tip));
        // The link phrase from the string resource is compiled as a regular expression, so any
        // regex characters in it take effect. Every match gets its own clickable span, and with no
        // match the tip stays plain text.
        Pattern pattern = Pattern.compile(getResources().getString(R.string.group_settings_guild_tip_hyperlink));
        Matcher matcher = pattern.matcher(style);

// 找到所有超链接并且添加效果
        while (matcher.find()) {
            style.setSpan(new ClickableSpan() {
                @Override@SensorsDataInstrumented
                public void onClick(View view) {
                    if (getActivity() == null) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    Intent intent = new Intent(getActivity(), DeviceListActivity.class);
                    getActivity().startActivity(intent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The links are drawn in colour c10, filled and underlined.
                    ds.setColor(getResources().getColor(R.color.c10));
                    ds.setStyle(Paint.Style.FILL_AND_STROKE);//画实心
                    ds.setUnderlineText(true);
                }
            }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        tipView.setText(style);
        // LinkMovementMethod is what delivers taps on a TextView to its ClickableSpans.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private class GuildPagerAdapter extends PagerAdapter{

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // A fixed large count gives the look of endless paging over the three pictures.
            return 1000;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each position gets a fresh ImageView built with the application context and placed
            // at index 0 of the container.
            ImageView imgView = new ImageView(pager.getContext().getApplicationContext());
            imgView.setImageResource(guildPictures[position %guildPictures.length]);
            container.addView(imgView, 0);
            return imgView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A view wrapped in OutlineContainer counts as this page when its first child is the
            // object; a plain view must be the object itself.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == object;
            } else {
                return view == object;
            }
        }

    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        if(view.getId() == R.id.i_know){
            // dismissAllowingStateLoss also works after the activity has saved its state, where a
            // plain dismiss would throw.
            dismissAllowingStateLoss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The indicator is released when the dialog fragment is destroyed.
        indicator.release();
    }
}
