/*
 * Runs tasks on the main thread through one Handler, once via execute or repeatedly via schedule.
 * schedule wraps the task in a self-reposting loop stored under the original task, so cancel can
 * find it; reset drops every pending post and forgets all loops.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 在主线程上执行任务：立即执行，或每隔一段时间重复执行直到取消
 */
public class Scheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<Runnable, Runnable> repeating = new HashMap<>();

    public void execute(Runnable task) {
        // Already on the main thread the task runs synchronously, before execute returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public void schedule(final Runnable task, final long periodMillis) {
        cancel(task);
        Runnable loop = new Runnable() {
            @Override
            public void run() {
                // Posting the next run before calling task keeps the period measured from each
                // run's start, and cancel(task) called inside task still removes that fresh post.
                handler.postDelayed(this, periodMillis);
                task.run();
            }
        };
        repeating.put(task, loop);
        handler.postDelayed(loop, periodMillis);
    }

    public void cancel(Runnable task) {
        Runnable loop = repeating.remove(task);
        if (loop != null) {
            handler.removeCallbacks(loop);
        }
        handler.removeCallbacks(task);
    }

    public void reset() {
        handler.removeCallbacksAndMessages(null);
        repeating.clear();
    }
}
