/*
 * Lets a ball state or the touch handler receive its listener and handler.
 */
package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;

public interface StateBindable {
  void bind(TouchHandler.TouchListener listener, Handler handler);
}
