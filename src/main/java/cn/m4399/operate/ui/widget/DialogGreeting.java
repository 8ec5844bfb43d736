/*
 * Shows a greeting in a one-button DialogCommon whose right-click listener dismisses it. The
 * listener is set each time show(String) runs, replacing any earlier one.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;

import cn.m4399.operate.ResourceUtils;

/**
 * 登录成功后的欢迎语对话框，点击按钮关闭。
 */
public class DialogGreeting extends DialogCommon {

  public DialogGreeting(Context context) {
    super(context);
  }

  public void show(String greeting) {
    DialogParams params = new DialogParams();
    params.message = greeting;
    params.buttons = new String[]{ResourceUtils.getString("m4399_ope_greeting_ok")};
    setOnRightClickListener(new OnRightClickListener() {
      @Override
      public void onClick() {
        dismiss();
      }
    });
    showWithParams(params);
    show();
  }
}
