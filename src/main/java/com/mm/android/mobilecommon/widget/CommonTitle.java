/*
 * Inflates a layout and wires its eight clickable parts to one onClick, which maps the tapped view
 * to an ID_ constant. viewsAt maps a constant back to its views for enabling and for visibility
 * checks. The left and right slots each pair an icon with a text, and setTitleLeft and
 * setTitleRight choose between them by resource type through isString. A resource id of 0 hides a
 * part, while the setVisible methods set visibility directly.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;

/**
 * The title bar of the screens: a back icon on the left, a centred title, and up to three icons
 * or a text button on the right. Clicks report the position of the view that was tapped.
 */
public class CommonTitle extends RelativeLayout implements View.OnClickListener {
    public static final int ID_LEFT = 0;
    public static final int ID_LEFT_2 = 1;
    public static final int ID_RIGHT = 2;
    public static final int ID_RIGHT_2 = 3;
    public static final int ID_CENTER = 4;
    public static final int ID_RIGHT_3 = 5;

    public interface TitleClickListener {
        void onTitleClick(int id);
    }

    private final ImageView iconLeft;
    private final ImageView iconLeft2;
    private final TextView textLeft;
    private final TextView textCenter;
    private final ImageView iconRight;
    private final ImageView iconRight2;
    private final ImageView iconRight3;
    private final TextView textRight;
    private final View bottomLine;
    private TitleClickListener listener;

    public CommonTitle(Context context) {
        this(context, null);
    }

    /**
     * The inflated layout must contain every id looked up below. After the clicks are wired, the
     * icons, both side texts and the third right icon start hidden until a setter shows them.
     */
    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mobile_common_widget_common_title, this);
        iconLeft = findViewById(R.id.title_left_image);
        iconLeft2 = findViewById(R.id.title_left2_image);
        textLeft = findViewById(R.id.title_left_text);
        textCenter = findViewById(R.id.title_center);
        iconRight = findViewById(R.id.title_right_image);
        iconRight2 = findViewById(R.id.title_right2_image);
        iconRight3 = findViewById(R.id.title_right3_image);
        textRight = findViewById(R.id.title_right_text);
        bottomLine = findViewById(R.id.title_bottom_line);
        // textCenter is wired too, so a tap on the title reports ID_CENTER.
        for (View v : new View[]{iconLeft, textLeft, iconLeft2, textCenter, iconRight, textRight, iconRight2, iconRight3}) {
            v.setOnClickListener(this);
        }
        setIconLeft(0);
        setIconLeft2(0);
        setIconRight(0);
        setIconRight2(0);
        setVisibleRight3(GONE);
        textLeft.setVisibility(GONE);
        textRight.setVisibility(GONE);
    }

    /**
     * Sets the left icon, the right icon and the title; a 0 hides that part. A string given for an
     * icon shows as the button's text.
     */
    public void initView(int leftIconRes, int rightIconRes, int titleRes) {
        // A string id turns the slot into a text button by hiding the icon and filling the text. A
        // drawable id shows the icon, and textLeft keeps whatever visibility it had before.
        if (isString(leftIconRes)) {
            setIconLeft(0);
            setTitleLeft(leftIconRes);
        } else {
            setIconLeft(leftIconRes);
        }
        if (isString(rightIconRes)) {
            setIconRight(0);
            setTitleRight(rightIconRes);
        } else {
            setIconRight(rightIconRes);
        }
        setTitleTextCenter(titleRes);
    }

    private boolean isString(int resId) {
        // Checks 0 first because 0 is never a valid resource id. getResourceTypeName throws
        // Resources.NotFoundException for any other unknown id.
        return resId != 0 && "string".equals(getResources().getResourceTypeName(resId));
    }

    public void setOnTitleClickListener(TitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onTitleClick(positionOf(v));
        }
    }

    /**
     * Any view not matched above, which here is only textCenter, falls through to ID_CENTER.
     */
    private int positionOf(View v) {
        if (v == iconLeft || v == textLeft) return ID_LEFT;
        if (v == iconLeft2) return ID_LEFT_2;
        if (v == iconRight || v == textRight) return ID_RIGHT;
        if (v == iconRight2) return ID_RIGHT_2;
        if (v == iconRight3) return ID_RIGHT_3;
        return ID_CENTER;
    }

    /**
     * ID_LEFT and ID_RIGHT cover both the icon and the text of their slot. Any unknown position,
     * such as 4 or 99, maps to the title.
     */
    private View[] viewsAt(int position) {
        switch (position) {
            case ID_LEFT:
                return new View[]{iconLeft, textLeft};
            case ID_LEFT_2:
                return new View[]{iconLeft2};
            case ID_RIGHT:
                return new View[]{iconRight, textRight};
            case ID_RIGHT_2:
                return new View[]{iconRight2};
            case ID_RIGHT_3:
                return new View[]{iconRight3};
            default:
                return new View[]{textCenter};
        }
    }

    /** Enables the view at a position; a disabled one is dimmed and takes no clicks. */
    public void setTitleEnabled(boolean enabled, int position) {
        // Both views of a paired slot change together, and an alpha of 0.5 dims a disabled view.
        for (View v : viewsAt(position)) {
            v.setEnabled(enabled);
            v.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    public boolean isTitleEnabled(int position) {
        // Reads only the first view of the group, which is the icon for ID_LEFT and ID_RIGHT.
        // setTitleEnabled keeps it in step with the text.
        return viewsAt(position)[0].isEnabled();
    }

    public boolean isViewVisible(int position) {
        // Returns true as soon as any view of the group is visible, for example a right slot
        // showing only its text.
        for (View v : viewsAt(position)) {
            if (v.getVisibility() == VISIBLE) return true;
        }
        return false;
    }

    /**
     * An id of 0 only hides the view and leaves its old image set; any other id loads the image
     * and shows the view.
     */
    private static void setIcon(ImageView view, int resId) {
        if (resId == 0) {
            view.setVisibility(GONE);
        } else {
            view.setImageResource(resId);
            view.setVisibility(VISIBLE);
        }
    }

    /**
     * Follows the same rule as setIcon, for text: 0 hides the view and keeps its old text.
     */
    private static void setText(TextView view, int resId) {
        if (resId == 0) {
            view.setVisibility(GONE);
        } else {
            view.setText(resId);
            view.setVisibility(VISIBLE);
        }
    }

    public void setIconLeft(int resId) {
        setIcon(iconLeft, resId);
    }

    public boolean isIconLeftVisible() {
        return iconLeft.getVisibility() == VISIBLE;
    }

    public void setIconLeft2(int resId) {
        setIcon(iconLeft2, resId);
    }

    public void setIconRight(int resId) {
        setIcon(iconRight, resId);
    }

    public void setIconRight2(int resId) {
        setIcon(iconRight2, resId);
    }

    /** A string shows as the button's text, a drawable as its icon (the text hidden); 0 hides the text. */
    public void setTitleLeft(int resId) {
        setTitle(iconLeft, textLeft, resId);
    }

    public void setTitleRight(int resId) {
        setTitle(iconRight, textRight, resId);
    }

    /**
     * A non-string id, such as a drawable, goes to the icon and is then treated as 0, so the text
     * is hidden. A string id shows the text and leaves the icon as it was.
     */
    private void setTitle(ImageView icon, TextView text, int resId) {
        if (resId != 0 && !isString(resId)) {
            setIcon(icon, resId);
            resId = 0;
        }
        setText(text, resId);
    }

    public void setTitleTextCenter(int resId) {
        // Unlike the side parts, 0 sets the title to an empty string instead of hiding it.
        textCenter.setText(resId == 0 ? "" : getContext().getString(resId));
    }

    public void setTitleTextCenter(String text) {
        textCenter.setText(text);
    }

    /** The title's horizontal gravity (Gravity.START, ...); it stays vertically centred unless a vertical gravity is given. */
    public void setTitleGravity(int gravity) {
        // CENTER_VERTICAL is added only when the given gravity has no vertical bits. For example,
        // Gravity.START becomes START | CENTER_VERTICAL, while Gravity.TOP is kept as given.
        textCenter.setGravity((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0 ? gravity | Gravity.CENTER_VERTICAL : gravity);
    }

    public void setTextColorLeft(int colorRes) {
        // Takes a colour resource id, not a colour value, and resolves it through Resources.
        textLeft.setTextColor(getResources().getColor(colorRes));
    }

    public void setTextColorCenter(int colorRes) {
        textCenter.setTextColor(getResources().getColor(colorRes));
    }

    public void setTextColorRight(int colorRes) {
        textRight.setTextColor(getResources().getColor(colorRes));
    }

    public void setVisibleRight(int visibility) {
        // Acts only on the icon; textRight keeps its own visibility.
        iconRight.setVisibility(visibility);
    }

    public void setVisibleRight2(int visibility) {
        iconRight2.setVisibility(visibility);
    }

    public void setVisibleRight3(int visibility) {
        iconRight3.setVisibility(visibility);
    }

    public void setVisibleBottom(int visibility) {
        bottomLine.setVisibility(visibility);
    }

    public TextView getTextViewCenter() {
        return textCenter;
    }

    public TextView getTextViewRight() {
        return textRight;
    }

    public ImageView getTextViewRight2() {
        return iconRight2;
    }
}
