/*
 * An error dialog that cannot be closed by the back key or an outside tap and offers to quit or
 * retry the update check. The left button, labelled with the first button text, dismisses the
 * dialog and exits the process after 100 ms. The right button dismisses it and starts
 * UpdateManager's update check through the same handler.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.control.update.UpdateManager;

public class DialogErrorMsg extends DialogCommon {

  /**
   * Bound to the looper of the thread that constructs the dialog; both button actions are posted
   * through it after dismiss().
   */
  private Handler handler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      switch (msg.what) {
        case 1:
          System.exit(0);
          break;

        case 2:
          UpdateManager.getInstance().checkUpdate();
          break;
        default:
          break;
      }

      return false;
    }
  });

  public DialogErrorMsg(Context context, int code, String msg) {
    super(context);

    setCanceledOnTouchOutside(false);
    setCancelable(false);
    showWithListeners(buildErrorParams(code, msg), new OnRightClickListener() {
      @Override
      public void onClick() {
        dismiss();
        handler.sendEmptyMessage(2);
      }
    }, new OnLeftClickListener() {
      @Override
      public void onClick() {
        dismiss();
        handler.sendEmptyMessageDelayed(1, 100);
      }
    });
  }

  /**
   * Leaves the back key with no effect, on top of setCancelable(false).
   */
  @Override
  public void onBackPressed() {

  }

  private DialogParams buildErrorParams(int code, String msg) {
    DialogParams params = new DialogParams();
    params.title = getLocalText("m4399_ope_check_error");
    params.buttons = new String[]{
        getLocalText("m4399_ope_update_quit_game"),
        getLocalText("m4399_ope_update_retry_check"),
    };
    params.iconRes = ResourceUtils.getDrawableId("m4399_ope_account_type_sina_weibo");
    // The two localized templates are formatted with the code and the message, then joined with a
    // newline.
    params.message = String.format(getLocalText("m4399_ope_result_code"), code)
        + "\n"
        + String.format(getLocalText("m4399_ope_result_msg"), msg);

    return params;
  }

  private String getLocalText(String key) {
    return ResourceUtils.getString(key);
  }
}
