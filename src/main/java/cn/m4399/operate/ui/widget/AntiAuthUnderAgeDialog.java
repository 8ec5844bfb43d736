/*
 * A full-screen second-step dialog that takes its title, its content and the labels of its two
 * buttons from an UnderAgeInfo. Neither button acts on its own. Each passes the click, with this
 * dialog and BUTTON_NEGATIVE or BUTTON_POSITIVE, to the listener given in the constructor, so
 * dismissing it and any next step belong to those listeners. Outside taps do not close it, but it
 * stays cancelable otherwise, since setCancelable is not turned off.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.UnderAgeInfo;

/**
 * The under age dialog.
 */
public class AntiAuthUnderAgeDialog extends Dialog {

    private UnderAgeInfo info;
    /**
     * Both listeners are called without a null check, so the constructor needs non-null listeners.
     */
    private OnClickListener cancelListener, submitListener;

    AntiAuthUnderAgeDialog(Context context, UnderAgeInfo info,
            OnClickListener cancelListener, OnClickListener submitListener) {
        super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));

        this.info = info;
        this.cancelListener = cancelListener;
        this.submitListener = submitListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_under_age"));
        initViews();
    }

    /**
     * The title always shows, at size 16 with line spacing 6. The content uses size 14 with
     * spacing 3 and is hidden when empty. getTitle and getContent must not return null, since
     * isEmpty is called on both.
     */
    private void initViews() {
        AlignTextView titleView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_title"));
        AlignTextView contentView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip_content"));
        styleText(titleView, ResourceUtils.getColorId("m4399_rec_color_black_333333"), 6, 16,
                info.getTitle().isEmpty() ? "" : info.getTitle());
        contentView.setVisibility(info.getContent().isEmpty() ? View.GONE : View.VISIBLE);
        styleText(contentView, ResourceUtils.getColorId("m4399_ope_bind_label_gray"), 3, 14,
                info.getContent().isEmpty() ? "" : info.getContent());

        TextView cancelView = findViewById(ResourceUtils.getId("id_bind_cancel"));
        cancelView.setText(info.getCancelButton().getText());
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onClick(AntiAuthUnderAgeDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });

        TextView submitView = findViewById(ResourceUtils.getId("id_bind_submit"));
        submitView.setText(info.getSubmitButton().getText());
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitListener.onClick(AntiAuthUnderAgeDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    private void styleText(AlignTextView textView, int color, int lineSpacing, int textSize, String text) {
        // The color is resolved through the SDK's application context rather than the dialog's own
        // context.
        textView.setTextColor(SdkCore.getInstance().getAppContext().getResources().getColor(color));
        textView.setLineSpacing(lineSpacing);
        textView.setTextSize(textSize);
        textView.setText(text);
    }
}
