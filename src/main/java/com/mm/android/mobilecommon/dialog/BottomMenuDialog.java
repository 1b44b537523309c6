/*
 * Bottom menu dialog whose buttons, title and message come from the fragment arguments and are
 * built once in onCreateView. Setters add listeners, an optional cancel button, a tip view and
 * outside-tap dismissal. setShowCancel and setTip are read during view creation, so they must be
 * called before the dialog is shown. Each button carries its CommonMenu4Lc as its view tag.
 * onClick reads that tag, passes it to the menu listener unless it is the generated cancel item,
 * and then dismisses; onDismiss forwards to an optional dismiss listener.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.widget.CommonMenu4Lc;

import java.util.List;

/**
 * Common dialog
 */

public class BottomMenuDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Each menu item from "BUTTON_KEY_LIST" becomes a button. Tapping any of these buttons notifies the menu
     * listener and then dismisses the dialog.
     */
    private List<CommonMenu4Lc> menuItems;
    private ViewGroup buttonContainer;
    private TextView titleView;
    private TextView messageView;
    private FrameLayout extraContainer;
    private DialogInterface.OnDismissListener dismissListener;
    private OnMenuItemClickListener menuListener;
    /**
     * Read by outsideClickListener and applied to the dialog in onActivityCreated; it is false
     * unless set.
     */
    private boolean cancelOnTouchOutside = false;
    /**
     * Read only in onCreateView, and only when arguments exist.
     */
    private boolean showCancel;
    private String tipText;
    /**
     * 0 means no tip, and showTip then adds nothing.
     */
    private int tipLayoutRes;
    /**
     * Holds the generated cancel item; onClick compares button tags against it by reference so
     * that the menu listener is skipped for cancel.
     */
    private CommonMenu4Lc cancelMenu;

    private View rootView;

    /**
     * Attached to the root view in onViewCreated, so taps that reach the root dismiss the dialog
     * only while cancelOnTouchOutside is true.
     */
    private View.OnClickListener outsideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (cancelOnTouchOutside) {
                BottomMenuDialog.this.dismiss();
            }
        }
    };

    /**
     * Runs after extraContainer is looked up in onCreateView. The tip layout must contain a
     * TextView with id share_close_time. The tip takes the title's place: because this runs after
     * the title is set, the title is hidden even when a TITLE argument was given.
     */
    private void showTip() {
        if (extraContainer != null && tipLayoutRes != 0) {
            View view = LayoutInflater.from(getContext()).inflate(tipLayoutRes, null);
            TextView tipView = (TextView) view.findViewById(R.id.share_close_time);
            tipView.setText(tipText);
            extraContainer.addView(view);
            extraContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * Each styling field is applied only when set: non-zero for resource ids, and not -1 for text
     * size, which is in pixels. Margins are read from a four-element array as left, top, right,
     * bottom. Height comes from a dimension resource, and width fills the container.
     */
    private void addMenuButton(ViewGroup buttonContainer, LayoutInflater inflater, CommonMenu4Lc menu) {
        Button buttonItem = (Button) inflater.inflate(R.layout.mobile_common_dialog_bottom_item_layout, null);
        if (menu.getStringId() != 0) {
            buttonItem.setText(menu.getStringId());
        }

        if (menu.getTextAppearance() != 0) {
            buttonItem.setTextAppearance(getActivity(), menu.getTextAppearance());
        }
        if (menu.getDrawId() != 0) {
            buttonItem.setBackgroundResource(menu.getDrawId());
        }
        if (menu.getColorId() != 0) {
            buttonItem.setTextColor(getResources().getColorStateList(menu.getColorId()));
        }
        if (menu.getTextSize() != -1) {
            buttonItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, menu.getTextSize());
        }

        // onClick recovers the menu item from this tag.
        buttonItem.setTag(menu);
        buttonItem.setOnClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                this.getResources().getDimensionPixelSize(R.dimen.mobile_common_lc_common_menu_height));
        layoutParams.setMargins(menu.getMargins()[0], menu.getMargins()[1], menu.getMargins()[2], menu.getMargins()[3]);

        buttonContainer.addView(buttonItem, layoutParams);
    }

    public void setTip(@LayoutRes int layoutRes, String tip) {
        tipLayoutRes = layoutRes;
        tipText = tip;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /** With true, a cancel button that only closes the menu follows the menu's items. */
    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setMenuListener(OnMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Stores the flag for later and applies it at once if a dialog already exists; any exception
     * here is ignored, so the setter can be called before the fragment has a dialog.
     */
    public void setCancelOnTouchOutside(boolean cancelOnTouchOutside) {
        this.cancelOnTouchOutside = cancelOnTouchOutside;
        try {
            if (getDialog() != null) {
                getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
            }
        } catch (Exception ingore) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reapplies the stored flag, because a setter call made before showing had no dialog to
        // update.
        getDialog().setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    @Override
    public void onClick(View view) {
        // Only the generated cancel item is excluded, by reference. The dialog closes after every
        // tap, whether or not a listener is set.
        if (menuListener != null && view.getTag() != cancelMenu) {
            CommonMenu4Lc menu = (CommonMenu4Lc) view.getTag();
            menuListener.onMenuItemClick(menu);
        }
        this.dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mobile_common_dialog_bottom_layout_new, container, false);
        titleView = (TextView) rootView.findViewById(R.id.dialog_bottom_title);
        messageView = (TextView) rootView.findViewById(R.id.dialog_bottom_message);
        buttonContainer = (ViewGroup) rootView.findViewById(R.id.comm);
        // Without arguments, none of the buttons, the cancel button, the title or the message is
        // set up, and the title and message views keep their inflated state.
        if (getArguments() != null) {
            if (getArguments().containsKey("BUTTON_KEY_LIST")) {
                menuItems = getArguments().getParcelableArrayList("BUTTON_KEY_LIST");
                if (menuItems != null && !menuItems.isEmpty()) {
                    for (CommonMenu4Lc menu : menuItems) {
                        addMenuButton(buttonContainer, inflater, menu);
                    }
                }
            }
            // Added after the argument items, so the cancel button is always last.
            if (showCancel) {
                CommonMenu4Lc cancel = new CommonMenu4Lc();
                cancel.setStringId(R.string.common_cancel);
                cancelMenu = cancel;
                addMenuButton(buttonContainer, inflater, cancel);
            }
            // TITLE may be a string resource id (Integer) or a String. Any other type leaves the
            // view shown with its layout text, and a missing key hides the view; MESSAGE below
            // follows the same rule.
            if (getArguments().containsKey("TITLE")) {
                Object titleObj = getArguments().get("TITLE");
                if (titleObj instanceof Integer) {
                    titleView.setText((int) titleObj);
                } else if (titleObj instanceof String) {
                    titleView.setText((String) titleObj);
                }
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (getArguments().containsKey("MESSAGE")) {
                Object messageObj = getArguments().get("MESSAGE");
                if (messageObj instanceof Integer) {
                    messageView.setText((int) messageObj);
                } else if (messageObj instanceof String) {
                    messageView.setText((String) messageObj);
                }
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        // Looked up after the arguments are handled, because showTip uses it right away.
        extraContainer = (FrameLayout) rootView.findViewById(R.id.dialog_bottom_title_view2);
        showTip();
        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The root view fills the dialog window, so this listener is what gives outside-tap
        // dismissal.
        view.setOnClickListener(outsideClickListener);
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(CommonMenu4Lc menu);
    }

}
