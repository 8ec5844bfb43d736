/*
 * Collects a real name and an ID number, checks them as they are typed, and submits them for
 * binding, reporting the result through the NameAuthSuccessListener. Layout, labels, hints, tip
 * text and window width are all filled in from a settings object, resources and SDK-wide state
 * once onCreate runs. Each edit runs through one of two TextWatchers that clean the text, cap its
 * length and enable the submit button only while both fields hold text. Submitting checks the
 * values again and may first show an under-age dialog before the binder is called. Cancelling can
 * show a follow-up tip dialog that, when it is itself cancelled, reopens a new instance with the
 * typed values restored.
 */
package cn.m4399.operate.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.m4399.operate.AuthDialogConfig;
import cn.m4399.operate.IdCardUtils;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PopupConfig;
import cn.m4399.operate.PopupConfigLoader;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.IdBinder;
import cn.m4399.operate.control.anti.view.ClickSpanMovement;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

/**
 * Registers itself as its own cancel listener, so the back key, the cancel button and cancel() all
 * end in onCancel.
 */
public class NameAuthenticationDialog extends Dialog implements DialogInterface.OnCancelListener {
    private LimitEditText realNameInput;
    private LimitEditText idCardInput;
    private TextView submitButton;

    /**
     * Created in onCreate, so it is null until the dialog is first shown; the submit path and the
     * under-age dialog both use it.
     */
    private IdBinder idBinder;
    OperateCenter.NameAuthSuccessListener authSuccessListener;

    /**
     * When false, cancelling only reports onCancel to the listener; when true, cancelling goes
     * through the follow-up tip dialog first.
     */
    boolean cancelTipEnabled;
    /**
     * Values restored into the inputs by fillPresetValues; only the package-private constructor
     * sets them.
     */
    private String presetRealName;
    private String presetIdCard;
    Context context;
    AuthDialogConfig textConfig;
    /**
     * When true, an under-age dialog opened from this one is also handed to the anti controller
     * under the key "second_level_dialog".
     */
    private boolean isSecondLevel;
    /**
     * Instance reopened after the follow-up tip is cancelled; kept so a later tip cancel does not
     * open a second copy while one is still showing.
     */
    NameAuthenticationDialog cancelDialog;

    /**
     * Registers the listener with SdkCore as well. With a null listener the constructor stops
     * after super, so context and textConfig stay null.
     */
    public NameAuthenticationDialog(Context context, boolean enableCancelTip, OperateCenter.NameAuthSuccessListener listener, AuthDialogConfig settings) {
        super(context, ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
        if (listener == null) {
            return;
        }
        this.authSuccessListener = listener;
        this.context = context;
        cancelTipEnabled = enableCancelTip;
        textConfig = settings;
        isSecondLevel = false;
        SdkCore.getInstance().setNameAuthSuccessListener(listener);
    }

    /**
     * Same as the first constructor, except that it sets the SdkCore listener to null instead of
     * registering this one.
     */
    public NameAuthenticationDialog(Context context, boolean enableCancelTip, boolean isSecondLevel, OperateCenter.NameAuthSuccessListener listener, AuthDialogConfig settings) {
        super(context, ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
        if (listener == null) {
            return;
        }
        this.authSuccessListener = listener;
        this.context = context;
        cancelTipEnabled = enableCancelTip;
        textConfig = settings;
        this.isSecondLevel = isSecondLevel;
        SdkCore.getInstance().setNameAuthSuccessListener(null);
    }

    /**
     * Used to reopen the dialog with earlier input. It leaves the SdkCore listener unchanged and
     * always creates a first-level dialog.
     */
    NameAuthenticationDialog(Context context, boolean enableCancelTip, OperateCenter.NameAuthSuccessListener listener, String preRealName, String preIdCard, AuthDialogConfig settings) {
        super(context, ResourceUtils.getStyleId("m4399NameAuthDialogTheme"));
        if (listener == null) {
            return;
        }
        this.authSuccessListener = listener;
        this.context = context;
        this.presetRealName = preRealName;
        this.presetIdCard = preIdCard;
        textConfig = settings;
        cancelTipEnabled = enableCancelTip;
        isSecondLevel = false;
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        boolean dispatched = true;
        // Keys other than back go to the default handling; back returns true on both down and up,
        // so no other handler sees it.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            dispatched = super.dispatchKeyEvent(event);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            // Cancels only on release, so one press of back cancels once.
            cancel();
        }
        return dispatched;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // If there is no tip to show, or there is no context to show it in, the cancel goes
        // straight to the caller.
        if (!cancelTipEnabled || context == null) {
            if (authSuccessListener != null) {
                authSuccessListener.onCancel();
            }
            return;
        }
        // If the input views are not set up yet, there is no text to carry over, so nothing
        // happens and the listener is not called.
        if (realNameInput == null || realNameInput.getText() == null
                || idCardInput == null || idCardInput.getText() == null) {
            return;
        }

        // Closes this dialog first; the typed text is read into finals so the reopened instance
        // can restore it.
        dismiss();
        final String realName = realNameInput.getText().toString(), idCard = idCardInput.getText().toString();
        // When the popup config cannot be loaded, the tip step is skipped and the caller gets
        // onCancel.
        PopupConfigLoader.load("sdk_smrz_window_cancle", new PopupConfigLoader.Callback() {
            @Override
            public void onLoaded(PopupConfig config) {
                UnPerfectTipDialog tipDialog = new UnPerfectTipDialog(context, config, authSuccessListener);
                tipDialog.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Reopens only when no earlier reopened copy is still on screen.
                        if (context != null &&
                                (cancelDialog == null || !cancelDialog.isShowing())) {
                            cancelDialog = new NameAuthenticationDialog(context, cancelTipEnabled,
                                    authSuccessListener, realName, idCard, textConfig);
                            cancelDialog.show();
                        }
                    }
                });
                tipDialog.show();
            }

            @Override
            public void onFailed() {
                if (authSuccessListener != null) {
                    authSuccessListener.onCancel();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews, because every view there is looked up by ID.
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_name_authentication"));
        idBinder = new IdBinder();
        initViews();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, so the width follows the configured orientation each time
        // the window regains focus.
        updateWindowSize();
    }

    /**
     * Runs after the watchers are attached, so setting the text also runs them and can enable the
     * submit button; the cursor is put at the end of each field.
     */
    private void fillPresetValues() {
        if (!TextUtils.isEmpty(presetRealName)) {
            realNameInput.setText(presetRealName);
            realNameInput.setSelection(realNameInput.getText() != null ?
                    realNameInput.getText().toString().length() : 0);
        }
        if (!TextUtils.isEmpty(presetIdCard)) {
            idCardInput.setText(presetIdCard);
            idCardInput.setSelection(idCardInput.getText() != null ?
                    idCardInput.getText().toString().length() : 0);
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupContent() {
        // International users get the other tip text; the copy strings are the same for both.
        String tipText = SdkCore.getInstance().getUserInfo().isInternational() ?
                textConfig.getTip().getInternationalText() : textConfig.getTip().getText();
        String secondCopyText = textConfig.getTip().getSecondCopyText();
        String copyText = textConfig.getTip().getCopyText();

        TextView tvTitle = (TextView) findViewById(ResourceUtils.getId("m4399_ioe_id_tv_bind_realname"));
        TextView tvId = (TextView) findViewById(ResourceUtils.getId("m4399_ioe_id_tv_bind_id"));
        int orientation = OperateCenter.getInstance().getConfig().getOrientation();
        // Uses the orientation from the SDK config, not the screen's current one. In portrait the
        // name label is padded with two ideographic spaces.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            tvTitle.setText(textConfig.getRealNameLabel() + "　　");
        } else {
            tvTitle.setText(textConfig.getRealNameLabel());
        }
        tvId.setText(textConfig.getIdCardLabel());
        submitButton.setText(textConfig.getSubmitButton().getText());
        TextView tvCancel = (TextView) findViewById(ResourceUtils.getId("id_bind_cancel"));
        tvCancel.setText(textConfig.getCancelButton().getText());

        TextView tip = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip"));
        highlightTip(tip, tipText, copyText, secondCopyText);
        TextView tvForeignUser = (TextView) findViewById(ResourceUtils.getId("m4399_ope_id_tv_foreign"));
        // With an empty title the entry is hidden; its click handler is still attached.
        tvForeignUser.setVisibility(TextUtils.isEmpty(textConfig.getForeignEntry().getTitle()) ? View.GONE : View.VISIBLE);
        tvForeignUser.setText(textConfig.getForeignEntry().getTitle());
        tvForeignUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore sdk = SdkCore.getInstance();
                UserInfo user = sdk.getUserInfo();
                // The URL format takes three arguments in this order: user ID, token, game key.
                ActivityLauncher.openForeignPage(getContext(),
                        String.format(textConfig.getForeignEntry().getUrlFormat(),
                                user.getUid(), user.getToken(), sdk.getGameConfig().getGameKey()));
            }
        });
    }

    private void initViews() {
        // Steps run in this order because setupContent writes to submitButton and fillPresetValues
        // triggers watchers that enable or disable it, so the button must be found first.
        AlignTextView tipTitle = (AlignTextView) findViewById(ResourceUtils.getId("id_bind_tip_title"));
        AlignTextView tipContent = (AlignTextView) findViewById(ResourceUtils.getId("id_bind_tip_text"));
        tipContent.setVerticalPadding(12.0F);
        tipContent.setHorizontalPadding(12.0F);
        styleTip(tipContent, ResourceUtils.getColorId("m4399_ope_coupon_des"), 3, 14, textConfig.getNoticeText());
        styleTip(tipTitle, ResourceUtils.getColorId("m4399_ope_bind_title_black"), 6, 16, textConfig.getNoticeTitle());

        realNameInput = (LimitEditText) findViewById(ResourceUtils.getId("id_bind_realname"));
        idCardInput = (LimitEditText) findViewById(ResourceUtils.getId("id_bind_identify"));
        realNameInput.setLimitType(LimitEditText.REAL_NAME_LIMIT);
        idCardInput.setLimitType(LimitEditText.ID_CARD_LIMIT);
        realNameInput.addTextChangedListener(realNameWatcher);
        idCardInput.addTextChangedListener(idCardWatcher);
        boolean internationalUser = SdkCore.getInstance().getUserInfo().isInternational();
        realNameInput.setHint(internationalUser ?
                textConfig.getRealNameHint().getInternationalText() : textConfig.getRealNameHint().getText());
        idCardInput.setHint(internationalUser ?
                textConfig.getIdCardHint().getInternationalText() : textConfig.getIdCardHint().getText());

        submitButton = (TextView) this.findViewById(ResourceUtils.getId("id_bind_submit"));
        // Stays disabled until both fields have text; the watchers switch it.
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(submitListener);

        setupContent();
        setupCancelButton();

        scrollTipToBottom();

        fillPresetValues();

        // Set last, so cancelling before setup has finished goes only through the base dialog.
        this.setOnCancelListener(this);
    }

    private void setupCancelButton() {
        findViewById(ResourceUtils.getId("id_bind_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
    }

    /**
     * Resizes the dialog to one of two dimension resources chosen by the configured orientation;
     * the height follows the content.
     */
    private void updateWindowSize() {

        if (null == getWindow()) {
            return;
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if (OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || OperateCenter.getInstance().getConfig().getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
            params.width = SdkCore.getInstance().getAppContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_304", "dimen"));
        } else {
            params.width = SdkCore.getInstance().getAppContext().getResources().getDimensionPixelSize(ResourceUtils.getIdentifier("m4399_ope_dialog_width_560", "dimen"));
        }
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }

    /**
     * The color is resolved through the application context's resources, not through the dialog's
     * context.
     */
    private void styleTip(AlignTextView textView, int colorIntId, int lineSpacingExtra, int textSizeSp, String text) {
        textView.setTextColor(SdkCore.getInstance().getAppContext().getResources().getColor(colorIntId));
        textView.setLineSpacing(lineSpacingExtra);
        textView.setTextSize(textSizeSp);
        textView.setText(text);
    }

    /**
     * Posted so the scroll runs after layout, when the ScrollView knows its content height.
     */
    private void scrollTipToBottom() {
        final ScrollView scrollView = (ScrollView) findViewById(ResourceUtils.getId("m4399_ope_id_scroll_tip_text"));
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    // 包含一段特定字符串时，使其单独一行，并且，可以点击复制
    private void highlightTip(TextView tip, String text, String copyText, String secondCopyText) {
        // INVISIBLE rather than GONE, so an empty tip still takes up its space.
        tip.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (!TextUtils.isEmpty(copyText) && text.contains(copyText)) {
            // Example: text "Call 123 or 456" with copyText "123" gives a normal part "Call "
            // (plus a newline unless landscape) and a copyable part "123 or 456".
            String normalText = text.substring(0, text.indexOf(copyText));
            if (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                normalText += "\n";
            }
            String preCopyText = text.substring(text.indexOf(copyText));
            SpannableString copyString = new SpannableString(preCopyText);
            // Both copy strings are looked up in the part that starts at the first copy string, so
            // the second one gets a span only if it appears there.
            addClickSpan(copyText, preCopyText, copyString, normalText);
            addClickSpan(secondCopyText, preCopyText, copyString, normalText);
            appendHighlight(tip, normalText, copyString);
            tip.setMovementMethod(ClickSpanMovement.getInstance());
        } else {
            tip.setText(text);
        }
    }

    /**
     * The span positions are offsets in sourceTip, which must be the same text as copyString so
     * that they fit it; tip is the plain prefix used when the view's text is rebuilt.
     */
    private void addClickSpan(final String copyText, String sourceTip, final SpannableString copyString, final String tip) {
        if (TextUtils.isEmpty(copyText) || !sourceTip.contains(copyText)) {
            return;
        }
        // Only the first match is made clickable. In the "123 or 456" example, "123" gets the span
        // 0 to 3.
        final int copyStart = sourceTip.indexOf(copyText);
        final int copyEnd = copyStart + copyText.length();
        copyString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Copies the matched text, not the whole tip, then shows a toast.
                NetworkUtils.copyToClipboard(widget.getContext(), copyText);
                ToastUtils.show(widget.getContext(), ResourceUtils.getString("m4399_ope_copy_success"));
                // Adds a background to the clicked range, then rebuilds the view's text from the
                // prefix and copyString so the change shows.
                copyString.setSpan(new BackgroundColorSpan(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_selector_spannable_click"))), copyStart, copyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                final TextView textView = (TextView) widget;
                appendHighlight(textView, tip, copyString);
                // After one second, a transparent background span over the same range removes the
                // highlight, and the text is rebuilt again.
                textView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        copyString.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), copyStart, copyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        appendHighlight(textView, tip, copyString);
                    }
                }, 1000);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Copyable text is drawn in gray with no underline, in place of the usual link
                // look.
                ds.setColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_rec_color_gray_bbbbbb")));
                ds.setUnderlineText(false);
            }
        }, copyStart, copyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Used on first display and after each click; it replaces the whole text, so the prefix must
     * be the same one first shown.
     */
    final void appendHighlight(TextView tip, String tipContent, SpannableString highlightText) {
        tip.setText(tipContent);
        tip.append(highlightText);
    }

    /**
     * Keeps the name to letters, CJK characters, apostrophes and '|', and limits it to 30
     * display-length units.
     */
    private TextWatcher realNameWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // The selection is taken before any edit, so the length cap can cut from the caret.
            int oldStart = realNameInput.getSelectionStart();
            int oldEnd = realNameInput.getSelectionEnd();
            String realName = s.toString();
            if (!StringUtils.matches("^[A-Za-z\\u4e00-\\u9fa5|']+$", realName)) {
                if (!TextUtils.isEmpty(realName)) {
                    ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
                    String newName = StringUtils.removeAll("[^A-Za-z\\u4E00-\\u9FA5|']", realName);
                    // The listener is removed during the replace so the replace does not run this
                    // watcher again; afterwards the caret goes to the end.
                    realNameInput.removeTextChangedListener(this);
                    s.replace(0, s.length(), newName.trim());
                    oldStart = s.length();
                    oldEnd = s.length();
                    realNameInput.addTextChangedListener(this);
                }
            }

            // 真实姓名最大支持15个汉字
            int excess = StringUtils.getDisplayLength(s.toString()) - 30;
            if (excess > 0) {
                // Removes half the excess from before the caret, rounded up. Example: excess 3
                // removes 2 characters, so with the caret at 10 the range 8 to 10 is deleted.
                oldStart = oldStart - (excess % 2 == 0 ? excess / 2 : excess / 2 + 1);
                oldStart = Math.min(oldStart, s.length());
                s.delete(oldStart, oldEnd);
                // Writes the shortened text back and puts the caret at the end of the trimmed
                // name.
                realNameInput.setText(s);
                realName = s.toString().trim();
                realNameInput.setSelection(realName.length());

                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_max"));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button turns on only when the other field also has text; emptying this field
            // always turns it off.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                if (!TextUtils.isEmpty(idCardInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Cleans the ID text and cuts it to 18 characters, cutting from the caret.
     */
    private TextWatcher idCardWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int oldStart = idCardInput.getSelectionStart();
            int oldEnd = idCardInput.getSelectionEnd();
            String idCard = s.toString();
            if (!TextUtils.isEmpty(idCard)) {
                // If the text was rewritten, the old caret position no longer fits it, so both
                // ends move to the end of the text.
                boolean modified = validateIdInput(s);
                if (modified) {
                    oldStart = s.length();
                    oldEnd = s.length();
                }
            }

            int excess = s.length() - 18;
            if (excess > 0) {
                // Cuts the excess from just before the caret. Example: 20 characters with the
                // caret at 20 gives excess 2, so the range 18 to 20 is deleted.
                oldStart = oldStart - excess;
                oldStart = Math.min(oldStart, s.length());
                s.delete(oldStart, oldEnd);
                idCardInput.setText(s);
                idCardInput.setSelection(s.length());

                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_max"));
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Same rule as the name watcher, with the roles of the two fields swapped.
            if (s != null && !TextUtils.isEmpty(s.toString())) {
                if (!TextUtils.isEmpty(realNameInput.getText().toString())) {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }
    };

    /**
     * Returns true when it has rewritten the text by removing every non-digit character.
     */
    private boolean validateIdInput(Editable s) {
        boolean modified = true;
        // Up to 17 characters, all must be digits.
        if (s.length() > 0 && s.length() <= 17) {
            if (!StringUtils.matches("[0-9]+", s.toString())) {
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
            } else {
                modified = false;
            }
        } else if (s.length() == 18) {
            if (!StringUtils.matches("[0-9]+",
                    s.toString().substring(0, 17))) {
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_real_name_limit"));
            } else if (!StringUtils.matches("[0-9|X|x]",
                    s.toString().substring(17, 18))) {
                ToastUtils.show(getContext(), ResourceUtils.getString("m4399_ope_bind_id_card_last"));
            } else {
                modified = false;
            }
        } else if (s.length() <= 18) {
            modified = false;
        }

        if (modified) {
            // A rewrite drops every non-digit, including a final X or x.
            String newId = StringUtils.removeAll("[^\\d]", s.toString());
            // The watcher is detached during the replace so it does not run again.
            idCardInput.removeTextChangedListener(idCardWatcher);
            s.replace(0, s.length(), newId.trim());
            idCardInput.addTextChangedListener(idCardWatcher);
        }

        return modified;
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String realName = realNameInput.getText().toString();
            final String idCard = idCardInput.getText().toString();
            if (context == null) {
                return;
            }
            // Stricter than the name watcher: the submitted name must be CJK characters only, so
            // Latin letters that passed while typing are rejected here.
            if (!StringUtils.matches("[\u4e00-\u9fa5]+", realName)) {
                ToastUtils.show(context, ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
                return;
            }
            // The ID must be at least 18 characters long and pass IdCardUtils.isValid before
            // anything is sent.
            if (idCard.length() < 18 || !IdCardUtils.isValid(idCard)) {
                ToastUtils.show(context, ResourceUtils.getString("m4399_ope_bind_id_series_error"));
                return;
            }

            boolean isAdultId = IdCardUtils.isAdult(idCard);
            // The under-age popup shows only while SdkCore's flag is set; once shown, the flag is
            // cleared, so later under-age submits go straight to verification.
            if (!isAdultId && SdkCore.getInstance().shouldShowUnderAgeTip()) {
                PopupConfigLoader.load("sdk_smrz_window_ok", new PopupConfigLoader.Callback() {
                    @Override
                    public void onLoaded(PopupConfig config) {
                        Dialog underAgeDialog = new UnderAgeDialog(context,
                                cancelTipEnabled, idBinder, authSuccessListener, realName, idCard, textConfig, config);

                        // The under-age dialog takes over the binder, listener and typed values,
                        // and this dialog is dismissed once it is shown.
                        if (isSecondLevel) {
                            SdkCore.getInstance().getAntiController().putDialog("second_level_dialog", underAgeDialog);
                        }
                        underAgeDialog.show();
                        dismiss();
                        SdkCore.getInstance().setShowUnderAgeTip(false);
                    }

                    @Override
                    public void onFailed() {
                        // If the popup config fails to load, the values are submitted directly.
                        verifyNameAuth(realName, idCard);
                    }
                });
            } else {
                verifyNameAuth(realName, idCard);
            }
        }
    };

    /**
     * Shows a progress dialog while IdBinder.bindId runs, and closes it when the callback arrives.
     */
    private void verifyNameAuth(final String realName, final String idCard) {
        final FtnnProgressDialog progress = new FtnnProgressDialog(context);
        progress.showWithMessage(ResourceUtils.getString("m4399_rec_on_processing"));
        idBinder.bindId(this, realName, idCard, new IdBinder.BindCallback() {
            @Override
            public void onResult(boolean ok, String msg) {
                progress.dismiss();
                // With no context, the result is reported to the listener as a cancel.
                if (context == null) {
                    if (authSuccessListener != null) {
                        authSuccessListener.onCancel();
                    }
                    return;
                }
                if (ok) {
                    // On success the listener gets the ID card state from SdkCore's current user,
                    // then this dialog closes; on failure the message is shown and the dialog
                    // stays open.
                    authSuccessListener.onAuthSuccess(SdkCore.getInstance().getUserInfo().toUser().getIdCardState());
                    dismiss();
                } else {
                    ToastUtils.show(context, msg);
                }
            }
        });
    }
}
