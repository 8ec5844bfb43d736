/*
 * Sends anti-addiction heartbeats and turns each response into UI and timing calls on an
 * AntiListener. sendHeartbeat posts the token, uid and played duration; the sender reports back
 * through onData or onError. onData keeps the session token, adopts a new interval, merges locally
 * stored dirty time and decides whether a dialog, auth popup or bubble appears now or waits for
 * flushPending after a dialog closes. The flags carry that decision across responses; resetFlags
 * clears them, and resetAll also drops the token and uid.
 */
package cn.m4399.operate.control.anti;

import android.text.TextUtils;

import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.GameInfo;
import cn.m4399.operate.AntiEntity;
import cn.m4399.operate.SdkCore;
import cn.m4399.operate.control.initilize.AnnouncementController;

import org.json.JSONObject;

/**
 * 心跳控制器
 */
public class HeartbeatController implements HeartbeatSender.HeartbeatCallback {

    private final AntiListener callback;
    private final HeartbeatSender requestSender = new HeartbeatSender();
    private final HeartbeatSender.HeartbeatRequest requestBuilder;

    /**
     * Default 300, replaced by any positive interval in a response.
     */
    int interval = 300;
    /**
     * Empty until the server issues one; cleared on a uid change or a TOKEN_ERR so the next
     * request goes without it.
     */
    private String token = "";
    /**
     * -1 until refreshUid reads a non-empty user id.
     */
    private long uid = -1;
    // 为 true 时忽略下一次心跳响应
    private boolean skipNextResponse = false;
    private boolean countdownStarted;
    /**
     * Set when follow-up work (resetting play time, showing a held bubble) must wait for
     * flushPending.
     */
    private boolean pending;
    private BubbleEntity pendingBubble;
    /**
     * True while a dialog or auth popup from a response is open; it suppresses the announcement
     * check at the end of onData.
     */
    boolean isDialogShowing;

    HeartbeatController(AntiListener callBack) {
        callback = callBack;
        requestBuilder = new HeartbeatSender.HeartbeatRequest()
                .setUrl("https://apps.vendor.example/online/heartbeat")
                .addLongParam("ptid", 2)
                .setCallback(this);
    }

    /**
     * When the current uid differs from the last one stored, shows the announcement and stores the
     * new uid, so it appears once per user change.
     */
    private void syncUid() {
        if (!SdkCore.getInstance().getUser().getUid().equals(SdkCore.getInstance().getString("last_heartbeat_uid", ""))) {
            AnnouncementController.getInstance().showAnnouncement();
            SdkCore.getInstance().putString("last_heartbeat_uid", SdkCore.getInstance().getUser().getUid());
        }
    }

    /**
     * Returns without sending when the SDK, game info or game id is missing; a non-numeric game id
     * makes parseInt throw. The same builder receives the parameters again on each call.
     */
    void sendHeartbeat(int duration) {
        SdkCore sdk = SdkCore.getInstance();
        if (sdk == null) return;
        GameInfo gameInfo = sdk.getGameInfo();
        if (gameInfo == null) return;

        String gameId = gameInfo.getGameId();
        if (gameId == null) return;
        int gid = Integer.parseInt(gameId);

        requestBuilder.addStringParam("token", token)
                .addLongParam("gid", gid)
                .addLongParam("uid", uid)
                .addLongParam("duration", duration)
                .addLongParam("version", 2)
                .addStringParam("sdk_version", sdk.getSdkVersion())
                .addLongParam("rich_text_tip", 1);

        AntiLog.log("request params token=%s,gid=%s,uid=%s,duration=%s",
                token, gid, uid, duration);
        requestSender.send(requestBuilder);
    }

    /**
     * Keeps token and uid, so the next heartbeat continues the same server session.
     */
    void resetFlags() {
        skipNextResponse = false;
        countdownStarted = false;
        pending = false;
        isDialogShowing = false;
        pendingBubble = null;
    }

    /**
     * Until refreshUid runs again, heartbeats carry uid -1 and no token.
     */
    void resetAll() {
        token = "";
        uid = -1;
        skipNextResponse = false;
        countdownStarted = false;
        pending = false;
        isDialogShowing = false;
        pendingBubble = null;
    }

    String getUidString() {
        return String.valueOf(uid);
    }

    /**
     * An empty user id leaves everything unchanged. Example: with uid -1 and user id 12345, uid
     * becomes 12345, the token is cleared and true is returned; a second call returns false.
     */
    boolean refreshUid() {
        boolean uidChanged = false;
        String newUid = SdkCore.getInstance().getUser().getUid();
        AntiLog.log("olduid=%s,newUID=%s", uid, newUid);
        if (!TextUtils.isEmpty(newUid)) {
            long parseUID = Long.parseLong(newUid);
            if (uid != parseUID) {
                uid = parseUID;
                token = "";
                uidChanged = true;
            }
        }
        return uidChanged;
    }

    void setCountdownStarted(boolean start) {
        countdownStarted = start;
    }

    /**
     * Called once a response's dialog is dealt with: runs the announcement check and, if work was
     * held, resets play time and shows the held bubble.
     */
    void flushPending() {
        isDialogShowing = false;
        syncUid();
        if (pending) {
            pending = false;
            callback.resetTime();
            if (pendingBubble != null) {
                callback.onBubbleShow(pendingBubble);
            }
            pendingBubble = null;
        }
    }

    @Override
    public void onData(AntiCode code, JSONObject resp) {
        // A disabled module releases the listener and ends processing here.
        if (code == AntiCode.ANTI_DISABLE) {
            callback.release();
            syncUid();
            return;
        }
        // Errors go through onError, so a TOKEN_ERR also drops the token.
        if (code == AntiCode.ARG_ERR || code == AntiCode.TOKEN_ERR || code == AntiCode.SERVER_ERR) {
            onError(code, "");
            syncUid();
            return;
        }

        // Consumes exactly one response after dirty time was merged.
        if (skipNextResponse) {
            skipNextResponse = false;
            return;
        }

        AntiEntity data = new AntiEntity();
        data.parseJson(resp);
        AntiLog.log("code=%s,%s", code, data);

        // 防沉迷倒计时中
        if (countdownStarted) {
            if (code == AntiCode.ANTI_NOGAME && data.getDialog() != null && data.getDialog().isForced()) {
                callback.onDialogShow(data.getDialog());
                callback.release();
                pending = true;
                isDialogShowing = true;
            } else if (code == AntiCode.ANTI_NOGAME && data.getAntiAuthDialog() != null) {
                callback.onPopupShow(data.getAntiAuthDialog(), data.getOtherPopups());
                callback.release();
                pending = true;
                isDialogShowing = true;
            }
            return;
        }

        if (data.getInterval() > 0) {
            if (data.getInterval() != interval) {
                AntiLog.log("interval update =%s", interval);
                interval = data.getInterval();
            }
        }
        if (code == AntiCode.ANTI_CD_TOAST) {
            handleResult(data);
        } else if (code == AntiCode.ANTI_CD10 && !countdownStarted) {// 启动防沉迷倒计时
            AntiLog.log("start countdown1");
            if (data.getFinalDialog() != null && data.getCountDown() != null) {
                AntiLog.log("start countdown2");
                callback.startCountDown(data.getFinalDialog(), data.getCountDown(), data.getTimeRemaining());
                setCountdownStarted(true);
            }
            handleResult(data);
        } else if (code == AntiCode.ANTI_NOGAME) {
            handleResult(data);
            callback.stopWatch();
        }

        if (!TextUtils.isEmpty(data.getToken())) {
            // Dirty time is stored under the uid string and merged only when a session's first
            // token arrives.
            int dirtyCount = AntiPreferences.getCount(getUidString());
            if (TextUtils.isEmpty(token) && dirtyCount > 0) {
                // 首次返回token时，之前有未同步心跳则加上之前脏数据
                token = data.getToken();
                skipNextResponse = true;
                callback.addDirtyTime(dirtyCount);
            } else {
                token = data.getToken();
            }
        }
        // Runs after every response handled outside the countdown, so stored dirty time is
        // discarded whether or not it was merged.
        AntiPreferences.setCount(getUidString(), 0);

        if (!isDialogShowing && !SdkCore.getInstance().getUser().getUid().equals(SdkCore.getInstance().getString("last_heartbeat_uid", ""))) {
            AnnouncementController.getInstance().showAnnouncement();
            SdkCore.getInstance().putString("last_heartbeat_uid", SdkCore.getInstance().getUser().getUid());
        }
    }

    /**
     * Shows everything at once unless a dialog or auth popup arrives together with a bubble while
     * the token is still empty. Then only the dialog is shown, the plain dialog taking precedence
     * over the auth popup, and the bubble waits in pendingBubble for flushPending. In the
     * immediate case a dialog and an auth popup are both shown if both arrive.
     */
    private void handleResult(AntiEntity data) {
        if (data.getDialog() == null && data.getAntiAuthDialog() == null || data.getBubble() == null || !token.isEmpty()) {
            if (data.getDialog() != null) {
                isDialogShowing = true;
                callback.onDialogShow(data.getDialog());
            }
            if (data.getAntiAuthDialog() != null) {
                isDialogShowing = true;
                callback.onPopupShow(data.getAntiAuthDialog(), data.getOtherPopups());
            }
            if (data.getBubble() != null) {
                callback.onBubbleShow(data.getBubble());
            }
        } else {
            pending = true;
            isDialogShowing = true;
            // 浮窗延后到弹窗处理完成后再显示
            pendingBubble = data.getBubble();
            if (data.getDialog() != null) {
                callback.onDialogShow(data.getDialog());
            } else {
                callback.onPopupShow(data.getAntiAuthDialog(), data.getOtherPopups());
            }
        }
    }

    @Override
    public void onError(AntiCode code, String msg) {
        // Any error cancels a pending skip, so the next response is not dropped.
        skipNextResponse = false;
        if (code == AntiCode.TOKEN_ERR) {
            token = "";
        }
    }
}
