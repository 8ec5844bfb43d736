/*
 * Login screen for the UniAccountHelper token flow. onCreate reads the masked phone number and
 * access code from the intent, and the UI model and result listener from the manager's current
 * login state, then inflates the model's layout and wires its views. The login button calls
 * startLogin directly when the privacy box is checked and through a confirm dialog otherwise;
 * startLogin shows a loading state and trades the access code for a token, and finishLogin reports
 * the outcome to the listener. Success, failure, the back key and the return button all end in
 * finish, which plays the model's closing animations.
 */
package cn.m4399.operate.control.onekey.wo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OneKeyLoginManager;
import cn.m4399.operate.control.onekey.api.LoginUiModel;
import cn.m4399.operate.AppInfo;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Result;

import com.unicom.xiaowo.account.shield.ResultListener;
import com.unicom.xiaowo.account.shield.UniAccountHelper;

/**
 * Unicom one-key login page
 */
public class WoLoginActivity extends FragmentActivity {
    private LoginUiModel loginUiModel;
    /**
     * Gets the result of each exit; when it is null, cancel is not reported, the other-login-way
     * button does nothing and finishLogin shows a toast instead.
     */
    private ResultCallback<String> loginListener;

    // Desensitised phone number shown to the user
    private String desensitisedPhone;
    // Access code used to fetch the login token
    private String accessCode;

    /**
     * Reports code 80201 and closes the screen, but only when a listener is present.
     */
    private void reportOtherLoginWay() {
        if (loginListener != null) {
            loginListener.onResult(new Result<>(80201L, false,
                    ResourceUtils.getStringId("unicom_message_80201")));
            finish();
        }
    }

    private void showLoadingState() {
        // Disables the button and swaps its label for the loading view so a second tap cannot
        // start another token request; finishLogin undoes all three changes.
        findViewById(ResourceUtils.getViewId("ct_account_login_btn"))
                .setEnabled(false);
        findViewById(ResourceUtils.getViewId("ct_account_login_text"))
                .setVisibility(View.GONE);
        findViewById(ResourceUtils.getViewId("ct_account_login_loading")).setVisibility(View.VISIBLE);
    }

    private void showPrivacyDialog() {
        // Agreeing in the dialog starts login the same way a checked box does; the two links open
        // the privacy page with different protocol resources.
        new PrivacyConfirmDialog(this) {
            @Override
            void onAgree() {
                startLogin();
            }

            @Override
            void onShowPlatformPrivacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_4399"));
            }

            @Override
            void onShowUnicomPrivacy() {
                openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
            }
        }.show();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the model's closing transition replaces the default one;
        // with both ids at 0 no animation plays.
        overridePendingTransition(
                loginUiModel.finishEnterAnimation(),
                loginUiModel.finishExitAnimation()
        );
    }

    @Override
    public void onBackPressed() {
        // Delegates to the default; cancel for the back key is reported from onKeyDown.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(OperateCenter.getInstance().getConfig().getLoginOrientation());

        // Must run before setContentView, since the layout id comes from the UI model it loads.
        readArguments();
        setContentView(loginUiModel.loginActivityLayout());

        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key itself so cancel is reported before the screen closes; returning
        // true marks the event as consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportCancel();
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void readArguments() {
        Intent intent = getIntent();
        if (intent != null) {
            // The sender must use these exact extra keys; a missing phone falls back to a default
            // label below, while a missing access code stays null.
            desensitisedPhone = intent.getStringExtra(
                    "UnicomLoginActivity.KEY_DESENSITISED_PHONE_NO");
            accessCode = intent.getStringExtra(
                    "UnicomLoginActivity.KEY_DESENSITISED_ACCESS_CODE");
        }

        if (TextUtils.isEmpty(desensitisedPhone)) {
            desensitisedPhone = ResourceUtils.getString(
                    "ct_account_label_desensitise_phone_no_default");
        }

        // The manager's current login state must be a WoLoginState, or this cast throws.
        WoLoginState state = (WoLoginState) OneKeyLoginManager.getInstance().getLoginState();
        loginUiModel = state.getUiModel();
        loginListener = state.getLoginListener();
    }

    private void initViews() {
        setClickListener(ResourceUtils.getViewId("ct_account_nav_return"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportCancel();
                finish();
            }
        });
        setClickListener(ResourceUtils.getViewId("ct_account_other_login_way"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportOtherLoginWay();
            }
        });

        ImageView logoView = findViewById(ResourceUtils.getViewId("ct_account_app_logo"));
        // A non-zero logo from the model wins; otherwise the layout's own image is kept, and only
        // an empty ImageView gets the app icon.
        if (loginUiModel.appLogo() != 0) {
            logoView.setImageResource(loginUiModel.appLogo());
        } else if (logoView.getDrawable() == null) {
            logoView.setImageResource(AppInfo.getInstance().getIcon());
        }
        TextView phoneView = findViewById(ResourceUtils.getViewId("ct_account_insensitive_phone"));
        phoneView.setText(desensitisedPhone);

        ((TextView) findViewById(ResourceUtils.getViewId("ct_account_brand_view"))).setText(
                ResourceUtils.getString("unicom_label_service_provider"));

        setClickListener(ResourceUtils.getViewId("ct_account_login_btn"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is read at tap time, so ticking it before pressing skips the
                // confirm dialog.
                if (((CheckBox) findViewById(ResourceUtils.getViewId("ct_auth_privacy_checkbox"))).isChecked()) {
                    startLogin();
                } else {
                    showPrivacyDialog();
                }
            }
        });

        TextView privacyTextView = findViewById(ResourceUtils.getViewId("ct_auth_privacy_text"));
        TextLinkFormatter formatter = new TextLinkFormatter(privacyTextView);
        String privacyName = ResourceUtils.getString("unicom_link_privacy_name");
        // The prompt is a format string with the link name inserted, so the name appears inside it
        // and can be linked below.
        String privacyPrompt = getString(
                ResourceUtils.getStringId("al_formatter_privacy_prompt"), privacyName);
        formatter.applyLinks(
                privacyPrompt,
                TextLinkFormatter.link(privacyName, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPrivacyPage(ResourceUtils.getStringId("m4399_login_privacy_protocol_unicom"));
                    }
                }));

        bindExtendViews(loginUiModel.extendViewHolders());
    }

    private void reportCancel() {
        if (loginListener != null) {
            loginListener.onResult(new Result<>(80200L, false,
                    ResourceUtils.getStringId("unicom_message_80200")));
        }
    }

    private void bindExtendViews(LoginUiModel.ExtendViewHolder... viewHolder) {
        if (viewHolder == null || viewHolder.length <= 0) {
            return;
        }

        for (LoginUiModel.ExtendViewHolder holder : viewHolder) {
            View view = findViewById(holder.view);
            // Ids missing from the current layout are skipped, and every holder in the array is
            // bound, with no limit on count here.
            if (view != null) {
                view.setOnClickListener(holder.listener);
            }
        }
    }

    private void openPrivacyPage(int urlId) {
        Intent intent = new Intent(this, WoPrivacyContentActivity.class);
        // The extra carries a string resource id rather than the URL itself; the privacy page
        // resolves it with getString.
        intent.putExtra(
                "WoPrivacyContentActivity.KEY_PRIVACY_URL",
                urlId);
        startActivity(intent);
        // Uses the model's start animations, which default to 0 and then play none.
        overridePendingTransition(
                loginUiModel.startEnterAnimation(),
                loginUiModel.startExitAnimation()
        );
    }

    // Exchanges the access code for a login token
    private void startLogin() {
        showLoadingState();
        // Trades the access code for a token; the reply arrives as a raw string that WoLoginResult
        // parses.
        UniAccountHelper.getInstance().getLoginToken(this, accessCode, new ResultListener() {
            @Override
            public void onResult(String result) {
                WoLoginResult loginResult = WoLoginResult.parse(result);
                finishLogin(loginResult);
                Logger.debug("====== 3.3 Login-Wo callback: %s", loginResult.code == 0L);
                Logger.verbose("****** 3.3 Login-Wo callback: %s", loginResult);
            }
        });
    }

    private void finishLogin(WoLoginResult loginResult) {
        // Undoes each change made by showLoadingState and stops the loading view's animation.
        findViewById(ResourceUtils.getViewId("ct_account_login_btn")).setEnabled(true);
        findViewById(ResourceUtils.getViewId("ct_account_login_text")).setVisibility(View.VISIBLE);
        ImageView loadingView = findViewById(ResourceUtils.getViewId("ct_account_login_loading"));
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);

        if (loginListener == null) {
            Toast.makeText(this, ResourceUtils.getString("m4399_login_error_no_login_listener"),
                    Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Only code 0 counts as success and passes the token on; any other code becomes result
            // 3 with a generic error string and an empty token.
            if (loginResult.code == 0L) {
                loginListener.onResult(new Result<>(0L, true, "success",
                        loginResult.token));
            } else {
                loginListener.onResult(new Result<>(3L, false,
                        ResourceUtils.getStringId("m4399_login_error_normal"), ""));
            }
        }
        // Reached on both outcomes and also when there is no listener, so the screen closes after
        // every token reply.
        finish();
    }

    private void setClickListener(@IdRes int viewId, View.OnClickListener clickListener) {
        View view = findViewById(viewId);
        // Marks the view clickable and focusable so plain views in custom layouts react to taps
        // the way buttons do.
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(clickListener);
    }
}
