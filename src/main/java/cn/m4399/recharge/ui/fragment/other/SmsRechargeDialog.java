/*
 * Modal dialog that asks for an 11-digit phone number starting with 1, prefilled from the
 * REGISTERPHONE key in the default shared preferences when that key holds a value. On confirm, a
 * valid number is stored in PhoneStore, the ConfirmListener is called, and the dialog dismisses
 * itself. Invalid input only shows a toast and keeps the dialog open. Every touch-down in the
 * dialog first hides the soft keyboard of the focused view.
 */
package cn.m4399.recharge.ui.fragment.other;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.PhoneStore;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;

/**
 * 手机充值对话框
 */
public class SmsRechargeDialog extends Dialog {
    /**
     * Called only after a number passes both checks and has been saved; it is used without a null
     * check, so the constructor caller must supply one.
     */
    private ConfirmListener listener;

    public interface ConfirmListener {
        /**
         * 手机号输入完成
         */
        void onConfirm();
    }

    public SmsRechargeDialog(Context context, ConfirmListener listener) {
        super(context, ResourceUtils.style("m4399ConfirmTheme"));
        this.listener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 获得当前得到焦点的View
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs on each ACTION_DOWN before the event reaches child views, so tapping a button
            // also closes the keyboard; the event is then passed on unchanged.
            View v = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.layout("m4399_rec_dialog_wo_h5"));

        final EditText phoneInput = (EditText) findViewById(ResourceUtils.id("edt_tel"));
        // 如果之前输入的有号码，就默认带出号码
        if (PreferenceManager.getDefaultSharedPreferences(SdkCore.getInstance().getContext())
                .getString("REGISTERPHONE", null) != null) {
            // The text is set only when a saved value exists, so without one the field keeps
            // whatever the layout gives it.
            phoneInput.setText(PreferenceManager.getDefaultSharedPreferences(SdkCore.getInstance().getContext())
                    .getString("REGISTERPHONE", ""));
        }

        findViewById(ResourceUtils.id("alert_sure")).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Length is checked before the leading digit, after trimming. Example:
                // "13800000000" (11 chars, starts with 1) passes; a 10-char input fails on length;
                // "23800000000" fails on format.
                String phoneNumber = phoneInput.getEditableText().toString().trim();
                if (phoneNumber.length() != 11) {
                    Toast.makeText(SdkCore.getInstance().getContext(),
                            ResourceUtils.text("m4399_ope_perfect_info_phone_length_wrong"),
                            Toast.LENGTH_SHORT).show();
                } else if (!phoneNumber.startsWith("1")) {
                    Toast.makeText(SdkCore.getInstance().getContext(),
                            ResourceUtils.text("m4399_ope_bind_phone_wrong_format"),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The number is saved before onConfirm so the listener can read it from
                    // PhoneStore; dismiss comes last.
                    PhoneStore.getInstance().setPhone(phoneNumber);
                    listener.onConfirm();
                    dismiss();
                }
            }
        });

        TextView cancelView = (TextView) findViewById(ResourceUtils.id("alert_cancel"));
        cancelView.setText(ResourceUtils.text("m4399_ope_cancel"));
        ((TextView) findViewById(ResourceUtils.id("alert_sure_tv")))
                .setText(ResourceUtils.text("m4399_ope_activation_sure"));
        // Cancel only dismisses: nothing is saved and the listener is not called.
        cancelView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
