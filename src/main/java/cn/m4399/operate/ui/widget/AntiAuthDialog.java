/*
 * Shows a non-cancelable real-name and ID-card form. Its labels, hints, links and tips come from
 * an AntiAuthDialogEntity, and its close, account, link and touch handlers come from a Builder.
 * Typing in either edit field enables the commit button only while both fields are non-empty. A
 * commit click validates both values and then submits them through IdBinder, except when the ID
 * belongs to a minor and the under-age tip is enabled. In that case this dialog is dismissed and a
 * loaded config decides between a second-level AntiAuthUnderAgeDialog and a direct submission. Tip
 * texts may hold clickable spans that copy text to the clipboard with a short highlight, or that
 * open a WapDialog.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.AntiAuthDialogEntity;
import cn.m4399.operate.DialogConfigLoader;
import cn.m4399.operate.IdCardUtils;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.StringUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UnderAgeInfo;
import cn.m4399.operate.UserInfo;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.IdBinder;
import cn.m4399.operate.control.anti.AntiTouchListener;
import cn.m4399.operate.control.anti.view.ClickSpanMovement;
import cn.m4399.recharge.ui.widget.FtnnProgressDialog;

/**
 * The name and id authentication dialog.
 */
public class AntiAuthDialog extends Dialog implements TextWatcher, View.OnClickListener {

    /**
     * Package-visible so that ReopenListener can build a fresh dialog from the same entity and
     * builder.
     */
    AntiAuthDialogEntity entity;
    Builder builder;

    /**
     * Assigned in initViews; afterTextChanged and onClick read them, so the listeners are attached
     * only after these lookups, in bindListeners.
     */
    private TextView commitView;
    private LimitEditText nameEdit, identifyEdit;

    public AntiAuthDialog(Context context, AntiAuthDialogEntity data, Builder builder) {
        super(context, ResourceUtils.getStyleId("m4399PreventAddictionDialogTheme"));
        this.entity = data;
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both flags off, neither the back key nor an outside tap closes the form. Only the
        // close listener, a successful bind or the under-age path take it away.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The layout must be set before initViews, because every findViewById there depends on it.
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_anti_name_auth"));
        initViews();
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        // The optional touch handler sees every touch that reaches the dialog, and default
        // handling still decides the return value.
        if (builder.touchHandler != null) {
            builder.touchHandler.onTouch(event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Splits the tip at the first occurrence of the copy text. The part before it becomes a plain
     * prefix and the rest becomes a spannable suffix with copy spans. For example, with the text
     * "Add QQ 123 now" and the link text "123" in portrait, the prefix is "Add QQ " plus a
     * newline, the suffix is "123 now", and the span covers 0 to 3 of the suffix.
     */
    private void showLinkedTip(TextView target) {
        String text = entity.getTip();
        String linkText = entity.getCopyText();
        String tipText = entity.getExtraCopyText();

        target.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(text)) {
            // Without copy text, or when the tip does not contain it, the tip is shown plainly
            // with no spans and no movement method.
            if (TextUtils.isEmpty(linkText) || !text.contains(linkText)) {
                target.setText(text);
                return;
            }

            String pre = text.substring(0, text.indexOf(linkText));
            // Portrait puts the linked part on its own line; landscape keeps it on the same line.
            pre += getContext().getResources().getConfiguration().orientation
                    == Configuration.ORIENTATION_LANDSCAPE ? "" : "\n";
            String suffix = text.substring(text.indexOf(linkText));
            SpannableString spannable = new SpannableString(suffix);

            addLinkSpan(linkText, suffix, spannable, pre);
            // The extra copy text is spanned only if it occurs in the suffix, that is, at or after
            // the start of the copy text. An occurrence only in the prefix gets no span.
            addLinkSpan(tipText, suffix, spannable, pre);
            setSpannableText(target, pre, spannable);
            // The movement method lets taps on the text reach the ClickableSpans.
            target.setMovementMethod(ClickSpanMovement.getInstance());
        }
    }

    /**
     * Looks up every view first, then applies limits, visibility, texts and tips, and attaches the
     * listeners last.
     */
    private void initViews() {
        ImageView closeView = findViewById(ResourceUtils.getId("m4399_ope_id_iv_close"));

        LinearLayout accountLayout = findViewById(ResourceUtils.getId("m4399_ope_id_ll_account"));
        TextView accountView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_account"));
        TextView titleView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"));
        TextView nameView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_name"));
        TextView identifyView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_identify"));
        TextView foreignView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_foreign"));
        TextView linkView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_link"));

        TextView tipView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip"));
        commitView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_commit"));
        TextView destroyView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_destroy"));
        nameEdit = findViewById(ResourceUtils.getId("m4399_ope_id_edt_name"));
        nameEdit.setLimitType(LimitEditText.REAL_NAME_LIMIT);
        identifyEdit = findViewById(ResourceUtils.getId("m4399_ope_id_edt_identify"));
        identifyEdit.setLimitType(LimitEditText.ID_CARD_LIMIT);

        bindVisibility(closeView, accountLayout, titleView, nameView, identifyView, linkView,
                foreignView);
        bindText(accountView, titleView, nameView, identifyView, linkView, foreignView);
        showLinkedTip(tipView);
        showWapLink(destroyView);
        bindListeners(closeView, accountLayout, linkView, foreignView);
    }

    private void bindVisibility(ImageView closeView, LinearLayout accountLayout, TextView titleView,
            TextView nameView, TextView identifyView, TextView linkView, TextView foreignView) {
        // Each optional view is shown only when its configured text is non-empty. The account row
        // uses INVISIBLE rather than GONE, so it keeps its space when hidden.
        closeView.setVisibility(TextUtils.isEmpty(entity.getCloseButton().getText()) ? View.GONE : View.VISIBLE);
        accountLayout.setVisibility(entity.getAccount().isShown() ? View.VISIBLE : View.INVISIBLE);
        titleView.setVisibility(TextUtils.isEmpty(entity.getTitle())
                ? View.GONE : View.VISIBLE);
        nameView.setVisibility(TextUtils.isEmpty(entity.getNameLabel()) ? View.GONE : View.VISIBLE);
        identifyView.setVisibility(TextUtils.isEmpty(entity.getIdentifyLabel())
                ? View.GONE : View.VISIBLE);
        foreignView.setVisibility(TextUtils.isEmpty(entity.getForeignLink().getText())
                ? View.GONE : View.VISIBLE);
        linkView.setVisibility(TextUtils.isEmpty(entity.getLink().getText())
                ? View.GONE : View.VISIBLE);

        // Show the divider only when both links are visible.
        boolean showLine = foreignView.getVisibility() == View.VISIBLE
                && linkView.getVisibility() == View.VISIBLE;
        findViewById(ResourceUtils.getId("m4399_ope_id_view_line")).setVisibility(showLine
                ? View.VISIBLE : View.GONE);

        // Show the link group when any link is visible.
        boolean showLinkGroup = foreignView.getVisibility() == View.VISIBLE
                || linkView.getVisibility() == View.VISIBLE;
        findViewById(ResourceUtils.getId("m4399_ope_id_ll_link")).setVisibility(showLinkGroup
                ? View.VISIBLE : View.GONE);
    }

    /**
     * Texts are also set on views that bindVisibility hid. Hints do not fire the text watcher, so
     * the commit button state changes only once the user types.
     */
    private void bindText(TextView accountView, TextView titleView, TextView nameView,
            TextView identifyView, TextView linkView, TextView foreignView) {
        accountView.setText(entity.getAccount().getText());
        titleView.setText(entity.getTitle());
        nameView.setText(entity.getNameLabel());
        identifyView.setText(entity.getIdentifyLabel());
        nameEdit.setHint(entity.getNameHint());
        identifyEdit.setHint(entity.getIdentifyHint());
        foreignView.setText(entity.getForeignLink().getText());
        linkView.setText(entity.getLink().getText());
        commitView.setText(entity.getCommitButton().getText());
    }

    private void bindListeners(ImageView closeView, LinearLayout accountLayout, TextView linkView,
            TextView foreignView) {
        // The builder listeners may be null when their setters were never called.
        closeView.setOnClickListener(builder.closeListener);
        accountLayout.setOnClickListener(builder.accountListener);
        linkView.setOnClickListener(builder.linkListener);
        // One watcher instance, this dialog, serves both fields, so afterTextChanged rechecks both
        // each time.
        nameEdit.addTextChangedListener(this);
        identifyEdit.addTextChangedListener(this);
        commitView.setOnClickListener(this);

        // The foreign link clears the name-auth success listener before opening the foreign page,
        // and this dialog stays open. The URL template gets the uid, the token and the game key as
        // String.format arguments, in that order.
        foreignView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkCore sdk = SdkCore.getInstance();
                UserInfo user = sdk.getUserInfo();
                SdkCore.getInstance().setNameAuthSuccessListener(null);
                ActivityLauncher.openForeignPage(getContext(),
                        String.format(entity.getForeignLink().getUrl(), user.getUid(), user.getToken(),
                                sdk.getGameInfo().getGameKey()));
            }
        });
    }

    /**
     * Spans the first occurrence of text inside tips; "length" is really the end index, start plus
     * the text length. The span keeps the prefix and the range, so a click can redraw the whole
     * line.
     */
    private void addLinkSpan(String text, String tips, SpannableString spannable, String pre) {
        if (!TextUtils.isEmpty(text) && tips.contains(text)) {
            int start = tips.indexOf(text);
            int length = start + text.length();
            spannable.setSpan(new CopySpan(this, text, spannable, start, length, pre), start,
                    length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Writes the prefix first and then appends the spannable, so the span indexes, which count
     * from the start of the spannable, still match its content. CopySpan and ResetHighlightTask
     * call this to redraw after changing spans.
     */
    private void setSpannableText(TextView view, String pre, SpannableString spannable) {
        view.setText(pre);
        view.append(spannable);
    }

    /**
     * Unlike showLinkedTip, the whole destroy tip becomes one spannable with no prefix. Only the
     * first occurrence of the link text is clickable, drawn gray without underline, and a tap
     * opens a WapDialog with the configured URL and label.
     */
    private void showWapLink(TextView target) {
        String tips = entity.getDestroyInfo().getTip();
        final String linkText = entity.getDestroyInfo().getText();
        final String url = entity.getDestroyInfo().getUrl();
        target.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);

        if (!TextUtils.isEmpty(tips)) {
            if (TextUtils.isEmpty(linkText) || !tips.contains(linkText)) {
                target.setText(tips);
            } else {
                SpannableString spannable = new SpannableString(tips);
                if (tips.contains(linkText)) {
                    int start = tips.indexOf(linkText);
                    int end = start + linkText.length();
                    spannable.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                            WapDialog dialog = new WapDialog(getContext(), url,
                                    entity.getDestroyInfo().getLabel());
                            dialog.show();
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getContext().getResources()
                                    .getColor(ResourceUtils.getColorId("m4399_ope_bind_label_gray")));
                            ds.setUnderlineText(false);
                        }
                    }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                target.setText(spannable);
            }
            // The movement method is set in the plain-text case too, whenever the tip is
            // non-empty.
            target.setMovementMethod(ClickSpanMovement.getInstance());
        }
    }

    /**
     * Shows a progress dialog until IdBinder reports back. On success the anti controller is
     * notified and dlg is dismissed; dlg is this form or, from SubmitListener, the under-age
     * dialog. On failure the message is toasted and dlg stays open for another try.
     */
    private void verifyIdentity(final DialogInterface dlg, final String name, final String id) {
        final FtnnProgressDialog progress = new FtnnProgressDialog(getContext());
        progress.showWithMessage(ResourceUtils.getString("m4399_rec_on_processing"));

        IdBinder binder = new IdBinder();
        binder.bindId(this, name, id, new IdBinder.BindCallback() {
            @Override
            public void onResult(boolean success, String message) {
                progress.dismiss();
                if (success) {
                    SdkCore.getInstance().getAntiController().onNameAuthSuccess();
                    dlg.dismiss();
                } else {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing yet
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing yet
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only emptiness is checked here; the format checks wait until the commit click.
        commitView.setEnabled(!TextUtils.isEmpty(nameEdit.getText())
                && !TextUtils.isEmpty(identifyEdit.getText()));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the commit button are ignored.
        if (v.getId() != ResourceUtils.getId("m4399_ope_id_tv_commit")) {
            return;
        }

        String name = nameEdit.getText().toString();
        String id = identifyEdit.getText().toString();

        // The name must match one or more characters from U+4E00 to U+9FA5. For example, "Zhang"
        // fails here with the Chinese-only message.
        if (!StringUtils.matches("[\u4e00-\u9fa5]+", name)) {
            ToastUtils.show(v.getContext(),
                    ResourceUtils.getString("m4399_ope_bind_id_real_name_limit_chinese"));
            return;
        }
        // IDs shorter than 18 characters are rejected before IdCardUtils.isValid runs, so a
        // 15-character ID always gets the series error.
        if (id.length() < 18 || !IdCardUtils.isValid(id)) {
            ToastUtils.show(v.getContext(), ResourceUtils.getString("m4399_ope_bind_id_series_error"));
            return;
        }

        // For a minor with the under-age tip on, this form is dismissed before the config loads.
        // VerifyCallback keeps the form and the entered values so the flow can resume from either
        // callback.
        if (!IdCardUtils.isAdult(id)
                && SdkCore.getInstance().isUnderAgeTipEnabled()) {
            dismiss();
            DialogConfigLoader.load("sdk_smrz_window_ok", new VerifyCallback(this, name, id));

            return;
        }

        verifyIdentity(this, name, id);
    }

    /**
     * Carries the dismissed form and the entered name and ID from the commit click into the config
     * result.
     */
    static class VerifyCallback implements DialogConfigLoader.Callback {
        final AntiAuthDialog dialog;
        final String name;
        final String identify;

        VerifyCallback(AntiAuthDialog dialog, String name, String identify) {
            this.dialog = dialog;
            this.name = name;
            this.identify = identify;
        }

        @Override
        public void onLoaded(UnderAgeInfo underAge) {
            Dialog twiceAuthDialog = new AntiAuthUnderAgeDialog(dialog.getContext(), underAge,
                    new ReopenListener(this), new SubmitListener(this));
            SdkCore.getInstance().getAntiController().putDialog("second_level_dialog", twiceAuthDialog);

            twiceAuthDialog.show();
            dialog.dismiss();

            SdkCore.getInstance().setShowUnderAgeTip(false);
        }

        @Override
        public void onEmpty() {
            dialog.show();
            dialog.verifyIdentity(dialog, name, identify);
        }

        /**
         * Submits the stored name and ID with the under-age dialog as dlg. A success dismisses
         * that dialog, and the original form stays dismissed.
         */
        static class SubmitListener implements DialogInterface.OnClickListener {
            final VerifyCallback callback;

            SubmitListener(VerifyCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.dialog.verifyIdentity(dialog, callback.name, callback.identify);
            }
        }

        /**
         * Drops the under-age dialog and shows a brand-new form built from the same entity and
         * builder. The new form has new views, so the typed name and ID are not carried over.
         */
        static class ReopenListener implements DialogInterface.OnClickListener {
            final VerifyCallback callback;

            ReopenListener(VerifyCallback callback) {
                this.callback = callback;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new AntiAuthDialog(callback.dialog.getContext(), callback.dialog.entity,
                        callback.dialog.builder).show();
            }
        }
    }

    /**
     * Copies its text on tap, toasts a confirmation and paints a background highlight over its
     * range. After 1000 ms, ResetHighlightTask lays a transparent background over the same range
     * and redraws.
     */
    static class CopySpan extends ClickableSpan {
        final AntiAuthDialog dialog;
        final String copyText;
        final SpannableString spannable;
        /**
         * start and end index into spannable, the suffix, not into the full text shown, which also
         * includes the prefix.
         */
        final int start;
        final int end;
        final String prefix;

        CopySpan(AntiAuthDialog dialog, String text, SpannableString spannable, int start,
                int end, String pre) {
            this.dialog = dialog;
            this.copyText = text;
            this.spannable = spannable;
            this.start = start;
            this.end = end;
            this.prefix = pre;
        }

        @Override
        public void onClick(@NonNull View widget) {
            NetworkUtils.copyToClipboard(widget.getContext(), copyText);
            ToastUtils.show(widget.getContext(), ResourceUtils.getString("m4399_ope_copy_success"));
            spannable.setSpan(new BackgroundColorSpan(dialog.getContext().getResources()
                    .getColor(ResourceUtils.getColorId("m4399_ope_selector_spannable_click"))), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Copy spans are attached only through showLinkedTip, whose target is a TextView, so
            // the cast holds.
            TextView targetView = (TextView) widget;
            // The view keeps its own copy of the text once setText and append have run, so the new
            // highlight appears only after the prefix and spannable are written again.
            dialog.setSpannableText(targetView, prefix, spannable);
            targetView.postDelayed(new ResetHighlightTask(this, targetView), 1000);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(dialog.getContext().getResources()
                    .getColor(ResourceUtils.getColorId("m4399_rec_color_gray_bbbbbb")));
            ds.setUnderlineText(false);
        }

        static class ResetHighlightTask implements Runnable {
            final CopySpan copySpan;
            final TextView view;

            ResetHighlightTask(CopySpan span, TextView view) {
                copySpan = span;
                this.view = view;
            }

            @Override
            public void run() {
                copySpan.spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT),
                        copySpan.start, copySpan.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                copySpan.dialog.setSpannableText(view, copySpan.prefix, copySpan.spannable);
            }
        }
    }

    /**
     * Collects optional listeners; any left unset stay null. ReopenListener reuses the same
     * Builder for a recreated form.
     */
    public static class Builder {
        private View.OnClickListener closeListener;
        private View.OnClickListener linkListener;
        private View.OnClickListener accountListener;
        private AntiTouchListener touchHandler;

        public Builder() {
        }

        public Builder setCloseListener(View.OnClickListener listener) {
            closeListener = listener;
            return this;
        }

        public Builder setLinkListener(View.OnClickListener listener) {
            linkListener = listener;
            return this;
        }

        public Builder setAccountListener(View.OnClickListener listener) {
            accountListener = listener;
            return this;
        }

        public Builder setTouchHandler(AntiTouchListener l) {
            touchHandler = l;
            return this;
        }
    }
}
