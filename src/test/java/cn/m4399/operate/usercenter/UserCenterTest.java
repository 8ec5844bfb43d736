package cn.m4399.operate.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import cn.m4399.example.Host;
import cn.m4399.example.StubServerProcess;
import cn.m4399.example.WebLogin;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.ResourceUtils;
import cn.m4399.operate.User;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private final OperateCenter center = OperateCenter.getInstance();
    private final List<User> switched = new ArrayList<>();
    private Activity game;

    @Before
    public void setUp() throws Exception {
        StubServerProcess.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey("40027").build());
        final boolean[] inited = {false};
        center.init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onInitFinished(boolean isLogin, User user) {
                inited[0] = true;
            }

            @Override
            public void onSwitchUserAccountFinished(boolean fromUserCenter, User user) {
                switched.add(user);
            }

            @Override
            public void onUserAccountLogout(boolean isExit) {
            }
        });
        assertTrue(Host.idleUntil(() -> inited[0], 20000));
        center.login(game, (ok, code, user) -> { });
        WebLogin.play(started(game, LoginActivity.class), "player", "123456");
        assertTrue(center.isLogin());
    }

    static Intent started(Activity from, Class<?> type) throws Exception {
        final Intent[] found = {null};
        Host.idleUntil(() -> {
            for (Intent i; found[0] == null && (i = Shadows.shadowOf(from).getNextStartedActivity()) != null; ) {
                if (type == null || i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    static <T extends View> T view(Activity activity, String id) {
        return (T) activity.findViewById(ResourceUtils.getId(id));
    }

    private UserCenterActivity openHome() throws Exception {
        UserCenterActivity home = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> view(home, "index_gv") != null
                && ((GridView) view(home, "index_gv")).getAdapter() != null, 10000));
        return home;
    }

    @Test
    public void homeShowsTheSignedInUsersPage() throws Exception {
        UserCenterActivity home = openHome();
        assertEquals("玩家一号，玩过这个游戏的人也在玩", ((TextView) view(home, "index_recommend_reason_tv")).getText().toString());
        assertEquals("player", ((TextView) view(home, "index_user_name")).getText().toString());
        assertEquals(5, ((GridView) view(home, "index_gv")).getAdapter().getCount());
        assertEquals(2, ((GridView) view(home, "index_video_gv")).getAdapter().getCount());
        assertEquals(View.VISIBLE, view(home, "index_game_re").getVisibility());
        assertTrue(Host.idleUntil(() -> view(home, "index_msg_dot").getVisibility() == View.VISIBLE, 5000));
    }
}
