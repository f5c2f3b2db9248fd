/*
 * Captures an owner, a target controller and a request, and when run always passes the target and
 * request to Controller.access$6600, without checking any settings.
 */
package app.task;

import app.core.exec.support.BaseRunnable;

class OwnerNotifyTask extends BaseRunnable
{
    final Controller owner;
    final Controller target;
    final Request request;

    OwnerNotifyTask(Controller owner, Controller target, Request request) {
        super();
        this.owner = owner;
        this.target = target;
        this.request = request;
    }

    @Override
    public void run() {
        Controller.access$6600(this.target, this.request);
    }
}
