/*
 * Shows the anti-addiction UI on the SDK's current activity: a time-limit dialog, an auth dialog
 * whose buttons can chain into further dialogs or a bubble, and a countdown bubble window. Open
 * dialogs are registered in the anti controller's shared map under first_level_dialog and
 * second_level_dialog, while firstDialog and bubbleView hold what this object created. Each button
 * resolves to an AntiButton and goes through handleAction, or through handlePopupAction when its
 * action is NEW_POPUPS; those paths call back into the listener to release or stop the heartbeat.
 */
package cn.m4399.operate.control.anti;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.ActivityUtils;
import cn.m4399.operate.AntiAuthDialogEntity;
import cn.m4399.operate.AntiButton;
import cn.m4399.operate.TimeDialogEntity;
import cn.m4399.operate.DialogInfo;
import cn.m4399.operate.AuthUserInfo;
import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.Logger;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.LinkInfo;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.UserInfoFetcher;
import cn.m4399.operate.control.accountcenter.AccountCenterState;
import cn.m4399.operate.control.accountcenter.AccountCenterUtils;
import cn.m4399.operate.ui.widget.AntiAuthDialog;
import cn.m4399.operate.ui.widget.AntiTipDialog;
import cn.m4399.operate.ui.widget.BubbleWindow;
import cn.m4399.operate.ui.widget.NameAuthenticationDialog;
import cn.m4399.operate.ui.widget.PreventAddictionDialog;
import cn.m4399.operate.ui.widget.WapDialog;
import cn.m4399.operate.ui.widget.ball.AssistPosition;
import cn.m4399.operate.ui.widget.ball.BallController;

import java.util.Map;

/**
 * 防沉迷用户交互实现
 */
class AntiDialogPresenter implements AntiDialogHost {

    /**
     * Receives release and stopHeartbeat calls when a button exits the game, switches account or
     * closes a popup.
     */
    private final AntiListener listener;
    /**
     * The first-level dialog most recently shown here; replaced by each showPreventAddiction or
     * showAntiAuth and read at click time by their button listeners.
     */
    private Dialog firstDialog;
    /**
     * Only one bubble is kept: showBubble dismisses the previous one before creating another.
     */
    private BubbleWindow bubbleView;
    private NameAuthenticationDialog nameAuthDialog;
    /**
     * Floating-ball hit radius in pixels, 100dp converted once by dismissCurrent; while it is
     * still 0 the x range in touchListener is empty, so no touch is forwarded.
     */
    private int touchRadius;
    /**
     * Cancelled before a new bubble timer is made, so the old countdown stops before the next one
     * starts.
     */
    private CountDownTimer bubbleTimer;
    private long remainSeconds;

    AntiDialogPresenter(AntiListener listener) {
        this.listener = listener;
    }

    /**
     * Closes both dialog levels registered in the anti controller's map and sets their entries to
     * null; absent or already-null entries are skipped.
     */
    private void dismissDialogs() {
        Map<String, Dialog> dialogMap = SdkCore.getInstance().getAntiController().getDialogs();
        if (dialogMap.containsKey("first_level_dialog") && dialogMap.get("first_level_dialog") != null) {
            dialogMap.get("first_level_dialog").dismiss();
            dialogMap.put("first_level_dialog", null);
        }
        if (dialogMap.containsKey("second_level_dialog") && dialogMap.get("second_level_dialog") != null) {
            dialogMap.get("second_level_dialog").dismiss();
            dialogMap.put("second_level_dialog", null);
        }
    }

    /**
     * Fetches the user's auth info asynchronously, then opens the real-name dialog only if none is
     * showing, so repeated taps do not stack dialogs. The dialog is registered as second level and
     * the calling dialog stays open; on success the anti controller is told and a toast confirms
     * the binding.
     */
    private void showNameAuth() {
        final Activity activity = SdkCore.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;
        UserInfoFetcher.fetch(null, new UserInfoFetcher.Callback() {
            @Override
            public void onResult(AuthUserInfo userInfo) {
                if (nameAuthDialog == null || !nameAuthDialog.isShowing()) {
                    nameAuthDialog = new NameAuthenticationDialog(activity, false,
                            true, new OperateCenter.NameAuthSuccessListener() {
                        @Override
                        public void onAuthSuccess(int gameId) {
                            SdkCore.getInstance().getAntiController().onNameAuthSuccess();
                            ToastUtils.show(SdkCore.getInstance().getAppContext(),
                                    ResourceUtils.getString("m4399_ope_bind_id_success"));
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, userInfo);
                    SdkCore.getInstance().getAntiController().putDialog(
                            "second_level_dialog", nameAuthDialog);
                    nameAuthDialog.show();
                }
            }
        });
    }

    /**
     * Replaces open dialogs with a time-limit dialog built from popupInfo. Button 0 becomes the
     * negative button and button 1 the positive; a missing button gets empty text and its click
     * does nothing. The detail shows the link title, or empty text when there is no link.
     */
    @Override
    public void showPreventAddiction(final TimeDialogEntity popupInfo) {
        final Activity activity = SdkCore.getInstance().getActivity();
        AntiLog.log("showDialogInUI->%s", popupInfo);
        if (activity != null && !activity.isFinishing()) {
            // dismissCurrent also sets touchRadius, which the touch handler passed below relies
            // on.
            dismissCurrent(activity);
            // Unlike showAntiAuth, this also closes any second-level dialog, such as a real-name
            // or tip dialog.
            dismissDialogs();
            firstDialog = new PreventAddictionDialog(activity, new PreventAddictionDialog.Builder()
                    .setTitle(popupInfo.getTitle())
                    .setSubTitle(popupInfo.getContent())
                    .setDetail(popupInfo.getLink() == null ? "" : popupInfo.getLink().getTitle())
                    .setNegativeText(popupInfo.getButtons() == null || popupInfo.getButtons().length < 1 ? "" : popupInfo.getButtons()[0].getText())
                    .setPositiveText(popupInfo.getButtons() == null || popupInfo.getButtons().length < 2 ? "" : popupInfo.getButtons()[1].getText())
                    .setTouchHandler(touchListener)
                    .setDetailListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openRouter(activity, popupInfo.getLink());
                        }
                    }).setNegativeListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupInfo.getButtons() == null || popupInfo.getButtons().length < 1) return;
                            AntiButton button = popupInfo.getButtons()[0];
                            // firstDialog is read at click time, so this is the dialog that is
                            // current when the button is tapped.
                            handleAction(button, firstDialog);
                        }
                    }).setPositiveListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupInfo.getButtons() == null || popupInfo.getButtons().length < 2) return;
                            AntiButton button = popupInfo.getButtons()[1];
                            handleAction(button, firstDialog);
                        }
                    }));
            SdkCore.getInstance().getAntiController().putDialog("first_level_dialog", firstDialog);
            firstDialog.show();
        } else {
            AntiLog.log("activity is null or isFinishing");
        }
    }

    /**
     * Shows an auth dialog for authInfo. The close and account buttons either open the popupsData
     * entry named by the button's target, when the action is NEW_POPUPS, or run the action
     * directly. Only the current first-level dialog is dismissed, so second-level dialogs stay
     * open.
     */
    @Override
    public void showAntiAuth(final AntiAuthDialogEntity authInfo, final Map<String, Object> popupsData) {
        final Activity activity = SdkCore.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) return;
        dismissCurrent(activity);
        firstDialog = new AntiAuthDialog(activity, authInfo, new AntiAuthDialog.Builder()
                .setCloseListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiButton action = authInfo.getCloseButton();
                        if (action.getAction() == AntiAction.NEW_POPUPS) {
                            handlePopupAction(v.getContext(), firstDialog, popupsData, action.getTarget());
                        } else {
                            handleAction(authInfo.getCloseButton(), firstDialog);
                        }
                    }
                }).setAccountListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AntiButton action = authInfo.getAccount();
                        if (action.getAction() == AntiAction.NEW_POPUPS) {
                            handlePopupAction(v.getContext(), firstDialog, popupsData, action.getTarget());
                        } else {
                            handleAction(action, firstDialog);
                        }
                    }
                }).setLinkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRouter(activity, authInfo.getLink());
                    }
                })
                .setTouchHandler(touchListener));

        SdkCore.getInstance().getAntiController().putDialog("first_level_dialog", firstDialog);
        firstDialog.show();
    }

    /**
     * Opens the popupsData entry keyed by actionTag and then dismisses dialogInterface, the dialog
     * the tap came from. An auth entry replaces the first-level dialog through showAntiAuth, a
     * bubble entry goes to showBubble, and a DialogInfo becomes a tip dialog registered as second
     * level. A missing key or a value of another type does nothing and leaves the current dialog
     * open.
     */
    private void handlePopupAction(final Context context, final DialogInterface dialogInterface,
                                   final Map<String, Object> popupsData, String actionTag) {
        if (popupsData.containsKey(actionTag)) {
            Object data = popupsData.get(actionTag);
            if (data instanceof AntiAuthDialogEntity) {
                AntiAuthDialogEntity authInfo = (AntiAuthDialogEntity) data;
                showAntiAuth(authInfo, popupsData);
                dialogInterface.dismiss();
            } else if (data instanceof BubbleEntity) {
                BubbleEntity bubble = (BubbleEntity) data;
                showBubble(bubble);
                dialogInterface.dismiss();
            } else if (data instanceof DialogInfo) {
                final DialogInfo popup = (DialogInfo) data;
                // Tip buttons 0 and 1 are read by index and handled like the auth buttons, so
                // NEW_POPUPS can chain from tip to tip through the same popupsData.
                Dialog dialog = new AntiTipDialog(context, popup, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popup.getButtons()[0].getAction() == AntiAction.NEW_POPUPS) {
                            handlePopupAction(context, dialog, popupsData, popup.getButtons()[0].getTarget());
                        } else {
                            handleAction(popup.getButtons()[0], dialog);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (popup.getButtons()[1].getAction() == AntiAction.NEW_POPUPS) {
                            handlePopupAction(context, dialog, popupsData, popup.getButtons()[1].getTarget());
                        } else {
                            handleAction(popup.getButtons()[1], dialog);
                        }
                    }
                });
                dialog.show();
                SdkCore.getInstance().getAntiController().putDialog("second_level_dialog", dialog);
                dialogInterface.dismiss();
            }
        }
    }

    /**
     * Shows a bubble window, replacing any earlier one. A duration of -1 means no countdown;
     * otherwise a one-second timer rewrites the subtitle with %d replaced by the seconds left and
     * closes the bubble when it ends. Tapping the text closes the bubble and stops the timer;
     * tapping the content opens the bubble's link.
     */
    @Override
    public void showBubble(final BubbleEntity bubble) {
        AntiLog.log("showBubbleInUI->%s", bubble);
        final Activity activity = SdkCore.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            AntiLog.log("activity is null or isFinishing");
            return;
        }
        if (bubbleView != null) {
            bubbleView.dismiss();
        }
        View view = LayoutInflater.from(activity).inflate(
                ResourceUtils.getLayout("m4399_ope_banner_remain_time"), null);

        final long remainTimeSec = bubble.getDuration();
        final String timeTextFormat = bubble.getSubtitle();
        final TextView remainText =
                (TextView) view.findViewById(ResourceUtils.getId("m4399_ope_id_banner_action_negative"));
        if (bubbleTimer != null) bubbleTimer.cancel();
        // Example: a duration of 10 starts a 10000 ms timer with 1000 ms ticks; remainSeconds
        // starts at 10 and is decremented before rendering, so the first tick shows 9.
        if (remainTimeSec != -1) {
            remainSeconds = remainTimeSec;

            bubbleTimer = new CountDownTimer(remainTimeSec * 1000, 1 * 1000) {

                @Override
                public void onFinish() {
                    if (bubbleView != null) {
                        bubbleView.dismiss();
                    }
                    bubbleTimer.cancel();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // With an empty subtitle the text is never updated and remainSeconds does not
                    // change.
                    if (!TextUtils.isEmpty(timeTextFormat)) {
                        remainSeconds--;
                        remainText.setText(Html.fromHtml(timeTextFormat
                                .replace("%d", remainSeconds + "")));
                    }
                }
            };
            bubbleTimer.start();
        }
        remainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bubbleView != null) {
                    bubbleView.dismiss();
                }
                if (bubbleTimer != null) {
                    bubbleTimer.cancel();
                }
            }
        });
        bubbleView = new BubbleWindow().setContent(view, bubble, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRouter(activity, bubble.getLink());
            }
        }).show();
    }

    /**
     * Closes only what this presenter holds, the first-level dialog and the bubble, and does
     * nothing when the current activity is not alive; second-level dialogs and the bubble timer
     * are left as they are.
     */
    @Override
    public void dismissAll() {
        if (ActivityUtils.isAlive(SdkCore.getInstance().getActivity())) {
            if (firstDialog != null) firstDialog.dismiss();
            if (bubbleView != null) bubbleView.dismiss();
        }
    }

    /**
     * Computes touchRadius on first use, 100dp in pixels (300 px at density 3), then closes the
     * current first-level dialog if it is showing.
     */
    private void dismissCurrent(Activity activity) {
        if (touchRadius <= 0) {
            touchRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    100, activity.getResources().getDisplayMetrics());
        }
        if (firstDialog != null && firstDialog.isShowing()) {
            firstDialog.dismiss();
        }
    }

    /**
     * EXIT_GAME logs out, releases the listener and closes the dialog; IMPROVE_INFO opens
     * real-name auth and leaves the dialog open; SWITCH_ACCOUNT releases the listener at once
     * while the dialog closes only after a successful switch; CLOSE_POPUP stops the heartbeat and
     * closes the dialog. NEW_POPUPS and other actions do nothing here; the auth and tip dialogs
     * route NEW_POPUPS to handlePopupAction first, the time-limit dialog does not.
     */
    private void handleAction(AntiButton button, DialogInterface dialogInterface) {
        AntiAction action = button.getAction();
        switch (action) {
            case EXIT_GAME:
                OperateCenter.getInstance().logout();
                listener.release();
                dialogInterface.dismiss();
                break;
            case IMPROVE_INFO:
                showNameAuth();
                break;
            case SWITCH_ACCOUNT:
                switchAccount(dialogInterface);
                listener.release();
                break;
            case CLOSE_POPUP:
                listener.stopHeartbeat();
                dialogInterface.dismiss();
                break;
            case NEW_POPUPS: // 弹窗跳转
            default:
                break;
        }
    }

    /**
     * On success the dialog is closed, the anti controller is told the account changed and the
     * global init listener, if set, is notified with false. On failure the user is cleared, the
     * account-center state records the failed switch and the dialog stays open.
     */
    private void switchAccount(final DialogInterface dialog) {
        OperateCenter.getInstance().switchAccount(SdkCore.getInstance().getActivity(), new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean success, int resultCode, User result) {
                if (success) {
                    dialog.dismiss();
                    OperateCenter.OnInitGloabListener initGloabListener = OperateCenter.getInstance()
                            .getOnInitGloabListener();
                    SdkCore.getInstance().getAntiController().onAccountSwitched();

                    if (initGloabListener != null) {
                        initGloabListener.onSwitchUserAccountFinished(false, result);
                    }
                } else {
                    SdkCore.getInstance().getUser().clear();
                    AccountCenterState.setSwitchFailed(true);
                }
            }
        });
    }

    /**
     * If the router action cannot be handled on the device or the link's post id is 0, the URL
     * opens in a web dialog; otherwise a router intent opens the post directly. A null or
     * finishing activity, or a null link, only logs a warning.
     */
    private void openRouter(Activity activity, LinkInfo entity) {
        if (activity == null || activity.isFinishing()) {
            Logger.warn("WARNING:  error for activity is null");
            return;
        }
        if (entity == null) {
            Logger.warn("WARNING:  error for entity is null");
        } else if (!AccountCenterUtils.canHandleIntent("com.m4399.gamecenter.action.ROUTER")
                || entity.getPostId() == 0) {
            new WapDialog(activity, entity.getUrl()).show();
        } else {
            Intent i = buildRouterIntent(entity);
            // NEW_TASK lets a non-task context start it, and CLEAR_TOP brings an existing target
            // activity forward instead of stacking a copy.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    }

    /**
     * Carries the route name, the post and forum ids and a source tag for the receiving app.
     */
    private Intent buildRouterIntent(LinkInfo entity) {
        Intent i = new Intent("com.m4399.gamecenter.action.ROUTER");
        i.putExtra("routerUrl", "gamehub/post_detail");
        i.putExtra("intent.extra.gamehub.post.id", entity.getPostId());
        i.putExtra("intent.extra.gamehub.forums.id", entity.getForumId());
        i.putExtra("intent.extra.gamehub.forum.from", "extra_main_anti");

        return i;
    }

    /**
     * Forwards a dialog touch to the floating ball when the raw screen point lies in a box
     * reaching touchRadius/3 left and up of the ball's position and touchRadius right and down.
     * With touchRadius 300 and the ball at (200, 400), x from 101 to 499 and y from 301 to 699 are
     * forwarded.
     */
    private AntiTouchListener touchListener = new AntiTouchListener() {
        @Override
        public void onTouch(MotionEvent event) {
            BallController controller = SdkCore.getInstance().getBallController();
            if (controller == null) return;
            AssistPosition position = controller.getPosition();
            if (position == null) return;

            int touchX = (int) event.getRawX();
            int touchY = (int) event.getRawY();
            int assistX = position.getX();
            int assistY = position.getY();
            // 触摸点落在悬浮球附近时交给悬浮球处理
            if (touchX > (assistX - touchRadius / 3) && touchX < (assistX + touchRadius)
                    && touchY > (assistY - touchRadius / 3) && touchY < (assistY + touchRadius)) {
                controller.handleTouch();
            }
        }
    };
}
