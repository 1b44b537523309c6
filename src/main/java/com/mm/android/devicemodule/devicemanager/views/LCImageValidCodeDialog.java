/*
 * Shows a dialog that asks the user to type the characters from a server-generated image before an
 * account action continues. Shortly after the view is created, it fetches an image through the
 * account provider. The returned code info holds the image as Base64, plus the code id that is
 * later sent to checkVerifyCode with the typed answer and bizKey. A successful check dismisses the
 * dialog; a failed one shows an error, clears the input, drops the code info and fetches a new
 * image. Callers must set bizKey before each showing, because onDismiss resets it.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.entity.user.UniImageValidCodeInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.Base64Utils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.ViewUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

@SuppressLint("ValidFragment")
public class LCImageValidCodeDialog extends BaseDialogFragment {

    private ImageView codeImageView;
    private ProgressBar waitingProgress;
    private ProgressBar imageProgress;
    private TextView cancelButton;
    private TextView confirmButton;
    private ClearEditText codeInput;
    /**
     * Passed unchanged to checkVerifyCode; onDismiss resets it to an empty string, so it has to be
     * set again before the dialog is shown again.
     */
    private String bizKey;
    /**
     * The latest result from fetchImageValidCode. It is null until one arrives and again after a
     * failed check, and in that case the confirm click sends an empty code id.
     */
    private UniImageValidCodeInfo validCodeInfo;
    private TextView errorTipView;
    private final int retryLimit = 4;
    /**
     * Resource id of a message to show once the activity exists; onActivityCreated applies it when
     * it is non-zero, and cancel and dismiss reset it to 0.
     */
    private int pendingStatus = 0;
    private TextView refreshImageView;

    public void setBizKey(String bizKey) {
        this.bizKey = bizKey;
    }

    @SuppressLint("ValidFragment")
    public LCImageValidCodeDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.mobile_common_checks_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_image_valid_code, container, false);
        this.codeImageView = (ImageView) rootView.findViewById(R.id.iv_valid_image);
        this.waitingProgress = (ProgressBar) rootView.findViewById(R.id.waiting_progressbar);
        this.imageProgress = (ProgressBar) rootView.findViewById(R.id.image_code_progressbar);
        this.cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        this.confirmButton = (TextView) rootView.findViewById(R.id.tv_confirm);
        this.errorTipView = (TextView) rootView.findViewById(R.id.tv_error_tip);
        this.codeInput = (ClearEditText) rootView.findViewById(R.id.et_user_input);
        this.refreshImageView = (TextView) rootView.findViewById(R.id.tv_refresh_image);
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        // FAKE_BOLD_TEXT_FLAG makes the title render bold without needing a bold typeface.
        titleView.getPaint().setFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // Confirm starts disabled. The watcher below enables it once the input has at least four
        // characters: "ab3" keeps it disabled, "ab3d" enables it.
        ViewUtils.setEnabled(false, this.confirmButton);
        this.codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ViewUtils.setEnabled((s.length() >= 4), confirmButton);
            }
        });
        this.codeInput.setCopyAble(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Cancel clears the input and hides the keyboard before dismissing, because
                // dismiss nulls codeInput and hideKeyboard then returns without doing anything.
                LCImageValidCodeDialog.this.codeInput.setText("");
                LCImageValidCodeDialog.this.hideKeyboard();
                LCImageValidCodeDialog.this.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A fast second tap is only tracked, so the same code is not sent twice.
                if (ClickUtils.isFastDoubleClick()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                LCImageValidCodeDialog.this.showLoading();
                LCImageValidCodeDialog.this.hideKeyboard();
                // Without a fetched image, the code id is sent as an empty string.
                String codeId = (LCImageValidCodeDialog.this.validCodeInfo == null ? "" : LCImageValidCodeDialog.this.validCodeInfo.getCodeId());
                if (TextUtils.isEmpty(LCImageValidCodeDialog.this.codeInput.getText())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    String code = LCImageValidCodeDialog.this.codeInput.getText().toString();
                    // The outcome arrives in verifyCallback.
                    UnifiedApi.getAccountProvider().checkVerifyCode(codeId, code, LCImageValidCodeDialog.this.bizKey, LCImageValidCodeDialog.this.verifyCallback);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
            }
        });
        ((ViewGroup) (this.codeImageView.getParent())).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                refreshImage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies a message that was stored while no activity existed; hideLoading still acts only
        // when the dialog is visible.
        if (this.pendingStatus != 0) {
            hideLoading(this.pendingStatus);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first fetch is posted 200 ms later. showImageLoading and lockImageRefresh act only
        // while isVisible() is true, so a fetch made before the dialog is visible would show no
        // spinner and apply no lock.
        this.codeImageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshImage();
            }
        }, 200);
    }

    private MessageCallback verifyCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message message) {
            // Results that arrive after the dialog is detached or hidden are dropped, so no view
            // is touched after teardown.
            if ((getActivity() == null) || !isAdded() || !isVisible()) {
                return;
            }
            // For this callback, what == 1 means the check passed; any other value is handled as a
            // failure.
            if (message.what == 1) {
                dismiss();
            } else {
                hideLoading(R.string.mobile_common_bec_common_valid_error);
                if (LCImageValidCodeDialog.this.codeInput != null) {
                    LCImageValidCodeDialog.this.codeInput.setText("");
                }
                // With the code info cleared, a retry made before the next image arrives sends an
                // empty code id.
                LCImageValidCodeDialog.this.validCodeInfo = null;
                if (message.obj instanceof BusinessException) {
                    LCImageValidCodeDialog.this.showToastText(ErrorCodeUtils.getErrorMessage((BusinessException) message.obj, getActivity()));
                }
                // Each failed check replaces the image, so the same image can't be answered twice.
                refreshImage();
            }
        }
    };

    private void refreshImage() {
        showImageLoading();
        // The result goes to imageCallback, and the lock below keeps the user from starting
        // another fetch right away.
        UnifiedApi.getAccountProvider().fetchImageValidCode(150, 50, imageCallback);
        lockImageRefresh();
    }

    private MessageCallback imageCallback = new MessageCallback() {
        @Override
        public void handleBusiness(Message message) {
            if ((getActivity() == null) || !isAdded() || !isVisible()) {
                return;
            }
            // The image spinner is hidden on both success and failure.
            LCImageValidCodeDialog.this.imageProgress.setVisibility(View.GONE);
            if (message.what == 1) {
                LCImageValidCodeDialog.this.validCodeInfo = (UniImageValidCodeInfo) message.obj;
                // The image arrives Base64-encoded; it is decoded to bytes and then to a Bitmap
                // for the ImageView.
                byte[] res = Base64Utils.decode(validCodeInfo.getImage());
                Bitmap imageBitmap = BitmapFactory.decodeByteArray(res, 0, res.length);
                LCImageValidCodeDialog.this.codeImageView.setImageBitmap(imageBitmap);
            } else {
                // On failure the old image is cleared and the refresh hint is shown, so the user
                // can tap to fetch again.
                LCImageValidCodeDialog.this.refreshImageView.setVisibility(View.VISIBLE);
                LCImageValidCodeDialog.this.codeImageView.setImageBitmap(null);
            }
        }
    };

    @Override
    public void onCancel(DialogInterface dialog) {
        clearInput();
        this.pendingStatus = 0;
        super.onCancel(dialog);
    }

    public void clearInput() {
        if (this.codeInput != null) {
            this.codeInput.setText("");
        }
    }

    private void hideLoading(int messageResId) {
        // Does nothing while the dialog isn't visible. A messageResId of 0 re-enables confirm
        // without showing a tip.
        if (isVisible()) {
            this.waitingProgress.setVisibility(View.GONE);
            this.confirmButton.setEnabled(true);
            if (messageResId != 0) {
                this.errorTipView.setText(messageResId);
                this.errorTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public void showLoading() {
        if (isVisible()) {
            this.waitingProgress.setVisibility(View.VISIBLE);
            this.errorTipView.setVisibility(View.GONE);
            // The previous error is hidden and cleared so that only the result of this attempt is
            // shown.
            this.confirmButton.setEnabled(false);
            this.errorTipView.setText(null);
        }
    }

    public void showImageLoading() {
        if (isVisible()) {
            this.imageProgress.setVisibility(View.VISIBLE);
            // The refresh hint from an earlier failure is hidden while a new image loads.
            this.refreshImageView.setVisibility(View.GONE);
        }
    }

    // Blocks repeated image refreshes for 3 seconds
    public void lockImageRefresh() {
        // Does nothing when the dialog isn't visible, so no lock is applied then.
        if (isVisible()) {
            ((ViewGroup) this.codeImageView.getParent()).setEnabled(false);
            ((ViewGroup) this.codeImageView.getParent()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((ViewGroup) LCImageValidCodeDialog.this.codeImageView.getParent()).setEnabled(true);
                }
            }, 3000);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The null check covers a dismissal that happens before onCreateView has created the
        // views.
        if (this.errorTipView != null) {
            this.errorTipView.setVisibility(View.GONE);
            this.errorTipView.setText("");
        }
        hideKeyboard();
        this.bizKey = "";
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // After the base dismiss, the input is cleared and two views are dropped; hideKeyboard and
        // clearInput check codeInput for null, so they do nothing afterwards.
        super.dismiss();
        clearInput();
        this.pendingStatus = 0;
        this.waitingProgress = null;
        this.codeInput = null;
    }

    public void hideKeyboard() {
        if (getActivity() == null || this.codeInput == null) {
            return;
        }
        // The keyboard is hidden through the window token of the input field that owns it.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.codeInput.getWindowToken(), 0);
    }

}
