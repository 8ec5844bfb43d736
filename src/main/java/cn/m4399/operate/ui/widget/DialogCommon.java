/*
 * A titled message dialog with an optional icon and up to two buttons. showWithParams and
 * showWithListeners store the params, inflate the fixed layout, fill in the title, message and
 * icon, then set up the buttons; neither call shows the dialog itself. A button click calls
 * whichever left or right listener field is set at click time. In the one-button case, though, the
 * side is chosen from the listeners present when the buttons were bound.
 */
package cn.m4399.operate.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ResourceUtils;

public class DialogCommon extends Dialog {

  protected View contentView;
  protected Context context;
  protected TextView titleView;
  protected TextView messageView;
  protected ImageView iconView;
  protected Button leftButton;
  protected Button rightButton;
  protected OnRightClickListener rightListener;
  protected OnLeftClickListener leftListener;
  protected DialogParams params;
  private RelativeLayout titleContainer;

  public DialogCommon(Context context) {
    super(context, ResourceUtils.getStyleId("m4399DialogStyle"));
    // Window features must be requested before content is set, so this runs in the constructor,
    // ahead of inflateContent.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.context = context;
  }

  private void bindHeader() {
    titleContainer =
        (RelativeLayout) contentView.findViewById(ResourceUtils.getId("dialog_title_container"));
    messageView = (TextView) contentView.findViewById(ResourceUtils.getId("tv_dialog_msg"));
    // Lets a long message scroll inside its own view.
    messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
    titleView = (TextView) titleContainer.findViewById(ResourceUtils.getId("tv_dialog_title"));
    iconView = (ImageView) titleContainer.findViewById(ResourceUtils.getId("iv_dialog_title_logo"));
    messageView.setText(params.message);
    titleView.setText(params.title);
    // An icon id of 0 means no icon.
    if (0 == params.iconRes) {
      iconView.setVisibility(View.GONE);
    } else {
      iconView.setVisibility(View.VISIBLE);
      iconView.setImageResource(params.iconRes);
    }
  }

  private void inflateContent() {
    contentView = LayoutInflater.from(context)
        .inflate(ResourceUtils.getLayoutId("m4399_ope_dialog_common"), null);
    setContentView(contentView);
  }

  /**
   * Calls with a layout id have no effect; content is set only through the View overload that
   * inflateContent uses.
   */
  @Override
  public void setContentView(int layoutResID) {

  }

  private void bindLeftClick() {
    leftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Reads the field at click time, so a listener set later through setOnLeftClickListener is
        // the one called.
        leftListener.onClick();
      }
    });
  }

  private void bindRightClick() {
    rightButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        rightListener.onClick();
      }
    });
  }

  /**
   * Set any listeners before this call, since bindButtons decides visibility from them.
   */
  public void showWithParams(DialogParams params) {
    this.params = params;
    inflateContent();
    bindHeader();
    bindButtons();
  }

  public void showWithListeners(
      DialogParams params,
      OnRightClickListener rightListener,
      OnLeftClickListener leftClickListener) {
    this.params = params;
    this.rightListener = rightListener;
    this.leftListener = leftClickListener;
    inflateContent();
    bindHeader();
    bindButtons();
  }

  public void setOnRightClickListener(OnRightClickListener rightListener) {
    this.rightListener = rightListener;
  }

  public void setOnLeftClickListener(OnLeftClickListener leftListener) {
    this.leftListener = leftListener;
  }

  protected void bindButtons() {
    // buttons must be non-null. Two entries fill the left button, then the right. An empty array
    // hides both. One entry goes to the left button if a left listener exists, otherwise to the
    // right button if a right listener exists; with neither, the buttons keep their layout
    // defaults. Three or more entries change nothing.
    final int len = params.buttons.length;
    leftButton = (Button) contentView.findViewById(ResourceUtils.getId("btn_dialog_left"));
    rightButton = (Button) contentView.findViewById(ResourceUtils.getId("btn_dialog_right"));
    switch (len) {
      case 2:
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftButton.setText(params.buttons[0]);
        rightButton.setText(params.buttons[1]);
        bindRightClick();
        bindLeftClick();
        break;
      case 0:
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        break;
      case 1:
        if (leftListener != null) {
          rightButton.setVisibility(View.GONE);
          leftButton.setText(params.buttons[0]);
          bindLeftClick();
        } else if (rightListener != null) {
          leftButton.setVisibility(View.GONE);
          rightButton.setText(params.buttons[0]);
          bindRightClick();
        }
      default:
        break;
    }
  }

  public interface OnRightClickListener {

    void onClick();
  }

  public interface OnLeftClickListener {

    void onClick();
  }

  public static class DialogParams {

    public String title;
    public String message;
    /**
     * R.drawable.icon
     */
    public int iconRes;
    /**
     * btn1,btn2,btn3...
     */
    public String[] buttons;
  }
}
