/*
 * Dialog that shows a captcha picture and sends the typed code to an SmsCaptchaPresenter. show()
 * clears the input and requests a picture. The presenter's callbacks then switch between loading
 * text, picture and failure text, and tapping the picture or the failure text reloads. Confirm
 * sends the code with the phone from setPhone and swaps the button for a spinner until a callback
 * restores it. Success notifies SmsCaptchaListener.onConfirmed and closes, a failed check reloads
 * and shows an error, and a request failure shows a toast and closes.
 */
package cn.m4399.operate.ui.widget.captcha;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SmsCaptchaPresenter;
import cn.m4399.operate.ToastUtils;

/**
 * 短信验证码填写对话框
 */
public class SMSCaptchaDialog extends Dialog
        implements View.OnClickListener, SmsCaptchaPresenter.Callback {
    private EditText codeInput;
    private ImageView picView;
    private TextView loadingText;
    private Button confirmButton;
    private View errorText;
    private View confirmLoading;
    private SmsCaptchaPresenter presenter;
    private String phone;
    private SmsCaptchaListener listener;

    public SMSCaptchaDialog(Context context) {
        // The themed constructor is private, so every instance gets this dialog style.
        this(context, ResourceUtils.styleId("m4399_verify_dialog_style"));
    }

    private SMSCaptchaDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Inflated without a parent, then set as the dialog's content.
        View contentView =
                LayoutInflater.from(context)
                        .inflate(ResourceUtils.layoutId("m4399_ope_verify_sms_dialog"), null);

        bindViews(contentView);
        setContentView(contentView);
        // Touches outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
    }

    private void bindViews(View contentView) {
        codeInput =
                contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_dialog_editor"));
        picView = contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_pic_view"));
        loadingText =
                contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_loading_view"));
        errorText = contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_err_text"));
        confirmButton =
                contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_dialog_confirm_btn"));
        confirmLoading =
                contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_dialog_confirm_loading"));

        // The presenter reports back through this dialog's Callback methods.
        presenter = new SmsCaptchaPresenter(this);
        contentView.findViewById(ResourceUtils.viewId("m4399_ope_sms_verify_dialog_cancel_btn")).
                setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        picView.setOnClickListener(this);
        loadingText.setOnClickListener(this);
    }

    private void showConfirmLoading() {
        confirmLoading.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
    }

    private void showConfirmButton() {
        confirmLoading.setVisibility(View.GONE);
        confirmButton.setVisibility(View.VISIBLE);
    }

    private void showLoadingText() {
        picView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        // Disabled while loading so taps on the text cannot start another request; showLoadFailure
        // enables it again.
        loadingText.setEnabled(false);

        loadingText.setText(ResourceUtils.stringId("m4399_ope_verify_loading_text"));
    }

    private void requestCaptcha() {
        // The loading text is shown after the request is issued.
        presenter.loadCaptcha();
        showLoadingText();
    }

    private void showPicture() {
        picView.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.GONE);
    }

    private void showLoadFailure() {
        picView.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);

        // Enabled so that tapping the failure text retries.
        loadingText.setEnabled(true);
        loadingText.setText(ResourceUtils.stringId("m4399_ope_verify_loading_fail_text"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtils.viewId("m4399_ope_sms_verify_dialog_cancel_btn")) {
            // The dialog is dismissed before onCancel runs.
            dismiss();

            if (null != listener) {
                listener.onCancel();
            }
        } else if (id == ResourceUtils.viewId("m4399_ope_sms_verify_dialog_confirm_btn")) {
            // The confirm button stays hidden until a presenter callback calls showConfirmButton.
            showConfirmLoading();
            // phone is whatever setPhone last stored.
            presenter.verify(codeInput.getText().toString(), phone);
        } else if (id == ResourceUtils.viewId("m4399_ope_sms_verify_pic_view")
                || id == ResourceUtils.viewId("m4399_ope_sms_verify_loading_view")) {
            requestCaptcha();
        }
    }

    @Override
    public void onCaptchaLoaded(Bitmap bitmap) {
        showPicture();
        picView.setImageBitmap(bitmap);
    }

    @Override
    public void onCaptchaLoadFailed(String message) {
        showLoadFailure();
    }

    public void cancelRequest() {
        presenter.cancel();
    }

    // 显示时重置状态，并请求验证码图片
    @Override
    public void show() {
        super.show();

        // Each showing starts with empty input, a hidden error and a freshly requested picture.
        codeInput.setText("");
        errorText.setVisibility(View.INVISIBLE);
        requestCaptcha();
    }

    // 提示错误并关闭对话框
    @Override
    public void onRequestFailed(final String message) {
        ToastUtils.show(getContext(), message);
        // Restores the confirm button, then closes without notifying the listener.
        showConfirmButton();

        dismiss();
    }

    // 验证失败，刷新验证码并显示错误提示
    @Override
    public void onVerifyFailed(final String message) {
        showConfirmButton();
        // A rejected code gets a new picture and an emptied input.
        requestCaptcha();

        errorText.setVisibility(View.VISIBLE);
        codeInput.setText("");

        // The toast appears only for a non-empty message, while the error label shows either way.
        if (!message.isEmpty()) {
            ToastUtils.show(getContext(), message);
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void onVerified() {
        // The listener is called before the dialog is dismissed.
        showConfirmButton();
        if (null != listener) {
            listener.onConfirmed();
        }

        dismiss();
    }

    public void setListener(SmsCaptchaListener listener) {
        this.listener = listener;
    }

    public interface SmsCaptchaListener {
        void onCancel();

        void onConfirmed();
    }
}
