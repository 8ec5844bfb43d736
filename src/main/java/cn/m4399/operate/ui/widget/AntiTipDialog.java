/*
 * A non-cancelable tip dialog built from a DialogInfo. The title, the destroy tip and the tip are
 * rendered as HTML, and up to two buttons take their labels from the info's button array: the
 * first is negative, the second positive. A click passes this dialog and the matching button
 * constant to the supplied listener, and nothing here dismisses the dialog, so the listeners must
 * do it.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.DialogInfo;
import cn.m4399.operate.ResourceUtils;

/**
 * The name and ID authentication tips dialog.
 */
public class AntiTipDialog extends Dialog {

    private DialogInfo info;
    /**
     * Called without a null check on every click of their buttons.
     */
    private OnClickListener negativeListener, positiveListener;

    public AntiTipDialog(Context context, DialogInfo info,
            OnClickListener negativeListener, OnClickListener positiveListener) {
        super(context, ResourceUtils.getStyleId("m4399DialogStyle"));
        this.info = info;
        this.negativeListener = negativeListener;
        this.positiveListener = positiveListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(ResourceUtils.getLayoutId("m4399_ope_dialog_anti_tip"));
        initViews();
    }

    private void initViews() {
        TextView titleView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_title"));

        TextView destroyView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_destroy"));
        TextView tipView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_tip"));
        TextView negativeView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_negative"));
        TextView positiveView = findViewById(ResourceUtils.getId("m4399_ope_id_tv_positive"));

        // The divider between the buttons shows only when exactly two buttons are configured.
        findViewById(ResourceUtils.getId("m4399_ope_id_view_line"))
                .setVisibility(info.getButtons() != null && info.getButtons().length == 2 ? View.VISIBLE : View.GONE);
        titleView.setText(Html.fromHtml(info.getTitle()));
        destroyView.setText(Html.fromHtml(info.getDestroyTip()));
        tipView.setText(Html.fromHtml(info.getTip()));
        // A missing button entry leaves an empty label. With one button, for example, the negative
        // view shows its text and the positive view is blank, but listeners are attached to both
        // views whatever the count.
        negativeView.setText(info.getButtons() != null && info.getButtons().length >= 1 ? info.getButtons()[0].getText() : "");
        positiveView.setText(info.getButtons() != null && info.getButtons().length >= 2 ? info.getButtons()[1].getText() : "");
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(AntiTipDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(AntiTipDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
    }
}
