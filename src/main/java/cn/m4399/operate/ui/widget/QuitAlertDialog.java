/*
 * Exit-confirmation dialog that adds three shortcut items (circle, gift and strategy) on top of
 * CommonAlertDialog. onCreate hides each item whose id and URL are both empty and routes the
 * clicks to onClick. onClick reports an event, then launches by id through LaunchHelper when
 * AccountCenterUtils can handle that id, and otherwise falls back to an in-app web page.
 * AlertBuilder supplies the layout and creates this subclass.
 */
package cn.m4399.operate.ui.widget;

import static cn.m4399.operate.ResourceUtils.getLayoutId;
import static cn.m4399.operate.ResourceUtils.getString;
import static cn.m4399.operate.ResourceUtils.getViewId;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResultNotifier;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.fragment.LaunchHelper;

public class QuitAlertDialog extends CommonAlertDialog implements View.OnClickListener {

  private View circleView;
  private View giftView;
  private View strategyView;

  public QuitAlertDialog(Context context, CommonAlertDialog.BuildParams params) {
    super(context, params);
  }

  @Override public void onClick(View view) {
    // Each item reports its own event code before opening. The gift item may show the no-gift
    // toast and then still opens the same target.
    if (view.getId() == getViewId("circle_view")) {
      ResultNotifier.reportEvent(30);
      openByIdOrUrl(SdkCore.getInstance().getGameInfo().getCircleId(),
          SdkCore.getInstance().getGameInfo().getCircleUrl(),
          getString("m4399_ope_index_game_circle"));
    } else if (view.getId() == getViewId("gift_view")) {
      ResultNotifier.reportEvent(32);
      showNoGiftTip(SdkCore.getInstance().getGameInfo().getGiftId());
      openByIdOrUrl(SdkCore.getInstance().getGameInfo().getGiftId(),
          SdkCore.getInstance().getGameInfo().getGiftUrl(),
          getString("m4399_ope_index_gift"));
    } else if (view.getId() == getViewId("strategy_view")) {
      ResultNotifier.reportEvent(31);
      openByIdOrUrl(SdkCore.getInstance().getGameInfo().getStrategyId(),
          SdkCore.getInstance().getGameInfo().getStrategyUrl(),
          getString("m4399_ope_index_strategy"));
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    circleView = findViewById(getViewId("circle_view"));
    giftView = findViewById(getViewId("gift_view"));
    strategyView = findViewById(getViewId("strategy_view"));
    toggleItemVisibility(circleView, SdkCore.getInstance().getGameInfo().getCircleId(),
        SdkCore.getInstance().getGameInfo().getCircleUrl());
    toggleItemVisibility(giftView, SdkCore.getInstance().getGameInfo().getGiftId(),
        SdkCore.getInstance().getGameInfo().getGiftUrl());
    toggleItemVisibility(strategyView, SdkCore.getInstance().getGameInfo().getStrategyId(),
        SdkCore.getInstance().getGameInfo().getStrategyUrl());
    circleView.setOnClickListener(this);
    giftView.setOnClickListener(this);
    strategyView.setOnClickListener(this);
  }

  // 礼包Id可以处理且指向游戏详情时提示没有礼包
  private void showNoGiftTip(String giftId) {
    if (AccountCenterUtils.canHandleIntent(giftId) && giftId.contains("GAME_DETAILS")) {
      ToastUtils.show(getContext(), getString("m4399_ope_no_gift"));
    }
  }

  private void openByIdOrUrl(String packageName, String url, String title) {
    // The id is handed to LaunchHelper as a package name when canHandleIntent accepts it; the URL
    // is used only when it does not.
    if (AccountCenterUtils.canHandleIntent(packageName)) {
      new LaunchHelper.LaunchBuilder(params.context).setPackageName(packageName).build();
    } else {
      openWebPage(url, title);
    }
  }

  private void openWebPage(String url, String title) {
    // An empty URL only produces a toast. The application context is not an Activity, so
    // FLAG_ACTIVITY_NEW_TASK is required to start the web activity from it.
    if (TextUtils.isEmpty(url)) {
      ToastUtils.show(params.context, getString("m4399_ope_null_url"));
    } else {
      final Context context = OperateCenter.getInstance().getConfig().getAppContext();
      Intent intent = new Intent(context, CustomWebActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("custom.web.url", url);
      intent.putExtra("custom.web.title", title);
      context.startActivity(intent);
    }
  }

  private void toggleItemVisibility(View view, String packageName, String url) {
    // This only ever hides an item; one that has either an id or a URL keeps the layout's
    // visibility. Example: an empty circle id with an empty circle URL hides the circle item, but
    // an id alone keeps it shown.
    if (TextUtils.isEmpty(packageName) && TextUtils.isEmpty(url)) {
      view.setVisibility(View.GONE);
    }
  }

  public static class AlertBuilder extends CommonAlertDialog.Builder {

    public AlertBuilder(Context context) {
      super(context);
      // Set in the constructor so every builder uses the quit layout that contains the three item
      // views onCreate looks up.
      params.layoutRes = getLayoutId("m4399_ope_quit_alert_dialog");
    }

    @Override protected QuitAlertDialog obtainDialog() {
      return new QuitAlertDialog(params.context, params);
    }
  }
}
