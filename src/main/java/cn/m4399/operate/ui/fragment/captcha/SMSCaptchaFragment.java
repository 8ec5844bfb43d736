/*
 * Runs SMS verification. The user enters a phone number, asks for a code through SMSCaptchaDialog,
 * then submits phone and code to SmsPresenter. The confirm button is enabled only while the phone
 * has 11 characters and the code is non-empty. When the dialog reports that a code was sent, the
 * send button is swapped for a 60-second countdown text. Loading indicators and the success notice
 * go to the CaptchaHost context, and success also finishes the hosting activity.
 */
package cn.m4399.operate.ui.fragment.captcha;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.CaptchaHost;
import cn.m4399.operate.SmsPresenter;
import cn.m4399.operate.ui.widget.captcha.SMSCaptchaDialog;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ToastUtils;

/**
 * 短信验证码的页面
 */
public class SMSCaptchaFragment extends Fragment implements
        View.OnClickListener, SmsPresenter.SmsView, SMSCaptchaDialog.SmsCaptchaListener {
    private EditText phoneInput;
    private EditText codeInput;
    private Button sendCodeButton;
    private Button confirmButton;
    private TextView countdownText;
    private SMSCaptchaDialog dialog;
    private SmsPresenter presenter;
    private CaptchaHost host;
    /**
     * The number shown in the countdown text. It is kept apart from the timer's remaining
     * milliseconds: it is reset to 60 in onConfirmed and drops by one after each tick is
     * displayed.
     */
    private int countdown = 60;
    /**
     * Runs 60 s with 1 s ticks. Each tick shows the current counter and then decrements it, so the
     * text reads 60, 59, 58 and so on.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            String text = getString(
                    ResourceUtils.stringId("m4399_ope_verify_sms_down_timer_text"), countdown);
            countdownText.setText(text);
            countdown--;
        }

        public void onFinish() {
            // When the timer ends, the countdown text is hidden and the send button is shown
            // again, so a new code can be requested.
            countdownText.setVisibility(View.GONE);
            sendCodeButton.setVisibility(View.VISIBLE);
        }
    };

    private TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables confirm only if the phone has exactly 11 characters and the code field is
            // not empty; a 10-digit phone keeps it disabled.
            if (s.toString().length() == 11 && !codeInput.getText().toString().isEmpty()) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    private TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Same rule as the phone watcher, checked from the code side, so editing either field
            // updates the button.
            if (!s.toString().isEmpty() &&
                    phoneInput.getText().toString().length() == 11) {
                confirmButton.setEnabled(true);
            } else {
                confirmButton.setEnabled(false);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // Throws ClassCastException if the attaching context does not implement CaptchaHost.
        host = (CaptchaHost) context;
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clicks are matched against ids looked up by resource name; clicks on any other view are
        // ignored.
        if (id == ResourceUtils.id("m4399_sms_verify_code_btn")) {
            requestSmsCode();
        } else if (id == ResourceUtils.id("m4399_ope_sms_verify_confirm_btn")) {
            submitSmsCode();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // When checkActivityValid returns true, bindViews never runs, so the views, dialog and
        // presenter stay null.
        if (ActivityChecker.checkActivityValid(getActivity())) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View root = inflater.inflate(
                ResourceUtils.layout("m4399_ope_verify_sms_fragment"), container, false);
        bindViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The views and presenter are unbound when onCreateView returned early
        if (presenter != null) {
            presenter.detach();
            // Cancelling the timer stops onTick and onFinish from touching the views after they
            // are gone.
            countDownTimer.cancel();
            dialog.cancelRequest();
            dialog.dismiss();

            codeInput.removeTextChangedListener(codeWatcher);
            phoneInput.removeTextChangedListener(phoneWatcher);
        }

        // Runs even after an early return. host is cleared next, so callbacks that use host must
        // not arrive after this point.
        host.hideLoading();
        host = null;
    }

    private void bindViews(View root) {
        phoneInput = (EditText) root.findViewById(ResourceUtils.id("m4399_sms_verify_phone_number"));
        codeInput = (EditText) root.findViewById(ResourceUtils.id("m4399_sms_verify_sms_code"));
        sendCodeButton = (Button) root.findViewById(ResourceUtils.id("m4399_sms_verify_code_btn"));
        confirmButton = (Button) root.findViewById(ResourceUtils.id("m4399_ope_sms_verify_confirm_btn"));
        countdownText = (TextView) root.findViewById(ResourceUtils.id("m4399_sms_verify_down_timer_text"));
        dialog = new SMSCaptchaDialog(getContext());
        presenter = new SmsPresenter(this);

        // Phone input is capped at 11 characters and uses a number input type, which matches the
        // length-11 checks elsewhere.
        InputFilter[] filter1 = {new InputFilter.LengthFilter(11)};
        phoneInput.setFilters(filter1);
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.addTextChangedListener(phoneWatcher);

        // The code is capped at 6 characters, but submission only checks that it is not empty, so
        // 1 to 6 characters are accepted.
        InputFilter[] filter2 = {new InputFilter.LengthFilter(6)};
        codeInput.setFilters(filter2);
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.addTextChangedListener(codeWatcher);

        sendCodeButton.setOnClickListener(this);
        // The dialog reports back through onConfirmed, which starts the countdown, and onCancel.
        dialog.setListener(this);
        confirmButton.setOnClickListener(this);
    }

    private void requestSmsCode() {
        String phone = phoneInput.getText().toString();
        // Repeats the length check because the send button stays enabled whatever the phone field
        // holds.
        if (phone.length() != 11) {
            ToastUtils.show(getContext(),
                    ResourceUtils.string("m4399_ope_verify_sms_phone_number_err_text"));
        } else {
            dialog.show();
            // The phone is handed to the dialog only after it has passed the 11-character check.
            dialog.setPhone(phone);
        }
    }

    private void submitSmsCode() {
        String code = codeInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // The phone is checked before the code, so if both are wrong the user sees only the phone
        // error.
        if (phone.length() != 11) {
            ToastUtils.show(getContext(),
                    ResourceUtils.string("m4399_ope_verify_sms_phone_number_err_text"));
        } else if (code.isEmpty()) {
            ToastUtils.show(getContext(), ResourceUtils.string("m4399_ope_verify_sms_code_err_text"));
        } else {
            // The presenter takes the code first and the phone second.
            presenter.verify(code, phone);
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.show(getContext(), message);
    }

    @Override
    public void showLoading() {
        host.showLoading();
    }

    // 关闭当前界面
    @Override
    public void onVerifySuccess() {
        // The host is notified before the activity finishes.
        host.onVerifySuccess();
        getActivity().finish();
    }

    @Override
    public void hideLoading() {
        host.hideLoading();
    }

    @Override
    public void onConfirmed() {
        countdownText.setVisibility(View.VISIBLE);
        sendCodeButton.setVisibility(View.GONE);
        // The counter is reset and the timer is cancelled before it starts again, so a repeat
        // request restarts a full 60-second countdown instead of running a second timer.
        countdown = 60;
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public void onCancel() {
    }
}
