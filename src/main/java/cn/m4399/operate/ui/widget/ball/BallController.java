/*
 * Drives the floating assist ball over the current activity. It builds the ball, a close-drop area
 * and three pop views, then feeds TouchHandler events through a BallState machine. Message, notice
 * and coupon results become dots and pops. onEvent asks the current state for the next one, and
 * only when the result differs does it move the ball, hide pops or destroy everything after a drop
 * into the close area. A pop is shown only while all three are dismissed, each auto-hides after
 * five seconds on timerHandler, and their dismiss listeners chain tip to delay-coupon to message
 * pop. Fields such as prefs, state and the pops are set only by createViews, reached through
 * show().
 */
package cn.m4399.operate.ui.widget.ball;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.ActivityChecker;
import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.BallState;
import cn.m4399.operate.DefaultBallState;
import cn.m4399.operate.EventLogger;
import cn.m4399.operate.Logger;
import cn.m4399.operate.MessageChecker;
import cn.m4399.operate.NoticeItem;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.Result;
import cn.m4399.operate.ResultCallback;
import cn.m4399.operate.ResultNotifier;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.control.accountcenter.ActivityLauncher;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.recharge.coupon.Coupon;
import cn.m4399.recharge.coupon.NewCouponLoader;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class BallController implements MessageChecker.Listener, TouchHandler.TouchListener {
  private Activity activity;

  private AssistView assistView;
  private CloseAreaView closeAreaView;
  /**
   * Current ball state; onEvent replaces it only when the machine yields a different state, and
   * initStateMachine resets it to a fresh DefaultBallState.
   */
  private BallState state;
  private BallStatePrefs prefs;
  private MessageChecker messageChecker;
  /**
   * Handed to every StateBindable state and to the TouchHandler; it is cleared on each event,
   * before opening the message page and in destroy, dropping anything queued on it.
   */
  private Handler stateHandler = new Handler(Looper.getMainLooper());

  private AssistPopView tipPopView;
  /**
   * Set by onMessage and cleared only when showPopup actually shows the prompt, so a prompt that
   * arrives while another pop is up waits for a later showPopup call.
   */
  private boolean pendingPrompt;
  private AssistPopView actionPopView;

  private AssistPopView delayPopView;
  /**
   * Keeps the delay-coupon pop from showing more than once; only a successful requestDelay result
   * in bindStateListeners clears it again.
   */
  private boolean delayShowing = false;
  /**
   * Runs the five-second auto-hide tasks of all three pops; releasePops empties it.
   */
  private Handler timerHandler = new Handler(Looper.getMainLooper());
  /**
   * One-shot flag read by actionHideTask: when set, the next run skips the dismiss and clears the
   * flag, so a hide scheduled for the prompt does not close the notice swapped in by
   * showCustomPop.
   */
  private boolean skipNextHide;

  /**
   * Notice from the message checker waiting for actionPopView; every path of noticeListener clears
   * it once the pop is used or closed.
   */
  private NoticeItem pendingNotice;

  /**
   * User uid followed by the id of the newest coupon; dismissBall stores it under clickBallKey so
   * createViews can tell whether that coupon was already seen.
   */
  private String couponKey;
  private String clickBallKey = "index_click_ball_key";
  /**
   * Set after the ball is dropped into the close area; blocks further transition animations until
   * createViews clears it.
   */
  private boolean closedByUser = false;

  Runnable delayHideTask =
      new Runnable() {
        @Override
        public void run() {
          delayPopView.dismiss();
        }
      };

  Runnable tipHideTask =
      new Runnable() {
        @Override
        public void run() {
          tipPopView.dismiss();
        }
      };

  Runnable actionHideTask =
      new Runnable() {
        @Override
        public void run() {
          // Example: a prompt shown at 0 s posts this for 5 s; tapping next at 2 s sets
          // skipNextHide and posts it again for 7 s, so the 5 s run only clears the flag and the 7
          // s run dismisses.
          if (!skipNextHide) actionPopView.dismiss();
          skipNextHide = false;
        }
      };

  /**
   * Handles the notice pop: a content tap reports event 4 and opens the notice URL, and every exit
   * drops the pending notice so it is not offered again.
   */
  private AssistPopView.ClickListener noticeListener =
      new AssistPopView.ClickListener() {

        @Override
        public void onContentClick() {
          ResultNotifier.reportEvent(4);
          // openUrl reads pendingNotice, so it must run before the field is cleared.
          openUrl();
          pendingNotice = null;
          actionPopView.dismiss();
        }

        @Override
        public void onDismiss() {
          pendingNotice = null;
        }

        @Override
        public void onCloseClick() {
          pendingNotice = null;
          actionPopView.dismiss();
        }

        @Override
        public void onNextClick() {}
      };

  /**
   * Handles the message prompt pop, whose next button leads to the pending notice and whose
   * dismissal hands over to showPopup.
   */
  private AssistPopView.ClickListener promptListener =
      new AssistPopView.ClickListener() {
        @Override
        public void onContentClick() {
          ResultNotifier.reportEvent(3);

          // Runs after showPopup has already cleared pendingPrompt, so the dot now depends only on
          // the user's status flags.
          refreshBallVisibility();

          // With no notice waiting the pop closes; otherwise the ball is reset to the default look
          // and the pop stays open, following the default state, so the notice can still be
          // reached.
          if (pendingNotice == null) {
            actionPopView.dismiss();
          } else {
            assistView.reset();
            assistView.apply(new DefaultBallState().getAppearance());
            actionPopView.followState(new DefaultBallState());
          }

          openUserCenterPage();
        }

        @Override
        public void onNextClick() {
          showCustomPop();
        }

        @Override
        public void onDismiss() {
          // Offers any prompt or notice still pending once this pop closes.
          showPopup();
        }

        @Override
        public void onCloseClick() {
          actionPopView.dismiss();
        }
      };

  /**
   * Handles the delay-coupon pop: a content tap opens the coupon list at the game's coupon URL,
   * and dismissal chains to showPopup.
   */
  private AssistPopView.ClickListener delayListener =
      new AssistPopView.ClickListener() {
        @Override
        public void onContentClick() {
          ActivityLauncher.openCouponList(activity, SdkCore.getInstance().getGameInfo().getCouponUrl());
          delayPopView.dismiss();
        }

        @Override
        public void onDismiss() {
          showPopup();
        }

        @Override
        public void onCloseClick() {
          delayPopView.dismiss();
        }

        @Override
        public void onNextClick() {}
      };

  /**
   * The tip pop has no content action; its dismissal chains to showDelayPrompt, starting the tip,
   * coupon, message order of pops.
   */
  private AssistPopView.ClickListener tipListener =
      new AssistPopView.ClickListener() {
        @Override
        public void onContentClick() {}

        @Override
        public void onNextClick() {}

        @Override
        public void onDismiss() {
          showDelayPrompt();
        }

        @Override
        public void onCloseClick() {
          tipPopView.dismiss();
        }
      };

  public BallController(Activity activity) {
    this.activity = activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Needs prefs, which exists only after createViews; switchUser checks it for null before calling
   * this.
   */
  public BallStatePrefs setPrefsKey(String prefix) {
    prefs.setKeyPrefix(prefix);
    return prefs;
  }

  @Override
  public boolean onEvent(TouchHandler.TouchEvent event) {
    // When next returns a state equal to the current one, the event is rejected: no dispatch, no
    // transition, and false is returned.
    final BallState updated = state.next(event);

    Logger.debug(
        "mCurrentState=" + state.getClass() + ",newState=" + updated.getClass());

    // A click in the idle state opens the user center
    handleClick(event);

    // Drops anything the previous state queued on stateHandler before the new state is bound to
    // it.
    stateHandler.removeCallbacksAndMessages(null);

    // The ball was destroyed, for example by a drop into the close area, so the event counts as
    // not handled.
    if (assistView == null || closeAreaView == null) {
      Logger.debug("accept mAssistView has been destroy");
      return false;
    }

    // Bound states receive this controller as listener and stateHandler as handler, the same
    // wiring initStateMachine gives the default state.
    if (updated instanceof StateBindable) {
      ((StateBindable) updated).bind(this, stateHandler);
    }
    boolean isChanged = !updated.equals(state);

    if (isChanged) dispatchTouch(event);

    if (!closedByUser && isChanged)
      state.transitionTo(
          assistView,
          updated,
          new BallState.TransitionCallback() {
            @Override
            public void onTransitionEnd() {
              // Once the ball's transition ends, each pop still showing is moved to follow the new
              // state.
              if (!tipPopView.isDismissed()) tipPopView.followState(updated);

              if (!actionPopView.isDismissed()) {
                actionPopView.followState(updated);
              }

              if (!delayPopView.isDismissed()) {
                delayPopView.followState(updated);
              }
            }
          });
    // state is replaced only after transitionTo has been started on the old state object.
    if (isChanged) {
      state = updated;
    } else {
      System.out.println("--------- State machine reject event ---------- \n");
    }

    // TouchHandler stores this as touchConsumed; when a Touch returns true, the release that
    // follows is not reported as a Click.
    return isChanged;
  }

  private void dispatchTouch(TouchHandler.TouchEvent event) {
    // Read before the ball moves; Drag and Drop carry the raw screen coordinates stored on them by
    // TouchHandler.
    AssistPosition position = assistView.getPosition();

    // A new touch makes sure the close area belongs to the current activity window before a drag
    // can show it.
    if (event == TouchHandler.TouchEvent.Touch) ensureCloseArea();

    if (event == TouchHandler.TouchEvent.Drag) {
      // Every drag step reports event 1, hides all pops and shows the close area, so pops never
      // trail a moving ball.
      ResultNotifier.reportEvent(1);

      hidePops();

      showCloseArea();

      // prepare to close assist ball
      if (position.getCloseRect().contains(event.getX(), event.getY())) {
        // Highlights the close area while the finger is inside its rect, signalling that a release
        // here removes the ball.
        closeAreaView.showInsideStyle();
      } else {
        closeAreaView.showNormalStyle();
      }

      assistView.moveTo(event.getX(), event.getY());
    } else if (event == TouchHandler.TouchEvent.Drop) {
      ensureCloseArea();

      if (position.getCloseRect().contains(event.getX(), event.getY())) {
        // dropped into close area, destroy assist ball
        ResultNotifier.reportEvent(2);
        // Removes the ball, close area and pops; closedByUser stays set until a later createViews
        // clears it.
        destroy();
        closedByUser = true;

        ToastUtils.show(activity, ResourceUtils.getString("m4399_ope_pop_close_warning"));
      } else {
        assistView.dropAt(event.getX(), event.getY());

        // On the first ever drag, the drag is recorded and the click hint appears only if the ball
        // was never clicked; restart applies the mirror rule, so the hint shows once, on whichever
        // comes first.
        if (!prefs.isDragBall()) {
          prefs.markDragBall();

          if (!prefs.isClickBall())
            showTipPop(
                ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
                ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
        } else {
          // Later drops re-offer any pending prompt or notice next to the new position.
          showPopup();
        }
      }
    }
  }

  /**
   * Runs once the ball is attached; the message fetch starts inside the coupon callback whatever
   * its result, so notices are requested only after the coupon request has answered.
   */
  private void bindStateListeners() {
    if (prefs.isFirstStart()) {
      prefs.markFirstStartDone();
      showTipPop(
          ResourceUtils.getString("m4399_ope_pop_close_prompt"),
          ResourceUtils.getString("m4399_ope_pop_close_prompt_content"));
    }

    SdkCore.getInstance().getCouponManager().requestDelay(
        new ResultCallback() {
          @Override
          public void onResult(Result result) {
            messageChecker.fetch(BallController.this);

            if (result.isSuccess()) {
              // A successful coupon request lets the delay pop show again even if it was shown
              // before.
              delayShowing = false;
              showDelayPrompt();
            }
          }
        });

    messageChecker.checkUnread(
        new ResultCallback() {
          @Override
          public void onResult(Result result) {
            // assistView may be null if the ball was destroyed before the answer came back.
            if (result.isSuccess() && assistView != null) assistView.showDot();
          }
        });
  }

  private void showTipPop(String title, String content) {
    // Tips need the ball as anchor, so nothing shows before createViews or after destroy.
    if (assistView == null) {
      return;
    }

    tipPopView.show(activity, assistView);
    tipPopView.setViewClickListener(tipListener);
    // Auto-hides after 5000 ms, after which the tip listener chains to showDelayPrompt.
    timerHandler.postDelayed(tipHideTask, 1000 * 5);

    setTipText(title, content);
  }

  private void setTipText(String title, String content) {
    tipPopView.setTitle(title);
    tipPopView.setContent(content);
    // Tips have no follow-up, so next is 0; showPopup passes 1 only when a notice waits behind the
    // prompt.
    tipPopView.setNext(0);
  }

  // =========================================================
  // Delay Prompt
  // =========================================================

  private void showDelayPrompt() {
    // These checks cover the state after releasePops, which nulls all three pops.
    if (assistView == null
        || tipPopView == null
        || actionPopView == null
        || delayPopView == null) {
      return;
    }

    // Another pop is showing, ignoring this pop
    if (!tipPopView.isDismissed()
        || !actionPopView.isDismissed()
        || !delayPopView.isDismissed()) {
      return;
    }

    // The coupon manager is asked on every call, so the pop shows only while delay coupons exist.
    if (!SdkCore.getInstance().getCouponManager().hasDelayCoupons()) {
      return;
    }

    // 已经在展示这个delay
    if (delayShowing) {
      return;
    }

    // Set before showing, so any later call does nothing until a successful requestDelay clears
    // it.
    delayShowing = true;

    delayPopView.show(activity, assistView);
    delayPopView.setViewClickListener(delayListener);
    timerHandler.postDelayed(delayHideTask, 1000 * 5);

    int delay = getDelaySeconds();
    // No remaining delay gives the show-now text; otherwise whole minutes are formatted into the
    // text, rounded down but never below 1: 45 s gives 1, 150 s gives 2.
    if (delay <= 0) {
      String content =
          ResourceUtils.getString("m4399_ope_pop_delay_prompt_righnow")
              + "<font color='#ff9515'>"
              + ResourceUtils.getString("m4399_ope_pop_click_look")
              + "</font>";
      delayPopView.setContent(Html.fromHtml(content));
    } else {
      String content =
          ResourceUtils.getString("m4399_ope_pop_delay_prompt")
              + "<font color='#ff9515'>"
              + ResourceUtils.getString("m4399_ope_pop_click_look")
              + "</font>";
      delayPopView.setContent(
          Html.fromHtml(String.format(content, (delay / 60) == 0 ? 1 : (delay / 60))));
    }
  }

  private void showPopup() {
    // Unlike showDelayPrompt this does not check assistView; it relies on releasePops having
    // nulled the pops after destroy.
    if (tipPopView == null
        || actionPopView == null
        || delayPopView == null) {
      return;
    }

    // Another pop is showing, ignoring this pop
    if (!tipPopView.isDismissed()
        || !actionPopView.isDismissed()
        || !delayPopView.isDismissed()) {
      return;
    }

    // A message prompt wins over a notice; with both pending, the prompt shows with next set to 1
    // and the notice is reached through onNextClick.
    if (pendingPrompt) {
      pendingPrompt = false;

      actionPopView.show(activity, assistView, state);
      actionPopView.setViewClickListener(promptListener);

      String content =
          ResourceUtils.getString("m4399_ope_pop_msg_prompt")
              + "<font color='#ff9515'>"
              + ResourceUtils.getString("m4399_ope_pop_click_look")
              + "</font>";
      if (pendingNotice == null) {
        setPopContent("", Html.fromHtml(String.format(content)), 0);
      } else {
        setPopContent("", Html.fromHtml(String.format(content)), 1);
      }

      // Both branches auto-hide after 5000 ms through actionHideTask.
      timerHandler.postDelayed(actionHideTask, 1000 * 5);
    } else if (pendingNotice != null) {
      actionPopView.show(activity, assistView, state);
      actionPopView.setViewClickListener(noticeListener);
      actionPopView.setCustomContent(pendingNotice);

      timerHandler.postDelayed(actionHideTask, 1000 * 5);
    }
  }

  private void showCustomPop() {
    // Swaps the notice into the pop already on screen without calling show again.
    if (pendingNotice != null) {
      skipNextHide = true;
      actionPopView.setCustomContent(pendingNotice);
      actionPopView.setViewClickListener(noticeListener);
      timerHandler.postDelayed(actionHideTask, 1000 * 5);
    }
  }

  /**
   * Called on every drag step, before the ball moves.
   */
  private void hidePops() {
    tipPopView.dismiss();
    actionPopView.dismiss();
    delayPopView.dismiss();
  }

  private void setPopContent(String title, Spanned content, int next) {
    actionPopView.setTitle(title);
    actionPopView.setContent(content);
    actionPopView.setNext(next);
  }

  private int getDelaySeconds() {
    return SdkCore.getInstance().getCouponManager().getMaxDelaySeconds();
  }

  /**
   * Clears pending content and every queued auto-hide before nulling the pops, so no hide task
   * runs against a nulled pop.
   */
  private void releasePops() {
    pendingPrompt = false;
    pendingNotice = null;
    timerHandler.removeCallbacksAndMessages(null);
    if (tipPopView != null) {
      tipPopView.dismiss();
      tipPopView = null;
    }
    if (actionPopView != null) {
      actionPopView.dismiss();
      actionPopView = null;
    }
    if (delayPopView != null) {
      delayPopView.dismiss();
      delayPopView = null;
    }
  }

  // =========================================================
  // Touch controlling
  // =========================================================

  private void createViews() {
    // Resets the per-ball flags and rebuilds the message checker and the preferences, keyed by the
    // current user's uid.
    pendingPrompt = false;
    closedByUser = false;
    skipNextHide = false;
    messageChecker = new MessageChecker();
    String prefix = SdkCore.getInstance().getUser().getUid();
    prefs = new BallStatePrefs(prefix);

    // An existing close area is kept here; ensureCloseArea below replaces it when it cannot be
    // reused.
    if (closeAreaView == null) {
      closeAreaView =
          (CloseAreaView)
              LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);
    }

    assistView =
        (AssistView)
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_assist_view"), null);
    // All three pops come from the same layout and differ only in the listener and content set
    // when shown.
    tipPopView =
        (AssistPopView)
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
    actionPopView =
        (AssistPopView)
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);
    delayPopView =
        (AssistPopView)
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_pop_view"), null);

    // The TouchHandler reports its events back to this controller through onEvent.
    TouchHandler touchHandler = new TouchHandler();
    touchHandler.bind(this, stateHandler);

    // Attaching, the coupon lookup and the state set-up run only for a live activity; any
    // exception is logged and reported as an operate.popwindow.create event with the activity
    // class name and the exception text.
    if (activity != null && !activity.isFinishing()) {
      try {
        ensureCloseArea();
        assistView.attach(
            activity,
            touchHandler,
            closeAreaView.getPosition(),
            new AssistView.AttachCallback() {
              @Override
              public void onAttached() {
                // Listeners that need the attached view are bound only after attach finishes.
                bindStateListeners();
              }
            });
        NewCouponLoader.requestNewCoupon(
            new NewCouponLoader.NewCouponCallback() {
              @Override
              public void onNewCoupon(Coupon response) {
                // Example: uid "100" and coupon id 25 give the key "10025".
                couponKey = SdkCore.getInstance().getUser().getUid() + response.couponId;
                String clickedCouponKey = SdkCore.getInstance().getPreference(clickBallKey, "");
                // The dot appears only for a coupon whose key differs from the one stored when the
                // ball was last clicked.
                if (!TextUtils.isEmpty(couponKey)
                    && !clickedCouponKey.equals(couponKey)) {
                  if (assistView != null) {
                    assistView.showDot();
                  }
                }
              }

              @Override
              public void onRequestFailed() {}
            });
        // Gives the ball its default state, then sets the dot from the pending prompt and the user
        // status.
        initStateMachine();
        refreshBallVisibility();
      } catch (Exception e) {
        JSONObject errorObj = new JSONObject();
        try {
          errorObj.put("params", activity.getClass().getSimpleName());
          RequestParams params = new RequestParams();
          params.put("stacktrack", e.toString());
          errorObj.put("response", params.toString());
          EventLogger.log("operate.popwindow.create", errorObj);
        } catch (JSONException dce) {
          dce.printStackTrace();
        }

        Logger.warn("WARNING: create AssistFSM error for: %s", e.getMessage());
      }
    } else {
      Logger.warn("activity is null or finished,can not create for activity invalid");
    }
  }

  private void refreshBallVisibility() {
    // A pending prompt always shows the dot; otherwise an unread nonzero user status does, and
    // dismissBall marks that status read.
    if (pendingPrompt) {
      assistView.showDot();
    } else {
      if (SdkCore.getInstance().getUser().getStatus() != 0 && !SdkCore.getInstance().getUser().isStatusRead()) {
        assistView.showDot();
      } else {
        assistView.hideDot();
      }
    }
  }

  private void initStateMachine() {
    // A fresh DefaultBallState gets its appearance applied, then a reset, a bind to this
    // controller and stateHandler, and its region; the cast needs DefaultBallState to implement
    // StateBindable.
    state = new DefaultBallState();
    assistView.apply(state.getAppearance());
    assistView.reset();
    ((StateBindable) state).bind(this, stateHandler);
    assistView.apply(state.getRegion());
  }

  private void ensureCloseArea() {
    // A missing close area, one without a window manager, or one whose activity cannot show
    // windows falls through and is rebuilt.
    WindowManager wm = closeAreaView == null ? null : closeAreaView.getWindowManager();
    if (closeAreaView != null && wm != null && ActivityUtils.canShowWindow(activity)) {
      // the attached close area can be kept
      if (ActivityChecker.isAttached(activity)) {
        return;
      }
      try {
        wm.removeViewImmediate(closeAreaView);
      } catch (Exception e) {
        e.printStackTrace();
      }
      closeAreaView = null;
    }

    closeAreaView =
        (CloseAreaView)
            LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId("m4399_ope_ball_close_area_view"), null);
    // The new area starts hidden; showCloseArea reveals it on the first drag step.
    if (closeAreaView != null) {
      if (ActivityUtils.canShowWindow(activity)) closeAreaView.attachToActivity(activity);
      closeAreaView.setVisibility(View.GONE);
    }
  }

  private void showCloseArea() {
    if (closeAreaView != null && closeAreaView.getVisibility() == View.GONE)
      closeAreaView.setVisibility(View.VISIBLE);
  }

  private void handleClick(TouchHandler.TouchEvent event) {
    // Only clicks in the default state open the user center, and the check uses the state from
    // before the event.
    if (!(state instanceof DefaultBallState)) {
      return;
    }

    if (event == TouchHandler.TouchEvent.Click) {
      dismissBall();
    }
  }

  // =========================================================
  // Start activity
  // =========================================================

  private void openUserCenterPage() {
    // Remove posts of the state machine
    stateHandler.removeCallbacksAndMessages(null);

    // Open account center directly
    AccountCenterUtils.openLink(
        activity,
        ApiEndpoints.MESSAGE_HOST,
        ApiEndpoints.MESSAGE_PATH,
        new AccountCenterUtils.LinkCallback() {
          // Starts UserCenterActivity with the URL resolved by openLink as MSG_URL and FRG_TYPE
          // set to 2.
          @Override
          public void onLink(String url, String params) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            intent.putExtra("MSG_URL", url);
            intent.putExtra("FRG_TYPE", 2);
            activity.startActivity(intent);
          }
        });
  }

  private void openUrl() {
    // There is nothing to open unless a notice is pending.
    if (pendingNotice == null) {
      return;
    }

    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(pendingNotice.getUrl()));
    activity.startActivity(intent);
  }

  // =========================================================
  // Utils
  // =========================================================

  public void show() {
    // Existing views are made visible again; otherwise they are created, but only when the ball is
    // enabled and the user is ready.
    if (activity == null || activity.isFinishing()) {
      return;
    }

    if (assistView != null) {
      // Rebuilds the close area if the activity window changed, then shows the ball and any
      // undismissed pops.
      ensureCloseArea();

      showBall();
    } else if (isBallEnabled(activity)) {
      if (!isUserReady()) {
        Logger.debug("isUserReady is false,can't create");
        return;
      }

      createViews();
    } else {
      Logger.warn("isContextAndConfigPermit is false,can't create");
    }
  }

  public void destroy() {
    try {
      if (assistView != null) {
        // A view is removed only while it still has a window manager; otherwise the field keeps
        // its view.
        if (assistView.getWindowManager() != null) {
          assistView.release();
          assistView.getWindowManager().removeViewImmediate(assistView);
          assistView = null;
        }
      }

      if (closeAreaView != null) {
        // The close area is removed only while the activity is not finishing.
        if (closeAreaView.getWindowManager() != null
            && (activity != null && !activity.isFinishing())) {
          closeAreaView.getWindowManager().removeViewImmediate(closeAreaView);
          closeAreaView = null;
        }
      }

      stateHandler.removeCallbacksAndMessages(null);
      // releasePops runs last and also cancels the five-second hide tasks.
      releasePops();
    } catch (Exception e) {
      e.printStackTrace();
      // Removal errors are caught and logged, so destroy does not throw.
      Logger.warn("destroy mAssistView and mCloseArea and popView fail");
    }

    Logger.debug("destroy mAssistView and mCloseArea and popView");
  }

  /**
   * Hides without dismissing, so pops keep their state and showBall can bring them back.
   */
  public void hide() {
    if (assistView != null) {
      assistView.setVisibility(View.GONE);
    }

    if (tipPopView != null && !tipPopView.isDismissed()) {
      tipPopView.setVisibility(View.GONE);
    }

    if (actionPopView != null && !actionPopView.isDismissed()) {
      actionPopView.setVisibility(View.GONE);
    }

    if (delayPopView != null && !delayPopView.isDismissed()) {
      delayPopView.setVisibility(View.GONE);
    }
  }

  public void showBall() {
    if (assistView != null) {
      assistView.setVisibility(View.VISIBLE);
    }

    if (tipPopView != null && !tipPopView.isDismissed()) {
      tipPopView.setVisibility(View.VISIBLE);
    }

    if (actionPopView != null && !actionPopView.isDismissed()) {
      actionPopView.setVisibility(View.VISIBLE);
    }

    if (delayPopView != null && !delayPopView.isDismissed()) {
      delayPopView.setVisibility(View.VISIBLE);
    }
  }

  public void dismissBall() {
    ResultNotifier.reportEvent(5);

    // Mark clicked coupon ball if there is a new coupon
    SdkCore.getInstance().putPreference(clickBallKey, couponKey);

    // With couponKey already stored, createViews will not show the coupon dot again for this
    // coupon.
    assistView.reset();

    openUserCenter();

    tipPopView.dismiss();
    // Hiding the dot and marking a nonzero status read keeps refreshBallVisibility from showing
    // the dot again.
    assistView.hideDot();
    if (SdkCore.getInstance().getUser().getStatus() != 0)
      SdkCore.getInstance().getUser().setStatusRead(true);
  }

  private void openUserCenter() {
    Intent intent = new Intent(activity, UserCenterActivity.class);
    // Do not recreate a new UserCenterActivity instance when there is an existing
    // one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivityForResult(intent, 0);
    Logger.info(intent.toString());
  }

  /**
   * Reached through onKeyPressed; the first call marks the ball clicked and shows the click hint
   * only if the ball was never dragged.
   */
  public void restart() {
    if (assistView != null) {
      initStateMachine();
      if (!prefs.isClickBall()) {
        prefs.markClickBall();
        if (!prefs.isDragBall()) {
          showTipPop(
              ResourceUtils.getString("m4399_ope_pop_clock_prompt"),
              ResourceUtils.getString("m4399_ope_pop_clock_prompt_content"));
        }
      }
      applyStateToPop();
    }
  }

  /**
   * Reached through onInfoCenterClosed; it resets the state and puts a waiting notice back into
   * the action pop.
   */
  public void resume() {
    if (assistView != null) {
      initStateMachine();

      showCustomPop();

      applyStateToPop();
    }
  }

  private void applyStateToPop() {
    // Keeps the action pop aligned with the freshly set default state.
    actionPopView.followState(state);
  }

  private boolean isUserReady() {
    // Status 2 without SDK verification counts as a forced login, so the ball is not created.
    boolean forceLogin =
        SdkCore.getInstance().getUser().getStatus() == 2
            && !SdkCore.getInstance().isVerified();

    return SdkCore.getInstance().getUser().isValid()
        && !forceLogin;
  }

  public AssistPosition getPosition() {
    return (assistView == null) ? null : assistView.getPosition();
  }

  public BallState getState() {
    return state;
  }

  public void setPingReceiver(AssistView.PingReceiver receiver) {
    if (assistView != null) {
      assistView.setPingReceiver(receiver);
    }
  }

  public Activity getActivity() {
    return activity;
  }

  public BallStatePrefs getPrefs() {
    return prefs;
  }

  @Override
  public void onMessage(boolean isPrompt, NoticeItem notice) {
    // Messages are ignored while the ball is disabled or not yet created.
    if (!isBallEnabled(activity) || assistView == null) {
      return;
    }

    if (isPrompt) {
      assistView.showDot();
    }
    // Both values overwrite earlier ones; if another pop is up, showPopup returns and they wait
    // for the next dismissal chain.
    pendingPrompt = isPrompt;
    pendingNotice = notice;

    showPopup();
  }

  private boolean isBallEnabled(Activity activity) {
    // Enabling requires both configs, the show-assist flag, a logged-in user and a live activity.
    boolean enable = SdkCore.getInstance().getGameConfig() != null && OperateCenter.getInstance().getConfig() != null;

    boolean isConfigShowAssist = enable && SdkCore.getInstance().getGameConfig().isShowAssist();

    boolean isContextPermit =
        activity != null && activity instanceof Activity && !activity.isFinishing();

    enable = enable && isConfigShowAssist && OperateCenter.getInstance().isLogin() && isContextPermit;
    return enable;
  }

  public void show(Activity activity) {
    // Switching activities destroys the old views so that show() recreates them for the new
    // window.
    if (this.activity != activity) destroy();
    setActivity(activity);
    show();
  }

  public void onInfoCenterClosed() {
    resume();
  }

  public void onKeyPressed() {
    restart();
  }

  public void switchUser(String uid) {
    if (prefs != null) setPrefsKey(uid);
  }

  public void onActivationChanged() {
    show();
  }

  public void setPingListener(AssistView.PingListener listener) {
    setPingReceiver(listener);
  }

  public Activity getContext() {
    return activity;
  }

  public AssistPopView getPopupMenu() {
    return actionPopView;
  }

  /**
   * Feeds a synthetic Touch through the state machine; if it is accepted, the close area is
   * rebuilt for the current activity.
   */
  public void handleTouch() {
    onEvent(TouchHandler.TouchEvent.Touch);
  }
}
