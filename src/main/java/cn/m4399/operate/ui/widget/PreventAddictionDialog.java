/*
 * Non-cancelable dialog whose content comes entirely from a Builder. Whether a subtitle is set
 * picks between two layouts in onCreate, and also between two width rules each time window focus
 * changes. bindViews then fills the title, subtitle, detail and up to two HTML-formatted buttons,
 * reshaping the button row according to whether one or both button texts are set. Touches on the
 * dialog are passed to an optional touch handler before normal handling.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getColorId;
import static cn.m4399.operate.ResourceUtils.getDrawableId;
import static cn.m4399.operate.ResourceUtils.getIdentifier;
import static cn.m4399.operate.ResourceUtils.getLayoutId;
import static cn.m4399.operate.ResourceUtils.getStyleId;
import static cn.m4399.operate.ResourceUtils.getViewId;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.anti.AntiTouchListener;

public class PreventAddictionDialog extends Dialog {

  /**
   * Holds every text, listener and the touch handler. It is read in onCreate, bindViews,
   * onTouchEvent and updateWindowSize, so it must be non-null.
   */
  private Builder builder;

  public PreventAddictionDialog(Context context, Builder builder) {
    super(context, getStyleId("m4399PreventAddictionDialogTheme"));
    this.builder = builder;
  }

  public PreventAddictionDialog(Context context, int themeResId, Builder builder) {
    super(context, themeResId);
    this.builder = builder;
  }

  private void bindViews() {
    // Title and subtitle are made visible only when their text is non-empty; otherwise their
    // visibility is left as the layout declares it.
    AlignTextView titleTv = (AlignTextView) findViewById(getViewId("m4399_ope_id_tv_title_content"));
    styleText(titleTv, getColorId("m4399_ope_bind_label_gray"), 4, 14);
    if (!TextUtils.isEmpty(builder.title)) {
      titleTv.setText(builder.title);
      titleTv.setVisibility(View.VISIBLE);
    }

    AlignTextView subTitleTv = (AlignTextView) findViewById(getViewId("m4399_ope_id_tv_sub_content"));
    subTitleTv.setVerticalPadding(8);
    subTitleTv.setHorizontalPadding(8);
    styleText(subTitleTv, getColorId("m4399_ope_bind_label_gray_888888"), 3, 12);
    if (!TextUtils.isEmpty(builder.subTitle)) {
      subTitleTv.setText(builder.subTitle);
      subTitleTv.setVisibility(View.VISIBLE);
    }

    TextView detailTv = (TextView) findViewById(getViewId("m4399_ope_id_tv_detail"));
    if (!TextUtils.isEmpty(builder.detail)) {
      detailTv.setText(builder.detail);
      findViewById(getViewId("m4399_ope_id_ll_detail")).setVisibility(View.VISIBLE);
    }

    TextView negativeBt = (TextView) findViewById(getViewId("m4399_ope_id_tv_negative"));
    setHtmlText(negativeBt, builder.negativeText);

    TextView positiveBt = (TextView) findViewById(getViewId("m4399_ope_id_tv_positive"));
    setHtmlText(positiveBt, builder.positiveText);

    // The divider between the buttons appears only when both texts are set. Example: negativeText
    // "取消" with an empty positiveText gives GONE here and the bottom-radius background on both
    // buttons below; two texts give the left and right backgrounds.
    findViewById(getViewId("m4399_ope_id_view_line")).setVisibility(TextUtils.isEmpty(
        builder.negativeText) || TextUtils
        .isEmpty(builder.positiveText) ? View.GONE : View.VISIBLE);

    negativeBt.setBackgroundResource(
        (TextUtils.isEmpty(builder.negativeText) || TextUtils.isEmpty(builder.positiveText)) ? getDrawableId(
            "m4399_ope_dialog_btn_bg_bottom_radius") : getDrawableId("m4399_ope_dialog_btn_bg_left"));
    positiveBt.setBackgroundResource(
        (TextUtils.isEmpty(builder.negativeText) || TextUtils.isEmpty(builder.positiveText)) ? getDrawableId(
            "m4399_ope_dialog_btn_bg_bottom_radius") : getDrawableId(
            "m4399_ope_dialog_btn_bg_right"));

    // Listeners are attached only when non-null, so a button that has text but no listener does
    // nothing when tapped.
    bindNegativeClick(builder.negativeListener);
    bindPositiveClick(builder.positiveListener);
    bindDetailClick(builder.detailListener);
  }

  private void bindNegativeClick(View.OnClickListener onClickListener) {
    if (onClickListener != null) {
      findViewById(getViewId("m4399_ope_id_tv_negative")).setOnClickListener(onClickListener);
    }
  }

  private void bindPositiveClick(View.OnClickListener onClickListener) {
    if (onClickListener != null) {
      findViewById(getViewId("m4399_ope_id_tv_positive")).setOnClickListener(onClickListener);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Neither an outside touch nor the back key closes this dialog; it must be closed by a button
    // listener or from code.
    setCanceledOnTouchOutside(false);
    setCancelable(false);
    // A non-empty subtitle selects the prevent_addiction layout; otherwise the _rec layout is
    // used, and updateWindowSize makes the same choice for the width.
    if (!TextUtils.isEmpty(builder.subTitle)) {
      setContentView(getLayoutId("m4399_ope_dialog_prevent_addiction"));
    } else {
      setContentView(getLayoutId("m4399_ope_dialog_prevent_addiction_rec"));
    }

    bindViews();
  }

  @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
    // The touch handler only observes the event; its result is not used, and the default dialog
    // handling still decides the return value.
    if (null != builder.touchHandler) {
      builder.touchHandler.onTouch(event);
    }
    return super.onTouchEvent(event);
  }

  @Override public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Width is recomputed on every focus change, once the window exists, so the size set here
    // replaces whatever the theme gave.
    updateWindowSize();
  }

  private void updateWindowSize() {
    if (getWindow() != null) {
      WindowManager.LayoutParams lp = getWindow().getAttributes();
      if (!TextUtils.isEmpty(builder.subTitle)) {
        // With a subtitle the width follows the configured orientation: either portrait constant
        // gives the 304 dimension, and any other orientation, landscape or unspecified, gives 403.
        // Without a subtitle a separate verify-dialog width is used, and the height always wraps
        // the content.
        if (OperateCenter.getInstance()
            .getConfig()
            .getOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            || OperateCenter.getInstance()
            .getConfig()
            .getOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
          lp.width = SdkCore.getInstance()
              .getContext()
              .getResources()
              .getDimensionPixelSize(
                  getIdentifier("m4399_ope_dialog_width_304", "dimen"));
        } else {
          lp.width = SdkCore.getInstance()
              .getContext()
              .getResources()
              .getDimensionPixelSize(
                  getIdentifier("m4399_ope_dialog_width_403", "dimen"));
        }
      } else {
        lp.width = SdkCore.getInstance()
            .getContext()
            .getResources()
            .getDimensionPixelSize(
                getIdentifier("m4399_ope_verify_dialog_width_dimen", "dimen"));
      }
      lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
      getWindow().setAttributes(lp);
    }
  }

  private void styleText(AlignTextView alignText,
      int textColorRes,
      int linePadding,
      int textSize) {
    // The color is resolved through the SDK context rather than the dialog's own context; line
    // spacing and text size are passed straight to AlignTextView.
    alignText.setTextColor(SdkCore.getInstance().getContext().getResources().getColor(textColorRes));
    alignText.setLineSpacing(linePadding);
    alignText.setTextSize(textSize);
  }

  private void setHtmlText(TextView textView, String string) {
    // Null or empty text leaves the view untouched, so its visibility stays as the layout sets it.
    // Non-empty text is parsed as HTML, so tags in button labels are rendered.
    if (!TextUtils.isEmpty(string)) {
      textView.setText(Html.fromHtml(string));
      textView.setVisibility(View.VISIBLE);
    }
  }

  private void bindDetailClick(View.OnClickListener onClickListener) {
    if (onClickListener != null) {
      findViewById(getViewId("m4399_ope_id_ll_detail")).setOnClickListener(onClickListener);
    }
  }

  /**
   * Plain mutable holder in which every field is optional and defaults to null. The dialog keeps
   * this reference, so setter calls made before onCreate runs are still picked up.
   */
  public static final class Builder {
    private String title;
    private String subTitle;
    private String detail;
    private View.OnClickListener negativeListener;
    private String negativeText;
    private View.OnClickListener positiveListener;
    private String positiveText;
    private View.OnClickListener detailListener;
    private AntiTouchListener touchHandler;

    public Builder setDetail(String detail) {
      this.detail = detail;
      return this;
    }

    public Builder setNegativeText(String buttonTitle) {
      this.negativeText = buttonTitle;
      return this;
    }

    public Builder setPositiveText(String buttonTitle) {
      this.positiveText = buttonTitle;
      return this;
    }

    public Builder setSubTitle(String subTitle) {
      this.subTitle = subTitle;
      return this;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setDetailListener(View.OnClickListener listener) {
      this.detailListener = listener;
      return this;
    }

    public Builder setNegativeListener(View.OnClickListener listener) {
      this.negativeListener = listener;
      return this;
    }

    public Builder setPositiveListener(View.OnClickListener listener) {
      this.positiveListener = listener;
      return this;
    }

    public Builder setTouchHandler(AntiTouchListener antiAddictionDialogTouchListener) {
      this.touchHandler = antiAddictionDialogTouchListener;
      return this;
    }
  }
}
