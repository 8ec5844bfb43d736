/*
 * Shows the drop target for closing the ball as its own bottom-centred window over the activity.
 * attachToActivity has to run after inflation: it finds the child views, takes sizes and window
 * params from a new AssistPosition, and adds the view to the WindowManager. The two style methods
 * swap the image, text and colour between the normal look and the look while the ball is inside
 * the area, and they need the children found by attachToActivity.
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.ResourceUtils;

public class CloseAreaView extends RelativeLayout {

    private WindowManager windowManager;
    private AssistPosition position;

    private ImageView closeImage;
    private TextView closeText;
    //关闭区域的大小
    private int closeWidth, closeHeight;
    //margin基于显示区域的底部
    private int closeMargin;

    public CloseAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Also requires the resource string to be non-empty, which is stricter than the check in
     * AssistPosition.
     */
    private boolean hasDisplayCutout() {
        int id = getResources().getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
        return id > 0 && !TextUtils.isEmpty(getResources().getString(id));
    }

    public void attachToActivity(Activity activity) {
        closeImage = findViewById(ResourceUtils.getId("ball_close_img"));
        closeText = findViewById(ResourceUtils.getId("ball_close_tv"));

        //获取关闭区域的参数
        position = new AssistPosition(activity);
        closeWidth = position.getCloseWidth();
        closeHeight = position.getCloseHeight();
        closeMargin = position.getCloseMargin();

        WindowManager.LayoutParams params;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        params = position.createLayoutParams(activity.getWindow().getDecorView().getWindowToken());
        // Centres the view horizontally and sets its top closeHeight+closeMargin above the bottom,
        // matching AssistPosition.computeCloseArea so the drawn area and the hit test line up.
        if (hasDisplayCutout()) {
            params.x = (position.getRealWidth() >> 1) - (closeWidth >> 1);
        } else {
            params.x = (position.getScreenWidth() >> 1) - (closeWidth >> 1);
        }
        params.y = position.getScreenHeight() - closeHeight - closeMargin;
        // The view is added only while the activity is still alive; otherwise it stays detached.
        if (windowManager != null && ActivityUtils.isActivityAlive(activity)) {
            windowManager.addView(this, params);
        }
    }

    public void showNormalStyle(){
        closeImage.setImageResource(ResourceUtils.getDrawableId("m4399_ope_ball_rubbish"));
        closeText.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_usercenter_white")));
        closeText.setText(ResourceUtils.getString("m4399_ope_pop_close_area_content"));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The window params are WRAP_CONTENT, so the view fixes its own size here. The sizes were
        // set in attachToActivity before addView.
        LayoutParams params = new LayoutParams(closeWidth, closeHeight);
        setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public AssistPosition getPosition() {
        return position;
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public void showInsideStyle(){
        closeImage.setImageResource(ResourceUtils.getDrawableId("m4399_ope_ball_rubbish_in"));
        closeText.setTextColor(getContext().getResources().getColor(ResourceUtils.getColorId("m4399_ope_ball_tv_in")));
        closeText.setText(ResourceUtils.getString("m4399_ope_pop_close_area_content_in"));
    }
}
