package cn.m4399.example;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;

import static org.junit.Assert.assertTrue;

/** The tests' game: inits the SDK from the given activity and waits for onInitFinished. */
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

    private TestGame() {
    }
}
