/*
 * Captures an owner, a target controller and a request. When run, it checks the owner's context
 * settings: if they are disabled it passes the target and request to Controller.access$6600,
 * otherwise to Controller.access$7300.
 */
package app.task;

import app.core.exec.support.BaseRunnable;

class OwnerConditionalTask extends BaseRunnable
{
    final Controller owner;
    final Controller target;
    final Request request;

    OwnerConditionalTask(Controller owner, Controller target, Request request) {
        super();
        this.owner = owner;
        this.target = target;
        this.request = request;
    }

    @Override
    public void run() {
        if(!this.owner.getContext().getSettings().isEnabled()) {
            Controller.access$6600(this.target, this.request);
        }
        else {
            Controller.access$7300(this.target, this.request);
        }
    }
}
