/*
 * Runs queued Runnable tasks on a background thread named "TaskQueue", starting a TaskQueueWorker
 * only when none is running. The working flag is read and written only under the queue's own
 * monitor, by add and finishWorker. A worker must call finishWorker when it stops, so that tasks
 * added meanwhile get a new worker.
 */
package cn.m4399.operate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 后台任务队列：add 排入任务，没有工作线程时启动一个 TaskQueueWorker 依次执行。 */
final class TaskQueue {
    final List<Runnable> tasks = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * Guarded by this queue's monitor; true from start until finishWorker clears it.
     */
    private boolean working;

    synchronized void add(Runnable task) {
        tasks.add(task);
        // A second add while a worker runs only queues the task, so at most one worker is started
        // per idle period.
        if (!working) {
            start();
        }
    }

    private void start() {
        working = true;
        new Thread(new TaskQueueWorker(this), "TaskQueue").start();
    }

    /**
     * Locks the same monitor as add, so an add racing the worker's exit either sees working true
     * or is picked up by the restart below.
     */
    static void finishWorker(TaskQueue queue) {
        synchronized (queue) {
            queue.working = false;
            if (!queue.tasks.isEmpty()) {
                queue.start();
            }
        }
    }
}
