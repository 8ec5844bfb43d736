/*
 * Lets a user bind a real name and an ID number. Two limited text fields feed a submit button, and
 * a second button either closes the screen or switches account. Two TextWatchers check and trim
 * the fields as the user types, show each field's clear button, and enable submit only while both
 * fields hold text. Submit locks the inputs and passes both strings to IdBinder. Its callback
 * unlocks them and, on success, finishes the activity and then opens the account center or flags a
 * refresh, depending on the stored UserInfo.
 */
package cn.m4399.operate.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.IdBinder;
import cn.m4399.operate.ui.widget.LimitEditText;
import cn.m4399.operate.ui.widget.SureButtonView;

public class IDBindFragment extends Fragment {
    private LimitEditText realNameInput;
    private LimitEditText idInput;
    private SureButtonView submitButton;
    private Button switchButton;
    private RelativeLayout clearRealName;
    private RelativeLayout clearIdentify;

    private String realName;
    private String idNumber;
    private IdBinder idBinder;
    /**
     * Read from the show_cancel argument, which defaults to false. When set, the switch button is
     * relabelled and only finishes the activity.
     */
    private boolean showCancel;//此处为是不是需要显示退出账号局中心按钮
    /**
     * Read from should_activate, which defaults to true. It is consulted only after a successful
     * bind.
     */
    private boolean shouldActivate; // 是否要启动账号中心

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(ResourceUtils.layout("m4399_ope_id_bind_fragment"), container, false);

        realNameInput = (LimitEditText) view.findViewById(ResourceUtils.id("id_bind_realname"));
        idInput = (LimitEditText) view.findViewById(ResourceUtils.id("id_bind_identify"));
        submitButton = (SureButtonView) view.findViewById(ResourceUtils.id("id_bind_submit"));
        switchButton = (Button) view.findViewById(ResourceUtils.id("id_bind_switch_account"));
        clearRealName = (RelativeLayout) view.findViewById(ResourceUtils.id("id_bind_del_realname"));
        clearIdentify = (RelativeLayout) view.findViewById(ResourceUtils.id("id_bind_del_identify"));
        idBinder = new IdBinder();

        submitButton.showText(ResourceUtils.string("m4399_ope_bind_sure"));
        // Submit starts disabled. The watchers enable it once both fields are non-empty.
        submitButton.setEnabled(false);

        realNameInput.setLimitType(LimitEditText.REAL_NAME_LIMIT);
        idInput.setLimitType(LimitEditText.ID_CARD_LIMIT);
        // getArguments() is dereferenced without a check, so arguments must be set before this
        // view is created.
        showCancel = getArguments().getBoolean("show_cancel", false);
        shouldActivate = getArguments().getBoolean("should_activate", true);
        if (showCancel) {
            switchButton.setText(ResourceUtils.string("m4399_ope_cancel"));
        }

        bindListeners();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pops a page from the SDK page manager whenever this fragment is destroyed.
        SdkCore.getInstance().getPageManager().popPage();
    }

    // disable the inputs and buttons to avoid multi-clicking
    private void disableInputs() {
        // The buttons are made unclickable rather than disabled, so the enabled state that the
        // watchers manage on submitButton survives the request.
        realNameInput.setEnabled(false);
        idInput.setEnabled(false);
        submitButton.setClickable(false);
        switchButton.setClickable(false);
    }

    /**
     * Called from the bind callback to undo disableInputs. submitButton keeps whatever enabled
     * state the watchers last set.
     */
    private void enableInputs() {
        realNameInput.setEnabled(true);
        idInput.setEnabled(true);
        submitButton.setClickable(true);
        switchButton.setClickable(true);
    }

    private void bindListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both values are captured into fields at click time. Further edits are blocked by
                // disableInputs until the callback runs.
                realName = realNameInput.getText().toString();
                idNumber = idInput.getText().toString();
                submitButton.showLoading();
                disableInputs();
                idBinder.bindId(null, realName, idNumber, new IdBinder.BindCallback() {

                    @Override
                    public void onResult(boolean success, String msg) {
                        // The callback can arrive after the fragment is detached. With no
                        // activity, nothing is restored, not even the button state.
                        if (getActivity() == null) return;
                        submitButton.showTextHideLoading();
                        enableInputs();

                        if (success) {
                            ToastUtils.show(getActivity(),
                                    ResourceUtils.string("m4399_ope_bind_id_success"));
                            // finish only schedules teardown, so getActivity() still returns the
                            // activity and the launch below has a context.
                            getActivity().finish();

                            UserInfo userInfo = SdkCore.getInstance().getUserInfo();
                            // Opening the account center takes priority. bindState 2 is checked
                            // only when activation is not requested or the user is already
                            // activated; that branch marks the SDK for refresh and pops a page.
                            if (shouldActivate && !userInfo.isActivated()) {
                                // 成功绑定后跳转账号中心.
                                ActivityLauncher.openAccountCenter(getActivity());
                            } else if (userInfo.getBindState() == 2) {
                                // 更新当前状态
                                SdkCore.getInstance().setNeedRefresh(true);
                                SdkCore.getInstance().getPageManager().popPage();
                            }
                        } else {
                            // On failure the message from IdBinder is shown, and the fields stay
                            // filled so the user can correct them.
                            ToastUtils.show(getActivity(), msg);
                        }
                    }
                });
            }
        });

        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(showCancel) {
                    // In cancel mode the button closes the activity without touching the session.
                    getActivity().finish(); //取消退出
                } else {
                    // Clicks stay blocked until the switch reports back, whether it succeeded or
                    // not.
                    switchButton.setClickable(false);
                    // The switch runs against the SDK's host activity, not this fragment's
                    // activity, which is finished only on success.
                    OperateCenter.getInstance().switchAccount(SdkCore.getInstance().getHostActivity(),
                            new OperateCenter.OnLoginFinishedListener() {

                                @Override
                                public void onLoginFinished(boolean success, int resultCode, User user) {
                                    switchButton.setClickable(true);
                                    if (success) {
                                        getActivity().finish();
                                        // After a successful switch, the session is refreshed. The
                                        // global listener, if one is registered, then receives
                                        // false plus the new user.
                                        SdkCore.getInstance().getSession().refresh();
                                        final OperateCenter.OnInitGloabListener listener = OperateCenter.getInstance()
                                                .getOnInitGloabListener();
                                        if (listener != null) {
                                            listener.onSwitchUserAccountFinished(false, user);
                                        }
                                    } else {
                                        // 清除切换的用户
                                        SdkCore.getInstance().getUserInfo().clearSession();
                                        // A failed switch also records the failure in
                                        // AccountCenterState.
                                        AccountCenterState.setSwitchFailed(true);
                                    }
                                }
                            });
                }
            }
        });

        // The watchers are instance fields initialised before onCreateView runs, so they are
        // already built when attached here.
        realNameInput.addTextChangedListener(realNameWatcher);
        idInput.addTextChangedListener(idWatcher);
        clearRealName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which hides this clear button and
                // disables submit.
                realNameInput.setText("");
            }
        });

        clearIdentify.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                idInput.setText("");
            }
        });
    }

    /**
     * True if the id card is invalidate, otherwise return false.
     */
    private boolean checkIdCard(Editable editable) {
        String idString = editable.toString();
        // Rules by length: empty text passes. 1 to 17 characters must all match [0-9]. Exactly 18
        // needs 17 digits plus a last character in the class [0-9|X|x], and each failure gets its
        // own toast. More than 18 always needs restoring, with no toast.
        boolean needRestore = false;
        if (editable.length() > 0 && editable.length() <= 17) {
            if (!StringUtils.matches("[0-9]+", editable.toString())) {
                needRestore = true;
                ToastUtils.show(getContext(),
                        ResourceUtils.string("m4399_ope_bind_id_real_name_limit"));
            }
        } else if (editable.length() == 18) {
            String previous = editable.toString().substring(0, 17);
            String last = editable.toString().substring(17, 18);

            if (!StringUtils.matches("[0-9]+", previous)) {
                needRestore = true;
                ToastUtils.show(getContext(),
                        ResourceUtils.string("m4399_ope_bind_id_real_name_limit"));
            } else if (!StringUtils.matches("[0-9|X|x]", last)) {
                needRestore = true;
                ToastUtils.show(getContext(),
                        ResourceUtils.string("m4399_ope_bind_id_card_last"));
            }
        } else if (editable.length() > 18) {
            needRestore = true;
        }
        if (needRestore) {
            // Restoring rewrites the whole Editable with the trimmed result of
            // StringUtils.replaceAll for the non-digit pattern. The watcher is detached around
            // replace, so the edit does not re-enter afterTextChanged.
            String result = StringUtils.replaceAll("[^\\d]", idString);
            idInput.removeTextChangedListener(idWatcher);
            editable.replace(0, editable.length(), result.trim());
            idInput.addTextChangedListener(idWatcher);
        }
        // Example: typing a 19th digit returns true and leaves 19 characters for idWatcher to cut
        // back to 18.
        return needRestore;
    }

    /**
     * Limits the real name to letters, the CJK range u4e00 to u9fa5, '|' and apostrophe, and to a
     * StringUtils width budget of 30.
     */
    private TextWatcher realNameWatcher = new TextWatcher() {
        // Cursor positions used by the trimming step. They are moved to the end whenever the text
        // is rewritten.
        private int selStart;
        private int selEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Submit is enabled only when this field and the ID field both hold text. Emptying
            // either field disables it.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                clearRealName.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(idInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                clearRealName.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = realNameInput.getSelectionStart();
            selEnd = realNameInput.getSelectionEnd();

            String realName = s.toString();
            // Any disallowed character triggers a toast and a rewrite through the complementary
            // pattern. The listener is removed around replace to avoid recursive callbacks, and
            // the cursor is then treated as being at the end.
            if (!StringUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", realName) && !TextUtils.isEmpty(realName)) {
                ToastUtils.show(getContext(),ResourceUtils.string("m4399_ope_bind_id_real_name_limit"));
                String result = StringUtils.replaceAll("[^A-Za-z\\u4E00-\\u9FA5|']", realName);
                realNameInput.removeTextChangedListener(this);
                s.replace(0, s.length(), result.trim());
                selStart = s.length();
                selEnd = s.length();
                realNameInput.addTextChangedListener(this);
            }

            // Width is measured on realName, the text as it stood when this call began.
            int count = StringUtils.getWidth(realName) - 30;
            if (count > 0) {
                // Removes ceil(count/2) characters ending at the cursor. Width 33 gives count 3
                // and cuts 2; width 34 gives count 4 and also cuts 2. newPosition is capped at the
                // text length.
                int newPosition = selStart - (count % 2 == 0 ? count / 2 : count / 2 + 1);
                int maxLength = s.length();
                newPosition = newPosition > maxLength ? maxLength : newPosition;
                s.delete(newPosition, selEnd);
                // The shortened text is written back, and the cursor is placed at its trimmed
                // length before the max-length toast.
                realNameInput.setText(s);
                String textStr = s.toString().trim();
                realNameInput.setSelection(textStr.length());
                ToastUtils.show(getContext(), ResourceUtils.string("m4399_ope_bind_id_real_name_max"));
            }
        }
    };

    /**
     * Keeps the ID field to the checkIdCard rules and to at most 18 characters.
     */
    private TextWatcher idWatcher = new TextWatcher() {
        private int selStart;
        private int selEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Mirrors the real-name watcher: this field's clear button follows its own text, and
            // submit needs both fields filled.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                clearIdentify.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(realNameInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                clearIdentify.setVisibility(View.GONE);
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            selStart = idInput.getSelectionStart();
            selEnd = idInput.getSelectionEnd();

            // checkIdCard runs only on non-empty text. If it rewrote the text, the cursor is
            // treated as being at the end.
            if (!TextUtils.isEmpty(s.toString()) && checkIdCard(s)) {
                selStart = selEnd = s.length();
            }

            // Example: a 19th digit typed at the end gives length 19 and count 1. newPosition
            // becomes 18, and delete(18, 19) leaves 18 characters.
            int count = s.length() - 18;
            if (count > 0) {
                int newPosition = selStart - count;
                int maxLength = s.length();
                newPosition = newPosition > maxLength ? maxLength : newPosition;
                s.delete(newPosition, selEnd);
                idInput.setText(s);
                idInput.setSelection(s.length());
                ToastUtils.show(getContext(), ResourceUtils.string("m4399_ope_bind_id_card_max"));
            }
        }
    };
}
