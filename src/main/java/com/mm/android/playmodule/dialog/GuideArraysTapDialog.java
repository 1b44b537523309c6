/*
 * Shows a series of one-time tap guides as an image laid over this dialog's layout. Static build*
 * methods read a key list from a string-array resource in order. They skip keys already stored as
 * true in PreferenceHelper and create a GuideItem for each key whose feature or layout condition
 * holds. A caller passes such a list to setGuides, and can call setListeners and setNoTitle,
 * before the dialog is created. onCreateDialog inflates the layout and fires the show listener.
 * attachGuide then adds an ImageView for the first unseen guide to the FrameLayout that holds the
 * main view. Each tap on the main view stores the current guide's key as true and moves the image
 * to the next unseen guide, dismissing when none is left.
 */
package com.mm.android.playmodule.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.PreferenceHelper;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.ArrayList;
import java.util.List;

public class GuideArraysTapDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The ordered guides to show. It is final and refilled by setGuides, and its order is the
     * order in which taps step through guides.
     */
    private final ArrayList<GuideItem> guides = new ArrayList<>();
    private DialogInterface.OnShowListener showListener;
    private DialogInterface.OnDismissListener dismissListener;
    private boolean noTitle;

    public GuideArraysTapDialog() {
    }

    public static GuideArraysTapDialog newInstance() {
        return new GuideArraysTapDialog();
    }

    /**
     * Forwards to the dismiss listener and then clears both listeners, so they are not held or
     * fired again on a later dismissal.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
            this.showListener = null;
            this.dismissListener = null;
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onDetach() {
        this.showListener = null;
        this.dismissListener = null;
        super.onDetach();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a host activity no dialog is built.
        if (this.getActivity() == null) {
            return null;
        } else {
            Dialog dialog = new Dialog(this.getActivity(), R.style.mobile_common_checks_dialog);
            View view = ((LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.play_module_guide_tap_dialog, null, false);

            try {
                if (this.noTitle) {
                    // Feature 1 is Window.FEATURE_NO_TITLE. It is requested before setContentView
                    // because window features have to be requested before content is set.
                    dialog.getWindow().requestFeature(1);
                }

                dialog.setContentView(view);
                // The show listener fires only when there is at least one guide to display.
                if (this.showListener != null && this.guides != null && this.guides.size() > 0) {
                    this.showListener.onShow(dialog);
                }

                this.attachGuide(view);
            } catch (UnsupportedOperationException e) {
                // On this failure the same show and attach steps still run, and the dialog is then
                // dismissed at once.
                e.printStackTrace();
                if (this.showListener != null && this.guides != null && this.guides.size() > 0) {
                    this.showListener.onShow(dialog);
                }

                this.attachGuide(view);
                this.dismissAllowingStateLoss();
            }

            return dialog;
        }
    }

    public void setListeners(DialogInterface.OnShowListener showListener, DialogInterface.OnDismissListener dismissListener) {
        // Both listeners are required. If either is null, neither is stored and a
        // NullPointerException is thrown.
        if (showListener != null && dismissListener != null) {
            this.showListener = showListener;
            this.dismissListener = dismissListener;
        } else {
            throw new NullPointerException("show and dismiss must be pair!");
        }
    }

    private void attachGuide(View view) {
        // Dismisses when there is no activity or no guide, the layout lacks R.id.main,
        // PreferenceHelper is unavailable, or every guide has already been seen. The image is
        // added only when main's parent is a FrameLayout.
        if (this.getActivity() != null && this.guides != null && this.guides.size() != 0) {
            View mainView = view.findViewById(R.id.main);
            if (mainView == null) {
                this.dismissAllowingStateLoss();
            } else {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this.getActivity().getApplicationContext());
                if (preferenceHelper == null) {
                    this.dismissAllowingStateLoss();
                } else {
                    ViewParent parent = mainView.getParent();
                    if (parent instanceof FrameLayout) {
                        GuideItem item = this.findGuideFrom(0, preferenceHelper);
                        if (item == null) {
                            this.dismissAllowingStateLoss();
                        } else {
                            ImageView imageView = new ImageView(mainView.getContext());
                            // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
                            params.gravity = item.getGravity();
                            // Left and top margins come from the item's getters, the right margin
                            // is 0, and the bottom margin comes from its bottomMargin field.
                            params.setMargins(item.getLeftMargin(), item.getTopMargin(), 0, item.bottomMargin);
                            imageView.setLayoutParams(params);
                            imageView.setScaleType(ImageView.ScaleType.CENTER);
                            imageView.setImageResource(item.getImageRes());
                            // The tag records which GuideItem is on screen. onClick reads it to
                            // know which key to mark and where to resume.
                            imageView.setTag(item);
                            // Tapping the main view advances the guide.
                            mainView.setOnClickListener(this);
                            ((FrameLayout) parent).addView(imageView);
                        }
                    }
                }
            }
        } else {
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        ImageView imageView = null;
        // Finds the guide image as the last child of main's FrameLayout parent, relying on
        // attachGuide having added it last.
        if (v.getId() == R.id.main && v.getParent() instanceof FrameLayout) {
            FrameLayout parent = (FrameLayout) v.getParent();
            if (parent != null && parent.getChildCount() > 0) {
                View child = parent.getChildAt(parent.getChildCount() - 1);
                if (child instanceof ImageView) {
                    imageView = (ImageView) child;
                }
            }
        }

        // Each early exit dismisses, but still reports the click to the tracking helper before
        // returning.
        if (imageView == null) {
            this.dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        GuideItem tag = (GuideItem) imageView.getTag();
        if (tag == null) {
            this.dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(UnifiedApi.getAppProvider().getAppContext());
        if (preferenceHelper == null) {
            this.dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // The shown guide is marked as seen before the next one is chosen, so it is skipped in
        // this and later sessions.
        if (tag.getKey() != null) {
            preferenceHelper.putBoolean(tag.getKey(), true);
        }

        GuideItem currItem = null;
        int size = this.guides.size();

        // Finds the tag's index by identity. For example, with 3 guides and the tag at index 0,
        // the search restarts from index 1 and skips keys already true. A tag at the last index
        // leaves currItem null, which dismisses the dialog.
        for (int i = 0; i < size; ++i) {
            if (tag == this.guides.get(i) && i < this.guides.size() - 1) {
                currItem = this.findGuideFrom(i + 1, preferenceHelper);
                break;
            }
        }

        if (currItem == null) {
            this.dismissAllowingStateLoss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        // Reuses the same ImageView for the next guide. Unlike attachGuide, this path sets the
        // left margin to 0.
        imageView.setTag(currItem);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.gravity = currItem.getGravity();
        params.setMargins(0, currItem.getTopMargin(), 0, currItem.bottomMargin);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(currItem.getImageRes());

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Returns the first guide at or after start whose key is not stored as true, or null if there
     * is none. With a null helper it returns the guide at start, if one exists.
     */
    private GuideItem findGuideFrom(int start, PreferenceHelper preferenceHelper) {
        GuideItem item = null;

        for (int i = start; i < this.guides.size(); ++i) {
            if (preferenceHelper == null || !preferenceHelper.getBoolean(this.guides.get(i).getKey())) {
                item = this.guides.get(i);
                break;
            }
        }

        return item;
    }

    /**
     * Converts 52 dp to pixels. This serves as the base offset for several top margins in the
     * build methods.
     */
    private static int getTopOffset(Context context) {
        return ClickUtils.dp2px(context, 52.0F);
    }

    public static ArrayList<GuideItem> buildMediaPlayGuides(List<String> ids, DHChannel channel, DHDevice device, LCVideoView videoView) {
        // Returns null when videoView is null or the key array is empty, and otherwise returns a
        // possibly empty list.
        if (videoView == null) {
            return null;
        } else {
            Context context = videoView.getContext();
            Resources resources = context.getResources();
            String[] keys = resources.getStringArray(R.array.play_module_guide_for_media_play_init);
            if (keys.length == 0) {
                return null;
            } else {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context.getApplicationContext());
                ArrayList<GuideItem> guides = new ArrayList<>();
                String[] keyArray = keys;
                int count = keys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keyArray[index];
                    if (preferenceHelper == null || !preferenceHelper.getBoolean(key)) {
                        if (TextUtils.equals(key, "media_play_is_tc5s_first_shown")) {
                            if (ids != null && ids.size() == 1 && device != null && !device.isShare()) {
                                if (MediaPlayFuncSupportUtils.isSupportWeatherAndMessage(channel, device)) {
                                    // The two sub-guides use keys formed by string concatenation:
                                    // the key, then the user id, then 1 or 2. For user id "u7"
                                    // this gives the key plus "u71" and the key plus "u72". These
                                    // are the keys onClick later marks. They require a
                                    // PreferenceHelper, a single id, a device that is not shared,
                                    // and weather/message support.
                                    if (preferenceHelper != null && !preferenceHelper.getBoolean(key + UnifiedApi.getAccountProvider().getUserId() + 1)) {
                                        guides.add(new GuideItem(49, getTopOffset(context) + 96, R.mipmap.play_module_guide_video_weather, key + UnifiedApi.getAccountProvider().getUserId() + 1));
                                    }

                                    if (preferenceHelper != null && !preferenceHelper.getBoolean(key + UnifiedApi.getAccountProvider().getUserId() + 2)) {
                                        guides.add(new GuideItem(49, getTopOffset(context) + 96, R.mipmap.play_module_guide_video_leavemessage, key + UnifiedApi.getAccountProvider().getUserId() + 2));
                                    }
                                }
                            }
                        } else if (TextUtils.equals(key, "media_play_slide_guide_shown")) {
                            // The slide guide is added only when the video view has more than one
                            // page.
                            if (videoView.getPageSize() > 1) {
                                guides.add(new GuideItem(49, getTopOffset(context) + 96, R.mipmap.play_module_guide_4screens_slide, key));
                            }
                        } else if (TextUtils.equals(key, "media_play_record_check_guide")) {
                            if (MediaPlayFuncSupportUtils.isSupportRecordCheck(channel, device)) {
                                // The value passed is half the screen width in pixels, plus the 52
                                // dp offset, minus ClickUtils.toPixelSize(30) for this view's
                                // context.
                                int right = (context.getResources().getDisplayMetrics().widthPixels / 2) + getTopOffset(context) - ClickUtils.toPixelSize(videoView.getContext(), 30.0F);
                                guides.add(new GuideItem(49, right, R.mipmap.play_module_guide_check_record, key));
                            }
                        } else if (TextUtils.equals(key, "media_play_ptz_check_guide") && MediaPlayFuncSupportUtils.isSupportPtz(channel, device)) {
                            guides.add(new GuideItem(81, 0, R.mipmap.play_module_guide_check_ptz, key));
                        }
                    }
                }

                return guides;
            }
        }
    }

    /**
     * The scale guide is left out when hasDeviceDivisionMode is true. Returns null without an app
     * context or when the key array is empty.
     */
    public static ArrayList<GuideItem> buildContinueRecordGuides(boolean hasDeviceDivisionMode) {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        if (context == null) {
            return null;
        } else {
            Resources resources = context.getResources();
            String[] keys = resources.getStringArray(R.array.play_module_guide_for_continue_record);
            if (keys.length == 0) {
                return null;
            } else {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                ArrayList<GuideItem> guides = new ArrayList<>();
                String[] keyArray = keys;
                int count = keys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keyArray[index];
                    if (preferenceHelper == null || !preferenceHelper.getBoolean(key)) {
                        if (TextUtils.equals(key, "media_play_continue_record_guide")) {
                            // Half the 52 dp offset minus 20. For example, an offset of 156 px
                            // gives 78 - 20 = 58.
                            int topMagrin = getTopOffset(context) / 2 - 20;
                            guides.add(new GuideItem(17, topMagrin, R.mipmap.play_module_guide_continue_record, key));
                        } else if (TextUtils.equals(key, "media_play_continue_record_scale_guide") && !hasDeviceDivisionMode) {
                            // Integer math, multiplying before dividing. A 1080 px wide screen
                            // with a 156 px offset gives 864 + 156 = 1020.
                            int topMagrin = context.getResources().getDisplayMetrics().widthPixels * 4 / 5 + getTopOffset(context);
                            guides.add(new GuideItem(49, topMagrin, R.mipmap.play_module_guide_continue_record_scale, key));
                        }
                    }
                }

                return guides;
            }
        }
    }

    /**
     * Keeps a panorama guide and a collections guide, each only when the channel and device
     * support that feature.
     */
    public static ArrayList<GuideItem> buildPanoramaGuides(DHChannel channel, DHDevice device) {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        if (context == null) {
            return null;
        } else {
            Resources resources = context.getResources();
            String[] keys = resources.getStringArray(R.array.play_module_guide_for_panorama_view);
            if (keys.length == 0) {
                return null;
            } else {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                ArrayList<GuideItem> guides = new ArrayList<>();
                String[] keyArray = keys;
                int count = keys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keyArray[index];
                    if (preferenceHelper == null || !preferenceHelper.getBoolean(key)) {
                        if (TextUtils.equals(key, "media_play_panorama_guide")) {
                            if (MediaPlayFuncSupportUtils.isSupportPanorama(channel, device)) {
                                GuideItem item = new GuideItem(81, 0, R.mipmap.play_module_guide_panorama, key);
                                // 156 is passed to setMargins unchanged, so it acts as a raw pixel
                                // bottom margin.
                                item.bottomMargin = 156;
                                guides.add(item);
                            }
                        } else if (TextUtils.equals(key, "media_play_collections_guide") && MediaPlayFuncSupportUtils.isSupportCollections(channel, device)) {
                            GuideItem item = new GuideItem(81, 0, R.mipmap.play_module_guide_collections, key);
                            item.bottomMargin = 156;
                            guides.add(item);
                        }
                    }
                }

                return guides;
            }
        }
    }

    /**
     * Only the cloud-record speed key produces a guide here. Any other key in the array is
     * ignored.
     */
    public static ArrayList<GuideItem> buildSpeedGuides() {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        if (context == null) {
            return null;
        } else {
            Resources resources = context.getResources();
            String[] keys = resources.getStringArray(R.array.play_module_speed_guide);
            if (keys.length == 0) {
                return null;
            } else {
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                ArrayList<GuideItem> guides = new ArrayList<>();
                String[] keyArray = keys;
                int count = keys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keyArray[index];
                    if (preferenceHelper == null || !preferenceHelper.getBoolean(key)) {
                        if (TextUtils.equals(key, "media_play_is_cloud_record_speed_guide_shown")) {
                            int topMagrin = getTopOffset(context) / 2 - 20;
                            guides.add(new GuideItem(17, topMagrin, R.mipmap.play_module_guide_videotape_slide11, key));
                        }
                    }
                }

                return guides;
            }
        }
    }

    /**
     * isFloodLight chooses which key array is read.
     */
    public static ArrayList<GuideItem> buildLightGuides(boolean isFloodLight, View btnRoot) {
        Context context = UnifiedApi.getAppProvider().getAppContext();
        if (context == null) {
            return null;
        } else {
            Resources resources = context.getResources();
            String[] keys = isFloodLight ? resources.getStringArray(R.array.play_module_guide_flood_light) : resources.getStringArray(R.array.play_module_guide_spot_light);
            if (keys.length == 0) {
                return null;
            } else {
                int[] location = new int[2];
                // With a null btnRoot the location stays (0, 0), so rootTop comes out negative.
                if (btnRoot != null) {
                    btnRoot.getLocationOnScreen(location);
                }

                // The button's screen y minus the status bar height and 30 dp. For example, y 1500
                // with a 72 px status bar, and 30 dp converted to 90 px, gives 1338.
                int rootTop = location[1] - ClickUtils.getStatusBarHeight(context) - ClickUtils.dp2px(context, 30.0F);
                PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(context);
                ArrayList<GuideItem> guides = new ArrayList<>();
                String[] keyArray = keys;
                int count = keys.length;

                for (int index = 0; index < count; ++index) {
                    String key = keyArray[index];
                    if (preferenceHelper == null || !preferenceHelper.getBoolean(key)) {
                        if (TextUtils.equals(key, "media_play_flood_siren_guide")) {
                            guides.add(new GuideItem(48, rootTop, R.mipmap.slide12, key));
                        } else if (TextUtils.equals(key, "media_play_flood_light_guide")) {
                            // The flood-light and go-to-settings guides are added only when the
                            // app type is 1.
                            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                                guides.add(new GuideItem(1, rootTop, R.mipmap.slide14, key));
                            }
                        } else if (TextUtils.equals(key, "media_play_flood_go_setting_guide")) {
                            if (UnifiedApi.getAppProvider().getAppType() == 1) {
                                guides.add(new GuideItem(1, 0, R.mipmap.slide15, key));
                            }
                        } else if (TextUtils.equals(key, "media_play_spot_siren_guide")) {
                            guides.add(new GuideItem(48, rootTop, R.mipmap.slide12, key));
                        } else if (TextUtils.equals(key, "media_play_spot_light_guide")) {
                            guides.add(new GuideItem(48, rootTop, R.mipmap.slide13, key));
                        }
                    }
                }

                return guides;
            }
        }
    }

    /**
     * A null list is ignored and the previous guides are kept. Otherwise the entries are copied
     * into the final list. Call this before the dialog is created, because onCreateDialog reads
     * the guides then.
     */
    public void setGuides(ArrayList<GuideItem> guides) {
        if (guides != null) {
            this.guides.clear();
            this.guides.addAll(guides);
        }
    }

    /**
     * Read only in onCreateDialog, so it must be set before the dialog is created.
     */
    public void setNoTitle(boolean noTitle) {
        this.noTitle = noTitle;
    }
}
