/*
 * Base for full-screen dialogs that the back key and outside taps cannot dismiss, showing a title,
 * an HTML message and a close icon. onCreate reads the title, message and listeners only once, so
 * callers must set them before the dialog is created. onCreate finds the views, fills them, then
 * wires the close icon. Subclasses must call setContentView before super.onCreate, or initViews
 * finds no views.
 */
package cn.m4399.operate.control.initilize;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public abstract class AbsBaseDialog extends Dialog implements Container<Dialog> {
    private TextView titleView;
    private TextView messageView;
    private ImageView closeButton;
    private String title;
    private String message;
    private CloseListener closeListener;
    /**
     * Never called in this class; subclasses fire it from their own confirm control.
     */
    protected ConfirmListener confirmListener;

    public AbsBaseDialog(@NonNull Context context) {
        super(context, ResourceUtils.getStyleId("m4399FullscreenTheme"));
    }

    protected void initViews() {
        closeButton = (ImageView) findViewById(
                ResourceUtils.getViewId("m4399_ope_id_base_dialog_iv_close"));
        titleView = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_base_dialog_tv_title"));
        messageView = (TextView) findViewById(ResourceUtils.getViewId("m4399_ope_id_tv_message"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both turned off, the close icon or a control in a subclass is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Order matters: fillContent and bindListeners use the views that initViews looks up.
        initViews();
        fillContent();
        bindListeners();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitleText(String title) {
        this.title = title;
    }

    protected void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != closeListener) {
                    closeListener.onClose();
                }
            }
        });
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    protected void fillContent() {
        if (null != title) {
            titleView.setText(title);
        }

        // An empty message leaves the layout's own text. CR-LF pairs become <br/> because
        // Html.fromHtml treats raw line breaks as spaces; "a", CR-LF, "b" becomes "a<br/>b" and
        // shows on two lines.
        if (null != message && message.length() > 0) {
            message = message.replace("\r\n", "<br/>");
            messageView.setText(Html.fromHtml(message));
            // Link taps in the message go to UrlClickMovement.
            messageView.setMovementMethod(new UrlClickMovement());
        }
    }

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CloseListener {
        void onClose();
    }
}
