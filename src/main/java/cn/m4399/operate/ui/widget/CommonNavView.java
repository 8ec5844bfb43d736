/*
 * A navigation bar with a left back/logo area and a right area that is either a text-and-image
 * layout or a button. Taps are forwarded to one NavListener, and both right-hand views call
 * onClickRight. showLogo swaps the back arrow for the logo and locks the left side, so its taps
 * are ignored from then on. The listener can be set or replaced at any time, since each click
 * reads the current field.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class CommonNavView extends RelativeLayout {

  /**
   * Set only by showLogo and never cleared.
   */
  private boolean leftLocked = false;
  private NavListener navListener;
  private ImageView backImage;
  private ImageView logoImage;
  private TextView leftText;
  private LinearLayout leftLayout;
  private LinearLayout rightLayout;
  private TextView rightText;
  private Button rightButton;
  private ImageView rightImage;

  public CommonNavView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId("m4399_ope_common_nav_bar"), this);
    leftLayout = (LinearLayout) findViewById(ResourceUtils.getId("nav_left"));
    rightLayout = (LinearLayout) findViewById(ResourceUtils.getId("nav_right"));
    leftText = (TextView) findViewById(ResourceUtils.getId("nav_left_tv"));
    rightText = (TextView) findViewById(ResourceUtils.getId("nav_right_tv"));
    rightButton = (Button) findViewById(ResourceUtils.getId("nav_right_btn"));
    logoImage = (ImageView) findViewById(ResourceUtils.getId("nav_logo_img"));
    backImage = (ImageView) findViewById(ResourceUtils.getId("nav_back_img"));
    rightImage = (ImageView) findViewById(ResourceUtils.getId("m4399_ope_id_img_right"));

    bindListeners();
  }

  private void bindListeners() {
    leftLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Ignored when no listener is set or after showLogo.
        if (navListener != null && !leftLocked) {
          navListener.onClickLeft();
        }
      }
    });
    rightLayout.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (navListener != null) {
          navListener.onClickRight();
        }
      }
    });
    rightButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (navListener != null) {
          navListener.onClickRight();
        }
      }
    });
  }

  /**
   * Only hides the arrow; left taps still reach the listener unless showLogo was called.
   */
  public void hideBack() {
    backImage.setVisibility(GONE);
  }

  public void hideRightLayout() {
    rightLayout.setVisibility(GONE);
  }

  public void showLogo() {
    logoImage.setVisibility(VISIBLE);
    backImage.setVisibility(GONE);
    leftLocked = true;
  }

  /**
   * Exposes the right image view so callers can change it directly.
   */
  public ImageView getRightImg() {
    return rightImage;
  }

  public void setINavListener(NavListener navListener) {
    this.navListener = navListener;
  }

  public void setLeftText(String leftText) {
    this.leftText.setText(leftText);

  }

  public void setRightButton(String rightButton) {
    this.rightButton.setVisibility(VISIBLE);
    this.rightButton.setText(rightButton);
    // The button takes the place of the right layout, so onClickRight then comes only from the
    // button.
    rightLayout.setVisibility(GONE);
  }

  public void setRightImg(int resId) {
    rightImage.setImageResource(resId);

    // Forces a fixed 22dp square size on the image and hides the right text, so only the icon
    // shows.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ResourceUtils.dipToPx(22.0f),
        ResourceUtils.dipToPx(22.0f));
    rightImage.setLayoutParams(params);
    rightText.setVisibility(GONE);
  }

  public interface NavListener {

    void onClickLeft();

    void onClickRight();
  }
}
