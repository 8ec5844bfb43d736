/*
 * Confirm button made of a text label and a progress bar inflated into this layout. showLoading
 * swaps the text for the spinner, and showText or showTextHideLoading swap back. setEnabled also
 * recolors the text and the background.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getColorId;
import static cn.m4399.operate.ResourceUtils.getDrawableId;
import static cn.m4399.operate.ResourceUtils.getLayoutId;
import static cn.m4399.operate.ResourceUtils.getViewId;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SureButtonView extends RelativeLayout {

  private View rootView;
  private ProgressBar loadingBar;
  private TextView textView;

  public SureButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);

    // Called after initView because the overridden setEnabled uses textView; this applies the
    // enabled colors from the start.
    setEnabled(true);
  }

  private void initView(Context context, AttributeSet attrs) {
    rootView = LayoutInflater.from(context).inflate(getLayoutId("m4399_ope_common_sure_button"), this);

    loadingBar = (ProgressBar) rootView.findViewById(getViewId("button_loading"));
    textView = (TextView) rootView.findViewById(getViewId("button_tv"));
  }

  /**
   * Does not change the enabled state, so the button stays clickable while loading unless the
   * caller disables it.
   */
  public void showLoading() {
    loadingBar.setVisibility(VISIBLE);
    textView.setVisibility(GONE);
  }

  @Override public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    if (enabled) {
      setTextColor(getColorId("m4399_ope_bind_white"));
      setBackgroundResource(getDrawableId("m4399_ope_bind_button_now_bg"));
    } else {
      setTextColor(getColorId("m4399_ope_sure_ban_txt"));
      setBackgroundResource(getDrawableId("m4399_ope_sure_ban_bg"));
    }
  }

  /**
   * Takes a color resource id, not a color value; the id is resolved through the context
   * resources.
   */
  public void setTextColor(int res) {
    textView.setTextColor(getContext().getResources().getColor(res));
  }

  public void showText(String text) {
    loadingBar.setVisibility(GONE);
    textView.setVisibility(VISIBLE);
    textView.setText(text);
  }

  /**
   * 隐藏进度条，显示文字
   */
  public void showTextHideLoading() {
    loadingBar.setVisibility(GONE);
    textView.setVisibility(VISIBLE);
  }
}
