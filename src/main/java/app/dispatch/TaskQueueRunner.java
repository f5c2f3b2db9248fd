/*
 * A job queue that is also a Runnable. With no executor it drains itself, running each job through
 * Dispatcher.runJob until poll returns null; with an executor it passes itself and the
 * dispatcher's parent to Dispatcher.access$6800.
 */
package app.dispatch;

import java.util.ArrayDeque;

final class TaskQueueRunner extends ArrayDeque<Job<?>> implements Runnable {
    final Dispatcher dispatcher;

    TaskQueueRunner(Dispatcher dispatcher) {
        // Initial capacity hint of 2; the deque grows as more jobs are added.
        super(2);
        this.dispatcher = dispatcher;
    }

    @Override
    public void run() {
        Job<?> job;
        // Without an executor the queued jobs run inline; otherwise the queue is handed off.
        if(this.dispatcher.executor == null) {
            while(true) {
                job = this.poll();
                if(job == null) {
                    break;
                }

                Dispatcher.runJob(this.dispatcher, job);
            }

            return;
        }

        Dispatcher.access$6800(this.dispatcher.parent(), this);
    }
}
