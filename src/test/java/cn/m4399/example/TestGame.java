package cn.m4399.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' game: inits the SDK from the given activity and waits for onInitFinished; finds what it started or shows. */
public final class TestGame {

    public static void init(Activity game) throws Exception {
        final boolean[] done = {false};
        OperateCenter.getInstance().init(game, new OperateCenter.OnInitGloabListener() {
            public void onInitFinished(boolean isLogin, User user) {
                done[0] = true;
            }

            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
            }

            public void onUserAccountLogout(boolean isExit) {
            }
        });
        assertTrue("onInitFinished", Host.idleUntil(() -> done[0], 20000));
    }

    /** The next page of the given type that the given activity started, waiting up to the given time; null if none. */
    public static Intent started(Activity from, Class<?> type, long millis) throws Exception {
        final Intent[] found = {null};
        Host.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** The newest showing dialog of the type, or null. */
    public static <T extends Dialog> T shown(Class<T> type) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) return type.cast(dialogs.get(i));
        }
        return null;
    }

    private TestGame() {
    }
}
