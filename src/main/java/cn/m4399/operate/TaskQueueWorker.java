/*
 * Runnable that drains a TaskQueue's task list front to back, running each non-null task on this
 * thread at default priority. An exception from any task ends the drain, and finishWorker is
 * called on every exit.
 */
package cn.m4399.operate;

import android.os.Process;

/**
 * 后台任务队列处理线程。
 */
final class TaskQueueWorker implements Runnable {
    final TaskQueue queue;

    TaskQueueWorker(TaskQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
            // Emptiness is checked on every pass, so tasks added while earlier ones run are also
            // run.
            while (!(queue.tasks.isEmpty())) {
                Runnable runnable = queue.tasks.get(0);
                queue.tasks.remove(0);

                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            TaskQueue.finishWorker(queue);
        }
    }
}
