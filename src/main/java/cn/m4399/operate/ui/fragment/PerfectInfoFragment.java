/*
 * Lets the signed-in user view and edit their real name, birthday, QQ and phone. It fetches the
 * stored values through PersonalInfoApi when the view is created and posts changed values back.
 * collectInputs copies the trimmed field contents into the realName, birthday, qq and phone
 * fields, which hasChanges, validateInput and submitInfo then read, so collectInputs runs before
 * each of them. The text listeners make the submit button clickable, and both the submit button
 * and the back button's confirmation dialog pass through validateInput before submitInfo. While a
 * submit is running, all fields and both navigation buttons are locked; a successful submit leaves
 * the page by popping the back stack or finishing the activity.
 */
package cn.m4399.operate.ui.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.m4399.operate.PersonalInfo;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PersonalInfoApi;
import cn.m4399.operate.ui.widget.CommonAlertDialog;
import cn.m4399.operate.ui.widget.CommonEditView;
import com.loopj.android.http.RequestParams;
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 完善个人资料页面
 */
public class PerfectInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Back button on the navigation bar; its click reaches confirmExit through onClick.
     */
    private LinearLayout leftNavContainer;
    /**
     * Submit button; it starts unclickable and the text listeners switch it on once every field is
     * filled.
     */
    private LinearLayout submitContainer;
    /**
     * Spinner shown on the navigation bar while a submit started from the submit button is
     * running.
     */
    private ProgressBar loadingBar;
    /**
     * Top progress bar that starts at a random value and is hidden when the fetch returns, whether
     * or not the fetch succeeded.
     */
    private SmoothProgressBar progressBar;

    private PersonalInfoApi personalInfoApi;

    private CommonEditView nicknameView;
    private CommonEditView realNameView;
    private CommonEditView qqView;
    private CommonEditView birthdayView;
    private CommonEditView phoneView;

    /**
     * Today's date with a 1-based month, set in loadUserInfo.
     */
    private int year;
    private int month;
    private int day;

    // 生日控件的初始化值
    private int[] birthDate = new int[3];
    // Empty until the fetch succeeds, so the fields can be checked for changes before then.
    private PersonalInfo userInfo = new PersonalInfo(new JSONObject());
    /**
     * Exit confirmation dialog; it stays null until confirmExit first finds changes, so submitInfo
     * checks it for null before hiding it.
     */
    private CommonAlertDialog dialog;
    /**
     * Trimmed field contents, written by collectInputs and read by hasChanges, validateInput and
     * submitInfo.
     */
    private String realName;
    private String qq;
    private String phone;
    private String birthday;

    /**
     * 初始化控件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        personalInfoApi = new PersonalInfoApi();
        View v = inflater.inflate(ResourceUtils.getLayoutId("m4399_ope_perfect_info_fragment"), container, false);
        progressBar = (SmoothProgressBar) v.findViewById(ResourceUtils.getId("smooth_progressbar"));
        // Random start value; the fetch callback sets the bar to 100 and hides it.
        progressBar.setProgress((int) (Math.random() * 100));
        leftNavContainer = (LinearLayout) v.findViewById(ResourceUtils.getId("navigation_left"));
        submitContainer = (LinearLayout) v.findViewById(ResourceUtils.getId("navigation_right_view_group"));
        loadingBar = (ProgressBar) v.findViewById(ResourceUtils.getId("navigation_submit_loading"));

        nicknameView = (CommonEditView) v.findViewById(ResourceUtils.getId("perfect_nickname"));
        realNameView = (CommonEditView) v.findViewById(ResourceUtils.getId("perfect_realname"));
        qqView = (CommonEditView) v.findViewById(ResourceUtils.getId("perfect_qq"));
        birthdayView = (CommonEditView) v.findViewById(ResourceUtils.getId("perfect_birthday"));
        phoneView = (CommonEditView) v.findViewById(ResourceUtils.getId("perfect_phone"));
        // Kept unclickable until the text listeners see all four fields filled.
        submitContainer.setClickable(false);
        // 样式设定
        setupEditViews();
        bindListeners();
        // 处理数据
        loadUserInfo();
        return v;
    }

    /**
     * 给编辑控件设定样式
     */
    private void setupEditViews() {
        nicknameView.setNicknameMode();
        realNameView.setRealNameMode();
        qqView.setQqMode();
        birthdayView.setBirthdayMode();
        phoneView.setPhoneMode();
    }

    /**
     * 绑定按钮监听
     */
    private void bindListeners() {
        leftNavContainer.setOnClickListener(this);
        submitContainer.setOnClickListener(this);

        birthdayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        realNameView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                // Clickable only when all four fields are non-empty and this field's text differs
                // from the fetched real name; for example, retyping the fetched name exactly turns
                // it off again. hasEmptyField also refreshes the collected inputs.
                if (!hasEmptyField() && !(text.equals(userInfo.getRealName()))) {
                    submitContainer.setClickable(true);
                } else {
                    submitContainer.setClickable(false);
                }
            }
        });
        birthdayView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!hasEmptyField() && !(text.equals(userInfo.getBirthday()))) {
                    submitContainer.setClickable(true);
                } else {
                    submitContainer.setClickable(false);
                }
            }
        });
        qqView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!hasEmptyField() && !(text.equals(userInfo.getQq()))) {
                    submitContainer.setClickable(true);
                } else {
                    submitContainer.setClickable(false);
                }
            }
        });
        phoneView.setOnTextChangedListener(new CommonEditView.OnTextChangedListener() {
            @Override
            public void onTextChanged(String text) {
                if (!hasEmptyField() && !(text.equals(userInfo.getPhone()))) {
                    submitContainer.setClickable(true);
                } else {
                    submitContainer.setClickable(false);
                }
            }
        });
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        if (!TextUtils.isEmpty(birthdayView.getContent())) {
            // Content such as "1990-05-03" becomes {1990, 5, 3}; an empty field keeps the previous
            // value, which is today's date from loadUserInfo.
            birthDate = StringUtils.splitToIntArray(birthdayView.getContent(), "-");
        }
        DatePickerDialog picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is 0-based, so May arrives as 4 and becomes 5.
                int m = monthOfYear + 1;
                String mon = m + "";
                String day = dayOfMonth + "";
                // Zero-pads to the same yyyy-MM-dd form that showDatePicker splits back apart; for
                // example, 5 and 3 give "1990-05-03".
                if (m < 10) mon = "0" + mon;
                if (dayOfMonth < 10) day = "0" + day;
                birthdayView.setTextContent(year + "-" + mon + "-" + day);
            }
        }, birthDate[0], birthDate[1] - 1, birthDate[2]);
        picker.show();
    }

    /**
     * 打开窗口时获取并填充用户信息
     */
    private void loadUserInfo() {
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Default picker date when the birthday field is empty.
        birthDate = new int[]{year, month, day};

        // 获取昵称
        String nickname = SdkCore.getInstance().getCurrentUser().getNickname();
        // Falls back to the user name when no nickname is set; both forms end in "(ID:<uid>)".
        if (TextUtils.isEmpty(nickname)) {
            nicknameView.setTextContent(
                    SdkCore.getInstance().getCurrentUser().getUserName() + "(ID:" + SdkCore.getInstance().getCurrentUser().getUid() + ")"
            );
        } else {
            nicknameView.setTextContent(
                    nickname + "(ID:" + SdkCore.getInstance().getCurrentUser().getUid() + ")"
            );
        }

        personalInfoApi.fetchPersonalInfo(getActivity(), new PersonalInfoApi.PersonalInfoFetchCallback() {
            @Override
            public void onFetchResult(boolean success, String message, PersonalInfo info) {
                if (success) {
                    // Replaces the empty placeholder, so later change checks compare against the
                    // stored values.
                    userInfo = info;
                    fillUserInfo();
                } else {
                    // The fragment may have been detached by the time the fetch returns, so the
                    // toast needs an activity.
                    if (null != getActivity())
                        ToastUtils.show(getActivity(), message);
                }
                progressBar.setProgress(100);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 导航栏按钮点击处理
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getId("navigation_left")) {
            confirmExit();
        } else if (v.getId() == ResourceUtils.getId("navigation_right_view_group")) {
            trySubmit();
        }
    }

    /**
     * 返回按钮处理
     */
    private void confirmExit() {
        // Reads the fields first, because hasChanges compares the collected values against the
        // fetched ones.
        collectInputs();
        if (hasChanges()) {
            CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
            builder.setTitle(ResourceUtils.getString("m4399_ope_perfect_info_dialog"))
                    .setNegativeButton(ResourceUtils.getString("m4399_ope_no_submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitPage();
                        }
                    }).setPositiveButton(ResourceUtils.getString("m4399_ope_perfect_info_submit"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On a failed check, validateInput has already toasted the reason, and
                            // the dialog closes so the user can correct the field. When the input
                            // is valid, the dialog shows its loading state and stays open until
                            // submitInfo's callback closes it.
                            if (validateInput()) {
                                PerfectInfoFragment.this.dialog.showLoading();
                                submitInfo();
                            } else {
                                if (PerfectInfoFragment.this.dialog.isShowing()) {
                                    PerfectInfoFragment.this.dialog.dismiss();
                                }
                            }
                        }
                    });
            // Stored in the field because the button listeners and submitInfo's callback reach the
            // dialog through it.
            dialog = builder.create();
            dialog.show();
        } else {
            exitPage();
        }
    }

    /**
     * 资料提交处理
     */
    private void trySubmit() {
        collectInputs();
        // Validation runs before the change check, so invalid input is reported even when nothing
        // changed; valid but unchanged input does nothing.
        if (!validateInput()) {
            return;
        }
        if (hasChanges()) {
            loadingBar.setVisibility(View.VISIBLE);
            submitInfo();
        }
    }

    /**
     * 回调信息填充
     */
    private void fillUserInfo() {
        realNameView.setTextContent(userInfo.getRealName());
        qqView.setTextContent(userInfo.getQq());
        birthdayView.setTextContent(userInfo.getBirthday());
        phoneView.setTextContent(userInfo.getPhone());
    }

    /**
     * 重要信息提交
     */
    private void submitInfo() {
        // Blocks edits and repeated taps while the request runs; the callback unlocks them in
        // every outcome.
        lockEditing();
        RequestParams params = new RequestParams();
        params.put("personal_realname", realName);
        params.put("personal_birthday", birthday);
        params.put("personal_qq", qq);
        params.put("personal_phone", phone);
        personalInfoApi.submitPersonalInfo(params, new PersonalInfoApi.PersonalInfoSubmitCallback() {
            @Override
            public void onSubmitResult(boolean success, String message) {
                // Runs on both success and failure, so the fields become editable again; the
                // submit button is made clickable here without checking the fields.
                unlockEditing();
                loadingBar.setVisibility(View.GONE);
                // Set only if the exit dialog was ever opened; it is hidden whether the submit
                // began there or from the submit button.
                if (null != dialog) {
                    dialog.hideLoading();
                    dialog.dismiss();
                }
                if (null != getActivity()) {
                    if (success) {
                        ToastUtils.show(getActivity(),
                                ResourceUtils.getString("m4399_ope_perfect_info_submit_success"));
                        // Leaves only after a successful submit; a failure keeps the page open and
                        // shows the server message.
                        exitPage();
                    } else {
                        ToastUtils.show(getActivity(), message);
                    }
                }
            }
        });
    }

    /**
     * 锁定编辑资料
     */
    private void lockEditing() {
        nicknameView.disable();
        birthdayView.disable();
        realNameView.disable();
        qqView.disable();
        phoneView.disable();

        submitContainer.setClickable(false);
        leftNavContainer.setClickable(false);
    }

    /**
     * 解锁编辑资料
     */
    private void unlockEditing() {
        nicknameView.enable();
        birthdayView.enable();
        realNameView.enable();
        qqView.enable();
        phoneView.enable();

        submitContainer.setClickable(true);
        leftNavContainer.setClickable(true);
    }

    /**
     * 采集输入信息
     */
    private void collectInputs() {
        // Trimmed, so leading or trailing spaces alone count neither as a change nor as content.
        realName = realNameView.getContent().trim();
        birthday = birthdayView.getContent().trim();
        qq = qqView.getContent().trim();
        phone = phoneView.getContent().trim();
    }

    /**
     * 信息变化
     */
    private boolean hasChanges() {
        // True if any of the four collected values differs from the fetched one.
        return !realName.equals(userInfo.getRealName()) ||
                !birthday.equals(userInfo.getBirthday()) ||
                !qq.equals(userInfo.getQq()) ||
                !phone.equals(userInfo.getPhone());
    }

    /**
     * 是否为空
     */
    private boolean hasEmptyField() {
        // Refreshes the collected values as a side effect, so each text change also updates
        // realName, birthday, qq and phone.
        collectInputs();
        return TextUtils.isEmpty(realName) ||
                TextUtils.isEmpty(birthday) ||
                TextUtils.isEmpty(qq) ||
                TextUtils.isEmpty(phone);
    }

    /**
     * 输入验证
     */
    private boolean validateInput() {
        boolean valid = false;
        // Checks run in order and only the first failure is toasted. The real name must be one or
        // more characters in the range U+4E00 to U+9FA5, so "张三" passes and "Zhang" fails.
        if (!StringUtils.matches("[\u4e00-\u9fa5]+", realName)) {
            ToastUtils.show(getActivity(),
                    ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
        } else if (birthday.length() == 0) {
            ToastUtils.show(getActivity(),
                    ResourceUtils.getString("m4399_ope_perfect_info_birthday_length_wrong"));
        } else if (!StringUtils.matches("^[a-zA-Z\\d.@]+$", qq)) {
            ToastUtils.show(getActivity(),
                    ResourceUtils.getString("m4399_ope_perfect_qq_wrong"));
        } else if (phone.length() != 11) {
            ToastUtils.show(getActivity(),
                    ResourceUtils.getString("m4399_ope_perfect_info_phone_length_wrong"));
        } else {
            // Reached only when the birthday is non-empty, the QQ field holds only letters,
            // digits, dots and @, and the phone is exactly 11 characters; only the phone's length
            // is checked, so 10 digits fail.
            valid = true;
        }

        return valid;
    }

    /**
     * 退出窗口
     */
    private void exitPage() {
        FragmentManager manager = getActivity().getSupportFragmentManager();
        // When this is the only fragment, the activity is finished rather than popped, since
        // popping would leave the container empty.
        if (manager.getFragments().size() == 1) {
            getActivity().finish();
        } else {
            manager.popBackStack();
        }
    }
}
