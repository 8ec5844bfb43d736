package cn.m4399.example;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the example game under Robolectric (the host), against the stand-in server, making
 * the calls given in -Dsteps (space separated, e.g. "init login getCurrentAccount"), each followed by
 * a few seconds of the main looper so that its callbacks arrive; then prints the requests the
 * stand-in received. Run with: mvn test -Dtest=ExampleRun -Dsteps="init login"
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        StubServerProcess.start();
        ActivityController<ExampleGame> controller = Robolectric.buildActivity(ExampleGame.class).setup();
        ExampleGame game = controller.get();
        long wait = Long.getLong("step.millis", 4000);
        for (String step : System.getProperty("steps", "init").trim().split("\\s+")) {
            System.out.println("[example] >>> " + step);
            game.run(step);
            Host.idleFor(wait);
            Intent started;
            while ((started = Shadows.shadowOf(game).getNextStartedActivity()) != null) {
                ExampleGame.print("started", started.getComponent() != null ? started.getComponent().getClassName() : started.toString());
            }
        }
        System.out.println("[example] requests the stand-in server received:");
        System.out.print(StubServerProcess.requests());
    }
}
