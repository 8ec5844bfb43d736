/*
 * Lets the user enter an activation code and submit it to GameActivator. A link opens
 * GetActivationCodeActivity, and a code it returns under "qrCode" is copied to the clipboard and
 * filled into the input. While a submission runs, the button shows loading and the input and link
 * are disabled. The callback restores them, shows the server message, and on success closes the
 * activity. The floating ball is told about activation changes when the fragment is destroyed and
 * after a success that sets activation status 2.
 */
package cn.m4399.operate.ui.fragment;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.GameActivator;
import cn.m4399.operate.ui.activity.GetActivationCodeActivity;
import cn.m4399.operate.ui.widget.SureButtonView;

public class ActivationFragment extends Fragment {

    private SureButtonView sureButton;
    private EditText codeEdit;
    private GameActivator activator;
    private LinearLayout goCodeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Views are looked up right after inflation; bindListeners needs goCodeLayout and
        // sureButton to be set.
        View fragmentView = inflater.inflate(ResourceUtils.getLayout("m4399_ope_activation_code_fragment"), container, false);

        goCodeLayout = (LinearLayout) fragmentView.findViewById(ResourceUtils.getId("activation_go_code_wap"));
        codeEdit = (EditText) fragmentView.findViewById(ResourceUtils.getId("activation_code_edit"));
        sureButton = (SureButtonView) fragmentView.findViewById(ResourceUtils.getId("activation_sure"));
        sureButton.showText(ResourceUtils.getString("m4399_ope_activation_sure"));

        activator = new GameActivator();

        bindListeners();

        return fragmentView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SdkCore.getInstance().getFloatingBall().onActivationChanged();
    }

    private void submitActivation() {
        // Loading state and disabled input last until the activation callback restores them.
        sureButton.showLoading();
        disableInput();

        String code = codeEdit.getText().toString();
        activator.activateGame(code, new GameActivator.ActivateCallback() {
            @Override
            public void onResult(boolean success, String message) {
                // The callback can arrive after the fragment is detached; then nothing is touched.
                if (getActivity() == null) {
                    return;
                }

                sureButton.showTextHideLoading();
                enableInput();
                if (success) {
                    ToastUtils.show(getActivity(), message);
                    // The activity is finished before the activation status is checked.
                    getActivity().finish();
                    // Only status 2 marks the SDK as activated; other statuses leave the flag
                    // unchanged.
                    if (SdkCore.getInstance().getUserInfo().getActivationStatus() == 2) {
                        SdkCore.getInstance().setActivated(true);
                        SdkCore.getInstance().getFloatingBall().onActivationChanged();
                    }
                } else {
                    ToastUtils.show(getActivity(), message);
                }
            }
        });

    }

    private void bindListeners() {
        goCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GetActivationCodeActivity.class);
                // Started from the fragment so the result comes back to this fragment's
                // onActivityResult with request code 1.
                ActivationFragment.this.startActivityForResult(intent, 1);
            }
        });

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitActivation();
            }
        });
    }

    private void enableInput() {
        codeEdit.setEnabled(true);
        goCodeLayout.setEnabled(true);
    }

    private void disableInput() {
        codeEdit.setEnabled(false);
        goCodeLayout.setEnabled(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // A cancelled screen or a missing or empty code leaves the input unchanged.
                if (data == null)
                    return;
                String qrCode = data.getStringExtra("qrCode");
                if (TextUtils.isEmpty(qrCode))
                    return;
                copyToClipboard(qrCode);
                codeEdit.setText(qrCode);
                // Places the cursor after the last character of the inserted code.
                codeEdit.setSelection(qrCode.length());
                break;
            default:
                break;
        }
    }

    /**
     * 复制文本到剪切板
     */
    @SuppressLint("NewApi")
    private void copyToClipboard(String msg) {
        ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Devices from HONEYCOMB onward use ClipData; older ones fall back to the plain-text
        // setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clip.setPrimaryClip(ClipData.newPlainText("Copy the qrCode on clipboard", msg));
        } else {
            clip.setText(msg);
        }
    }
}
