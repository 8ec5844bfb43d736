/*
 * Full-screen tip dialog filled from a TipInfo. The title and content are hidden when empty, and
 * the button shows the TipInfo button text. The back key and the button both cancel the dialog.
 * The close icon dismisses it instead and reports onCancel to the optional name-auth listener.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getColorId;
import static cn.m4399.operate.ResourceUtils.getLayoutId;
import static cn.m4399.operate.ResourceUtils.getStyleId;
import static cn.m4399.operate.ResourceUtils.getViewId;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.TipInfo;

public class UnPerfectTipDialog extends Dialog {

  private TipInfo info;
  private OperateCenter.NameAuthSuccessListener nameAuthListener;

  UnPerfectTipDialog(Context context,
      TipInfo info,
      OperateCenter.NameAuthSuccessListener nameAuthListener) {
    super(context, getStyleId("m4399FullscreenTheme"));
    this.info = info;
    this.nameAuthListener = nameAuthListener;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Outside touches do not close it; the back key still does, through dispatchKeyEvent.
    setCanceledOnTouchOutside(false);
    setContentView(getLayoutId("m4399_ope_dialog_un_perfect_tip"));
    bindViews();
  }

  @Override public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
    // Back is consumed on both down and up, so the default handling never sees it, and cancel runs
    // only on up. Other keys go to the default dispatch.
    boolean ret = true;
    /**
     * 截获返回键, 抬起时取消对话框
     */
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        cancel();
      }
    } else {
      ret = super.dispatchKeyEvent(event);
    }
    return ret;
  }

  private void bindViews() {
    AlignTextView titleTv = (AlignTextView) findViewById(getViewId("m4399_ope_id_tv_tip_title"));
    // getTitle and getContent must return non-null strings, since isEmpty is called on them
    // directly.
    titleTv.setVisibility(info.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
    styleText(titleTv, getColorId("m4399_rec_color_black_333333"), 6, 16,
        info.getTitle().isEmpty() ? "" : info.getTitle());

    AlignTextView contentTv = (AlignTextView) findViewById(getViewId("m4399_ope_id_tv_tip_content"));
    contentTv.setVisibility(info.getContent().isEmpty() ? View.GONE : View.VISIBLE);
    styleText(contentTv, getColorId("m4399_ope_bind_label_gray"), 3, 14,
        info.getContent().isEmpty() ? "" : info.getContent());

    TextView writeBt = (TextView) findViewById(getViewId("m4399_ope_id_tv_write"));
    writeBt.setText(info.getButton().getText());
    writeBt.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // cancel() runs any cancel listener set on the dialog before dismissing, unlike the close
        // icon below.
        cancel();
      }
    });
    findViewById(getViewId("m4399_ope_id_iv_close")).setOnClickListener(
        new View.OnClickListener() {
          @Override public void onClick(View v) {
            // dismiss() does not fire a cancel listener, so the name-auth listener is told
            // directly.
            dismiss();

            if (nameAuthListener != null) {
              nameAuthListener.onCancel();
            }
          }
        });
  }

  private void styleText(AlignTextView textView,
      int textColorRes,
      int linePadding,
      int textSize,
      String text) {
    // The color comes from the SDK context's resources; line spacing and text size are handed to
    // AlignTextView as they are.
    textView.setTextColor(SdkCore.getInstance().getContext().getResources().getColor(textColorRes));
    textView.setLineSpacing(linePadding);
    textView.setTextSize(textSize);
    textView.setText(text);
  }
}
