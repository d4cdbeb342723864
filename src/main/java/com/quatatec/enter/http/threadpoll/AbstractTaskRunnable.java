package com.quatatec.enter.http.threadpoll;

/**
 * Implementation of ITaskRunnable interface provided with empty methods
 * so that subclasses need not bother implementing methods if they are
 * not needed.
 */
public abstract class AbstractTaskRunnable implements ITaskRunnable {

    /** Default implementation does nothing. */
    @Override
    public void onStop(String taskName) {}

    /** Default implementation does nothing. */
    @Override
    public void onPause(String taskName) {}

    /** Default implementation does nothing. */
    @Override
    public void onContinue(String taskName) {}

    /** Default implementation does nothing. */
    @Override
    public void onComplete(Object result, TaskThread taskThread) {}

    /** No default implementation.  This must always be implemented. */
    @Override
    public abstract Object onStart(Object... params);

}
