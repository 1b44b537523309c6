/*
 * Email-code step for recovering a device encryption password. initView reads the device serial
 * from the arguments and the signed-in user's email, and shows the masked address. It wires the
 * Send label and the Next button only when both values are present. Send requests a validation
 * code for that email and, on success, starts a 60-second countdown on the label. Next checks the
 * typed code and, when it is accepted, hides this fragment and adds EncryptionUpdatePwdFragment
 * with the same serial. Both requests go to EncryptionTask together with a ResultCallback, and
 * each callback dismisses the wait dialog before acting on the result.
 */
package com.mm.android.olddevicemodule.view.encryption;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mm.android.mobilecommon.entity.user.UniAccountUniversalInfo;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.mobilecommon.utils.CryptoUtils;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.olddevicemodule.R;
import com.mm.android.olddevicemodule.base.DeviceBaseFragment;
import com.mm.android.olddevicemodule.base.ResultCallback;
import com.mm.android.olddevicemodule.share.helper.CodeCountDownTimer;
import com.mm.android.olddevicemodule.share.util.EncryptionTask;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.services.AppServices;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

import rx.Observable;
import rx.Subscriber;

public class EncryptionForgetPwdFragment extends DeviceBaseFragment implements View.OnClickListener, CommonTitle.TitleClickListener {
    /**
     * A new timer is created by each successful send; onDetach cancels the latest one.
     */
    private CodeCountDownTimer countDownTimer;
    private int codeSendCount = 0;
    private TextView tipView;
    private ClearEditText codeInput;
    private TextView countDownView;
    private Button nextButton;
    private CommonTitle titleBar;
    /**
     * Both stay null when the arguments are missing, and initView returns early if either is
     * empty, leaving Send and Next without click handlers.
     */
    private String deviceSn;
    private String email;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_encryption_code, container, false);
        titleBar = (CommonTitle) view.findViewById(R.id.encryption_title);
        tipView = (TextView) view.findViewById(R.id.encryption_tip);
        countDownView = (TextView) view.findViewById(R.id.register_code_count_down);
        codeInput = (ClearEditText) view.findViewById(R.id.register_code);
        nextButton = (Button) view.findViewById(R.id.register_code_next);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        titleBar.initView(R.drawable.common_title_back, 0, R.string.common_forget_password);
        titleBar.setOnTitleClickListener(this);
        Bundle bundle = getArguments();
        if(bundle != null) {
            deviceSn = bundle.getString("devSN");
            if(TextUtils.isEmpty(deviceSn)) {
                return;
            }
            email = UnifiedApi.getAccountProvider().getCurrentUser().getEmail();
            if (TextUtils.isEmpty(email)) {
                return;
            }
            tipView.setText(getResources().getString(R.string.device_manager_captcha_sent_to_email, CryptoUtils.maskEmail(email)));
            countDownView.setText(R.string.mobile_common_send);
            countDownView.setTextColor(getResources().getColor(R.color.c10));
            countDownView.setOnClickListener(this);
            nextButton.setOnClickListener(this);

            // Next is enabled only while the code field holds at least one character.
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    nextButton.setEnabled(s.toString().length() > 0);
                }
            });
        }
    }


    public void startCountDown(int time) {
        // Seconds become milliseconds for the timer: 60 gives a 60000 ms run ticking every 1000
        // ms, with countDownView handed to it.
        countDownTimer = new CodeCountDownTimer(getActivity(), countDownView, time * 1000, 1000L);
        countDownTimer.start();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is null when no code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.register_code_count_down) {
            // The wait dialog stays up until the matching callback calls dismissLoading.
            showWait(R.string.common_msg_wait, false);
            sendCode(email);
        } else if (id == R.id.register_code_next) {
            showWait(R.string.common_msg_wait, false);
            // The code is passed untrimmed, exactly as typed.
            verifyCode(email,codeInput.getText().toString());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onTitleClick(int positionId) {
        if (positionId == CommonTitle.ID_LEFT) {
            // Only the left title button has an action, and it closes the whole host activity.
            getActivity().finish();
        }
    }

    private ResultCallback<Boolean> sendCodeCallback = new ResultCallback<Boolean>() {
        @Override
        public void onResult(Boolean sendCodeSuccess) {
            // Runs before any branch, so the wait dialog closes on success and failure alike.
            dismissLoading();
            // false covers both a request the service rejected and a BusinessException caught in
            // sendCode; both show the network message.
            if (sendCodeSuccess) {
                codeSendCount = 0;
                showLoading(R.string.user_register_look_email);
                startCountDown(60);
            } else {
                showLoading(R.string.user_register_network_unavailable);
            }
        }
    };
    /**
     * Builds an email account request for cloud-storage use and emits the service's boolean
     * result; a BusinessException becomes false.
     */
    private void sendCode(final String email) {
        EncryptionTask.execute(sendCodeCallback, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                // The raw OnSubscribe receives an Object, so it is cast back to a Subscriber
                // before the request runs.
                requestSendCode((Subscriber) o);
            }
            public void requestSendCode(Subscriber<? super Boolean> observer) {
                boolean result;
                UniAccountUniversalInfo uniAccountInfo = new UniAccountUniversalInfo();
                uniAccountInfo.setAccountType(UniAccountUniversalInfo.AccountType.Email);
                uniAccountInfo.setUsage(UniAccountUniversalInfo.Usage.CloudStorage);
                uniAccountInfo.setAccount(email);
                try {
                    result = AppServices.getUserProvider().sendValidCode(uniAccountInfo, 10000);
                } catch (BusinessException e) {
                    e.printStackTrace();
                    result = false;
                }
                observer.onNext(result);
            }
        });
    }

    private ResultCallback<Integer> verifyCodeCallback = new ResultCallback<Integer>() {
        @Override
        public void onResult(Integer verifyCodeResult) {
            dismissLoading();
            // 1 means the code was accepted; 23020 to 23022 mean an invalid code
            if (verifyCodeResult == 1) {
                showUpdatePwdFragment();
            }else if (verifyCodeResult != 23020 &&
                    verifyCodeResult != 23021 &&
                    verifyCodeResult != 23022) {
                // Any other code is shown together with the generic connection-failure message.
                showLoading(R.string.common_connect_failed, verifyCodeResult);
            }else {
                showLoading(R.string.user_register_code_invalid);
            }
        }
    };

    /**
     * Uses the same account setup as sendCode plus the typed code. It emits 1 when checkValidCode
     * returns without throwing and the exception's errorCode otherwise, and verifyCodeCallback
     * sorts that value.
     */
    private void verifyCode(final String email, final String code) {
        final String codeApi = code;
        EncryptionTask.execute(verifyCodeCallback, new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                requestVerifyCode((Subscriber) o);
            }

            public void requestVerifyCode(Subscriber<? super Integer> observer) {
                int result;
                UniAccountUniversalInfo uniAccountInfo = new UniAccountUniversalInfo();
                uniAccountInfo.setAccountType(UniAccountUniversalInfo.AccountType.Email);
                uniAccountInfo.setUsage(UniAccountUniversalInfo.Usage.CloudStorage);
                uniAccountInfo.setValideCode(codeApi);
                uniAccountInfo.setAccount(email);
                try {
                    AppServices.getUserProvider().checkValidCode(uniAccountInfo, 10000);
                    result = 1;
                } catch (BusinessException e) {
                    e.printStackTrace();
                    result = e.errorCode;
                }
                observer.onNext(result);
            }
        });
    }


    private void showUpdatePwdFragment() {
        Fragment fragment = new EncryptionUpdatePwdFragment();
        Bundle bundle = new Bundle();
        // Passes the serial on so the next screen can read it as devSN.
        bundle.putString("devSN", deviceSn);
        fragment.setArguments(bundle);
        // Hides this fragment rather than replacing it and adds the new one to the back stack, so
        // Back restores this screen with its input intact.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.add_device_fragment_in, R.anim.add_device_fragment_out)
                .hide(this)
                .add(R.id.comment, fragment).addToBackStack(null).commit();
    }
}
