/*
 * Shows a picture verification code that is fetched asynchronously. loadPicCode puts the view into
 * a disabled loading state and asks the PhoneBinder for the image. On success it swaps the spinner
 * for the bitmap; on failure it hides the spinner, enables the view again so a tap asks for a new
 * code, and shows the reason as a toast.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;

/**
 * 图形验证码控件.
 */
public class PicCodeView extends RelativeLayout {

  private ProgressBar loadingBar;
  private ImageView picView;

  public PicCodeView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context, attrs);
  }

  /**
   * Inflates the layout with this RelativeLayout as the attached root, so the returned view is
   * this layout itself and both children are found inside it.
   */
  private void initView(Context context, AttributeSet attrs) {
    View parent = LayoutInflater.from(context).inflate(
        ResourceUtils.getLayoutId("m4399_ope_pic_code_loading"), this);

    loadingBar = (ProgressBar) parent.findViewById(ResourceUtils.getViewId("phone_bind_loading"));
    picView = (ImageView) parent.findViewById(ResourceUtils.getViewId("phone_bind_pic_code_img"));
  }

  /**
   * Disables the view while loading so it cannot be tapped to request another code; the previous
   * image is hidden, not cleared.
   */
  public void showLoading() {
    setEnabled(false);
    loadingBar.setVisibility(VISIBLE);
    picView.setVisibility(GONE);
  }

  public void hideLoading() {
    setEnabled(true);
    loadingBar.setVisibility(GONE);
  }

  public void showBitmap(Bitmap bitmap) {
    setEnabled(true);
    picView.setImageBitmap(bitmap);
    picView.setVisibility(VISIBLE);
  }

  public void loadPicCode(PhoneBinder bind) {
    showLoading();
    bind.getPicCode(new PhoneBinder.PicCodeCallback() {
      @Override public void onResult(boolean success, Bitmap picCode, String reason) {
        // The callback can arrive after the host is gone; the null context check then skips all UI
        // work. On failure the spinner is hidden and the view enabled, so a tap asks again.
        if (getContext() == null) {
          return;
        }
        if (success) {
          hideLoading();
          showBitmap(picCode);
        } else {
          hideLoading();
          ToastUtils.show(getContext(), reason);
        }
      }
    });
  }
}
