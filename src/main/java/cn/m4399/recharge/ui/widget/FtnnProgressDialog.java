/*
 * Progress dialog showing a message. The message is kept in a field so it can be set before the
 * layout exists, and onCreate applies it once the views are found. createAndShow builds a
 * non-cancelable dialog and shows it at once, and setCancelListener makes the cancel area visible
 * and clickable.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class FtnnProgressDialog extends Dialog {
    /**
     * Kept so a message set before onCreate is still shown.
     */
    private CharSequence message;//提示文字
    private TextView messageView;//文字控件
    private LinearLayout cancelView;

    public FtnnProgressDialog(Context context) {
        super(context, ResourceUtils.style("m4399RecProgressDialogStyle"));
    }

    public static FtnnProgressDialog createAndShow(Context context,
                                                   CharSequence message) {
        FtnnProgressDialog progressDialog = new FtnnProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.layout("m4399_progress_dialog"));

        // 得到相关View
        ProgressBar pbProgressBar = (ProgressBar) findViewById(ResourceUtils.id("pgd_progress"));
        messageView = (TextView) findViewById(ResourceUtils.id("pgd_message"));
        cancelView = (LinearLayout) findViewById(ResourceUtils.id("pgd_cancel"));

        // 设置文字
        if (message != null) {
            // Applies a message stored before the views existed.
            setMessage(message);
        }
    }

    /**
     * 显示带指定提示文字的Dialog
     *
     * @param message 提示文字
     */
    public void showWithMessage(CharSequence message) {
        setMessage(message);
        show();
    }

    /**
     * 设置Dialog的提示文字
     *
     * @param message 提示文字
     */
    public void setMessage(CharSequence message) {
        // Before onCreate messageView is null, so only the field is updated.
        if (null != messageView) {
            messageView.setText(message);
        }
        this.message = message;
    }

    public void setCancelListener(View.OnClickListener listener) {
        // cancelView is assigned in onCreate, so this must be called after the dialog has been
        // created, e.g. after show.
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(listener);
    }


    public FtnnProgressDialog(Context context, CharSequence message) {
        super(context, ResourceUtils.style("m4399RecProgressDialogStyle"));
        this.message = message;
        // messageView is still null here, so this only stores the message.
        setMessage(message);
    }

}
