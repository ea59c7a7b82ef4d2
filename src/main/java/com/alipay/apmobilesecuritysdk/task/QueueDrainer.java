/*
 * Drains a TaskQueue on the calling thread at default priority, removing each task from the front
 * before running it and skipping null entries.
 */
package com.alipay.apmobilesecuritysdk.task;

import android.os.Process;

final class QueueDrainer implements Runnable {

    final TaskQueue queue;

    QueueDrainer(TaskQueue queue){
        this.queue = queue;
    }

    @Override
    public final void run() {
        try {
            int now = Process.THREAD_PRIORITY_DEFAULT;
            Process.setThreadPriority(now);
            while (!queue.tasks.isEmpty()) {
                Runnable task = (Runnable)queue.tasks.get(0);
                queue.tasks.remove(0);

                if (task != null) {
                    task.run();
                }
            }
        }
        catch (Exception e) {

        }
        finally {

            // Runs even when a task throws; an Exception ends the loop silently and leaves later
            // tasks queued.
            TaskQueue.drainFinished(queue);
        }
    }
}
