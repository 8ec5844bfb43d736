/*
 * Dialog showing a verification code image, an input field and cancel and confirm buttons, built
 * entirely in the constructor so the setters work before show. The caller wires click listeners to
 * the image and the confirm button, pushes a new Bitmap through setCodeImage, and reads or clears
 * the typed code. Cancel only dismisses.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class FtnnIDCodeDialog extends Dialog {

    private EditText codeInput;

    public FtnnIDCodeDialog(Context context) {
        super(context, ResourceUtils.style("m4399ConfirmTheme"));
        setContentView(ResourceUtils.layout("m4399_rec_dialog_request_verify"));
        setCanceledOnTouchOutside(false);
        initCloseBtn();
         codeInput = (EditText)findViewById(ResourceUtils.id("id_edittext"));
        this.setCancelable(true);
        // These last calls set the final behavior: back and outside touch both cancel, overriding
        // the earlier setCanceledOnTouchOutside(false).
        this.setCanceledOnTouchOutside(true);
    }

    private void initCloseBtn() {
        final TextView closeButton = (TextView) findViewById(ResourceUtils
                .id("alert_cancel"));
        closeButton.setText(ResourceUtils.string("m4399_rec_cancel"));
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /**
     * Views are looked up on each call; an absent image view is skipped.
     */
    public void setCodeClickListener(View.OnClickListener onClickListener) {
        ImageView imageview = (ImageView) findViewById(ResourceUtils
                .id("id_code"));
        if (imageview != null) {
            imageview.setOnClickListener(onClickListener);
        }
    }

    public void setSureClickListener(View.OnClickListener onClickListener) {
        // Confirm does not dismiss by itself, so the supplied listener decides when to close.
        LinearLayout sureButton =(LinearLayout) findViewById(ResourceUtils.id("alert_sure"));
        TextView  sureText =(TextView)findViewById(ResourceUtils.id("alert_sure_tv"));
        sureText.setText(ResourceUtils.string("m4399_rec_ok"));
        if (sureButton != null) {
            sureButton.setOnClickListener(onClickListener);
        }
    }

    public void setCodeImage(Bitmap bitmap) {
        ImageView imageview = (ImageView) findViewById(ResourceUtils
                .id("id_code"));
        // A null bitmap keeps the previous image.
        if (bitmap != null && imageview != null) {
            imageview.setImageBitmap(bitmap);
        }

    }

    public String getCode() {
        // Returns the raw text, without trimming.
        return codeInput.getText().toString();
    }

    public void clearCode(){
        codeInput.setText("");
    }

    public void setMessageVisibility(int visibility){
        TextView textview = (TextView) findViewById(ResourceUtils
                .id("id_message"));
        if(textview!=null){
            textview.setVisibility(visibility);
        }
    }

}
