/*
 * Drives a phone-binding form through one PhoneBinder shared by the picture-code, SMS and submit
 * steps. The picture code loads on creation and again on each tap of it. The SMS button sends the
 * phone number and picture code; submit sends the phone number and SMS code. A successful bind
 * sets bound and closes the activity. Destroying the fragment without a successful bind calls
 * PhoneBinder.notifyCancelBind, so leaving by cancel, by back or after a failed attempt counts as
 * a cancelled bind.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;
import cn.m4399.operate.ui.widget.PicCodeView;
import cn.m4399.operate.ui.widget.SendSmsButton;
import cn.m4399.operate.ui.widget.SureButtonView;

/**
 * 绑定手机页面：手机号、图形验证码、短信验证码，提交绑定；未绑定就离开视为取消绑定。
 */
public class PhoneBindFragment extends Fragment implements View.OnClickListener {
    private final PhoneBinder binder = new PhoneBinder();
    private EditText phoneInput;
    private EditText picCodeInput;
    private EditText smsCodeInput;
    private PicCodeView picCodeView;
    private SendSmsButton smsButton;
    private SureButtonView submitButton;
    /**
     * Set only by a successful bind result; onDestroy reads it to decide whether to report a
     * cancel.
     */
    private boolean bound;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_phone_bind_fragment"), container, false);
        phoneInput = (EditText) view.findViewById(ResourceUtils.getId("phone_bind_phone"));
        picCodeInput = (EditText) view.findViewById(ResourceUtils.getId("phone_bind_pic_code"));
        smsCodeInput = (EditText) view.findViewById(ResourceUtils.getId("phone_bind_sms_code"));
        picCodeView = (PicCodeView) view.findViewById(ResourceUtils.getId("phone_bind_pic_code_view"));
        smsButton = (SendSmsButton) view.findViewById(ResourceUtils.getId("phone_bind_send_sms"));
        submitButton = (SureButtonView) view.findViewById(ResourceUtils.getId("phone_bind_submit"));
        submitButton.showText(ResourceUtils.getString("m4399_ope_bind_sure"));
        picCodeView.setOnClickListener(this);
        smsButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        view.findViewById(ResourceUtils.getId("phone_bind_cancel")).setOnClickListener(this);
        picCodeView.loadPicCode(binder);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == picCodeView) {
            picCodeView.loadPicCode(binder);
        } else if (v == smsButton) {
            smsButton.startCountdown(binder, phoneInput.getText().toString(), picCodeInput.getText().toString(),
                    new SendSmsButton.CountdownListener() {
                        @Override
                        public void onFinished() {
                        }
                    });
        } else if (v == submitButton) {
            // Disabled while the request is pending so repeated taps cannot send a second bind;
            // the callback re-enables it whatever the result.
            submitButton.setEnabled(false);
            submitButton.showLoading();
            binder.bindPhone(phoneInput.getText().toString(), smsCodeInput.getText().toString(),
                    new PhoneBinder.BindPhoneCallback() {
                        @Override
                        public void onResult(boolean success, String msg) {
                            submitButton.setEnabled(true);
                            submitButton.showTextHideLoading();
                            // The callback can arrive after the fragment has left its activity.
                            // The button is reset first, and in that case the toast and finish are
                            // skipped.
                            if (getActivity() == null) {
                                return;
                            }
                            ToastUtils.show(getActivity(), msg);
                            if (success) {
                                bound = true;
                                getActivity().finish();
                            }
                        }
                    });
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The countdown is stopped on every destroy, whether or not the bind succeeded.
        smsButton.stopCountdown();
        if (!bound) {
            PhoneBinder.notifyCancelBind();
        }
    }
}
