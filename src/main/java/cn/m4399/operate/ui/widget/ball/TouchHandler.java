/*
 * Turns MotionEvents on the ball into TouchEvent values for a TouchListener. onTouch detects
 * Touch, Click and the start of a drag from view coordinates, while onRawTouch sends Drag and Drop
 * with raw screen positions. The moved flag, set by onTouch once the finger travels more than 35
 * px, is cleared by onRawTouch on release. touchConsumed remembers whether the listener accepted
 * the Touch or LongPress, so a consumed press does not also end as a Click.
 */
package cn.m4399.operate.ui.widget.ball;

import android.os.Handler;
import android.view.MotionEvent;

public class TouchHandler implements StateBindable {
    private TouchListener listener;

    private boolean moved;
    private boolean touchConsumed;

    private float downX;
    private float downY;

    /**
     * The handler argument is not used; only the listener is stored.
     */
    @Override
    public void bind(TouchListener listener, Handler handler) {
        this.listener = listener;
    }

    protected boolean onRawTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getRawX();
                int y = (int) event.getRawY();
                // setPosition writes onto the single Drag constant, so its position is whatever
                // was set last.
                listener.onEvent(TouchEvent.Drag.setPosition(x, y));
                break;
            case MotionEvent.ACTION_UP:
                // Clears moved for the next gesture.
                moved = false;
                x = (int) event.getRawX();
                y = (int) event.getRawY();
                listener.onEvent(TouchEvent.Drop.setPosition(x, y));
                break;
            default:
                break;
        }
        return false;
    }

    protected boolean onTouch(MotionEvent event) {
        boolean result;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            result = false;
        } else {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = x;
                    downY = y;
                    // A true result marks the press as consumed, which suppresses the Click on
                    // release.
                    touchConsumed = listener.onEvent(TouchEvent.Touch);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // A cancel after a drag still drops the ball, but a cancel without movement
                    // never becomes a click.
                    if (moved) {
                        listener.onEvent(TouchEvent.Drop);
                    } else if (!touchConsumed && event.getAction() == MotionEvent.ACTION_UP) {
                        listener.onEvent(TouchEvent.Click);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Example: a down at (100, 100) and a move to (130, 140) differ by 40 in y,
                    // which is above 35, so the gesture becomes a drag.
                    if (Math.abs(x - downX) > 35 || Math.abs(y - downY) > 35) {
                        moved = true;
                    }
                    break;
                default:
                    break;
            }
            // Returns the moved flag, which stays true from the first move beyond 35 px until
            // onRawTouch clears it.
            result = moved;
        }
        return result;
    }

    protected void onLongPress() {
        // Stored like a Touch result, so a consumed long press does not also end as a Click.
        touchConsumed = listener.onEvent(TouchEvent.LongPress);
    }

    /**
     * Each constant is one shared instance, so a position set by setPosition stays on it for later
     * events of the same kind.
     */
    public enum TouchEvent {
        Click, Touch, Drag, Drop, LongPress,
        Timeout;

        int posX;
        int posY;

        public TouchEvent setPosition(int x, int y) {
            this.posX = x;
            this.posY = y;
            return this;
        }

        public int getY() {
            return posY;
        }

        public int getX() {
            return posX;
        }
    }

    public interface TouchListener {
        boolean onEvent(TouchEvent event);
    }
}
