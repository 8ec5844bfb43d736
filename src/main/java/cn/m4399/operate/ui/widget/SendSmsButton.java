/*
 * Button that requests an SMS code and then counts down before it can be pressed again.
 * startCountdown disables the button and calls PhoneBinder. On success a Timer ticks once a second
 * on its own thread and posts messages to a main-thread Handler. That Handler updates the label
 * and re-enables the button when the count runs out. The CountdownListener is called at the end of
 * either path.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getColorId;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.PhoneBinder;

import java.util.Timer;
import java.util.TimerTask;

public class SendSmsButton extends Button {

  private Context context;

  /**
   * Seconds left; reset to 60 only when a request succeeds, and decremented by the handler.
   */
  private int countdown = 60;
  private Timer timer;
  private TimerTask timerTask;
  private CountdownListener callback;

  public SendSmsButton(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
  }

  public void startCountdown(PhoneBinder bind,
      String phoneNum,
      String picCodeStr,
      CountdownListener callback) {
    setEnabled(false);
    this.callback = callback;
    bind.getSmsCode(phoneNum, picCodeStr, new PhoneBinder.SmsCodeCallback() {
      @Override public void onResult(boolean success, String reason) {
        if (context == null) {
          return;
        }
        if (success) {
          timer = new Timer();
          timerTask = new TimerTask() {
            @Override public void run() {
              Message message = new Message();
              message.what = 1;
              countdownHandler.sendMessage(message);
            }
          };
          countdown = 60;
          // The first tick fires at once. Example: ticks at 0 s through 59 s show 60 down to 1;
          // the tick at 60 s sees 0 and finishes.
          timer.schedule(timerTask, 0, 1000);
        } else {
          stopCountdown();
          setEnabled(true);
          ToastUtils.show(context, reason);
          SendSmsButton.this.callback.onFinished();
        }
      }
    });
  }

  public void stopCountdown() {
    if (timer != null) {
      timer.cancel();
      timer = null;
    }
    if (timerTask != null) {
      timerTask.cancel();
      timer = null;
    }
  }

  /**
   * Bound to the main looper because the Timer thread must not touch views; every label and
   * enabled-state change happens here.
   */
  final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
    @Override public void handleMessage(Message msg) {
      if (msg.what == 1) {
        if (countdown > 0) {
          setEnabled(false);
          setText(String.format("重新获取(%s)", countdown));
          setTextColor(
              context.getResources().getColor(getColorId("m4399_ope_bind_hint")));

          countdown--;
        } else {
          stopCountdown();
          // callback is the listener saved by the latest startCountdown call.
          callback.onFinished();
          setEnabled(true);
          setText("发送短信");
          setTextColor(
              context.getResources().getColor(getColorId("m4399_ope_bind_label_gray")));
        }
      }
    }
  };

  public interface CountdownListener {
    void onFinished();
  }
}
