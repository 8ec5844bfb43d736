/*
 * Toggle switch built from a background bitmap and a ball ImageView. initViews sizes the group
 * from the open bitmap and places the ball at the right end. onTouch toggles on a tap or on the
 * first swipe in the allowed direction. startSlideAnimation flips the state and slides the ball,
 * and when the animation ends it swaps the background and notifies the ChangeListener.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getDrawableId;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class SlideSwitchsButton extends ViewGroup
    implements View.OnTouchListener {
  ImageView slider = null;
  private float slideRange;
  private float switchWidth = 0;
  private float switchHeight = 0;
  private float ballWidth = 0;
  /**
   * This switch's on/off state; each initViews call resets it to true.
   */
  private boolean isOn = true;
  /**
   * Called at the end of every toggle animation without a null check, so it must be set before the
   * user can touch the switch.
   */
  private ChangeListener changedListener = null;
  private boolean sliding = false;
  private float downX = 0;

  public interface ChangeListener {
    void onStateChanged(boolean isOn);
  }

  /**
   * Does not call initViews, so with this constructor slider stays null and the measured size
   * stays 0.
   */
  public SlideSwitchsButton(Context context) {
    super(context);
  }

  public SlideSwitchsButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void updateBackground() {
    //动画结束后，根据开关的状态，设置背景
    if (isOn) {
      setBackgroundResource(getDrawableId("m4399_ope_usercenter_popwindow_open"));
    } else {
      setBackgroundResource(getDrawableId("m4399_ope_usercenter_popwindow_close"));
    }
  }

  /**
   * 开启滑动动画
   */
  private void startSlideAnimation() {
    //如果开关开着，就从最终点关闭开关，如果关着，就从开始位置打开开关
    Animation switchAnimation =
        isOn ? new TranslateAnimation(0, -slideRange, 0, 0)
            : new TranslateAnimation(-slideRange, 0, 0, 0);

    //动画持续时间
    switchAnimation.setDuration(220);

    //减速效果
    switchAnimation.setInterpolator(AnimationUtils
        .loadInterpolator(getContext(), android.R.anim.decelerate_interpolator));

    //保持动画结束后的状态
    switchAnimation.setFillAfter(true);

    //要取反
    isOn = !isOn;

    //动画监听
    switchAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation arg0) {
      }

      @Override public void onAnimationRepeat(Animation arg0) {
      }

      @Override public void onAnimationEnd(Animation arg0) {
        // Runs after isOn has already been flipped, so both the background and the listener get
        // the new state.
        updateBackground();
        changedListener.onStateChanged(isOn);
      }
    });
    // Fill-after keeps the ball at its end offset while its layout position never changes. Turning
    // off therefore leaves it shifted by -slideRange, and turning on translates it back from
    // there.
    slider.setAnimation(switchAnimation);
  }

  /**
   * 设置ViewGroup的大小
   */
  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Size is forced to the background bitmap's dimensions, whatever the parent allows.
    setMeasuredDimension((int) switchWidth, (int) switchHeight);
  }

  /**
   * 检查是否允许滑动
   */
  private boolean isSwipeAllowed(float x1, float x2) {
    // A positive temp means the finger moved left. Example: down at 30 and a move to 20 give 10,
    // which is allowed only while on; a move to the right is allowed only while off.
    float temp = x1 - x2;
    return (temp > 0 && isOn) || (temp < 0 && !isOn);
  }

  @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
    //滑块的位置已在initViews中设置
  }

  @Override public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: //如果是按下事件
        downX = event.getX();
        break;
      case MotionEvent.ACTION_MOVE:
        // Only the first allowed move of a gesture starts an animation; sliding blocks repeats
        // until ACTION_UP.
        if (isSwipeAllowed(downX, event.getX()))
          if (!sliding) {
            startSlideAnimation();
            sliding = true;
          }
        break;
      case MotionEvent.ACTION_UP:  //如果是抬起事件
        //如果没有滑动，且手指位置与最初位置变化很小，就切换开关
        if (!sliding && Math.abs(event.getX() - downX) < 5.5) {
          // Example: down at 40 and up at 43 is a move of 3, under 5.5, so the tap toggles.
          startSlideAnimation();
        }
        // Reset on every up so the next gesture can toggle again.
        sliding = false;
        break;
      default:
        break;
    }
    invalidate();//刷新绘图，重新调用其onDraw()方法
    // Always consumes the event so that the move and up events of the gesture keep arriving.
    return true;
  }

  public void setOnChangedListener(ChangeListener listener) {
    changedListener = listener;
  }

  /**
   * 初始化开关的背景和滑块
   */
  public void initViews() {

    Bitmap bg = BitmapFactory.decodeResource(getResources(),
        getDrawableId("m4399_ope_usercenter_popwindow_open"));
    //设置开关的宽高
    switchWidth = bg.getWidth();
    switchHeight = bg.getHeight();

    Bitmap slide = BitmapFactory.decodeResource(getResources(),
        getDrawableId("m4399_ope_usercenter_popwindow_slide_boll"));
    ballWidth = slide.getWidth();
    //设置滑动块可滑动的范围
    slideRange = switchWidth - ballWidth;

    //初始化滑动块
    slider = new ImageView(getContext());

    slider.setBackgroundResource(getDrawableId("m4399_ope_usercenter_popwindow_slide_boll"));
    // Laid out by hand because onLayout is empty. The ball starts at x = slideRange, the right
    // end, matching the on state, one pixel below the top, and ballWidth is used for its height
    // too. Example: a 100 px background and a 40 px ball give slideRange 60 and horizontal bounds
    // 60 to 100.
    slider.layout((int) slideRange, 1, (int) (slideRange + ballWidth), (int) ballWidth + 1);
    isOn = true;
    setBackgroundResource(getDrawableId("m4399_ope_usercenter_popwindow_open"));

    //先加滑块进去
    addView(slider);
    slider.setVisibility(VISIBLE);

    setOnTouchListener(this);
  }
}
