package com.quatatec.enter.http.threadpoll;

/**
 * Interface for a "task" that should be performed in a background
 * thread.  
 */
public interface ITaskRunnable {

    /** Called to initiate the task. */
    Object onStart(Object... params);

    /**
     * Called if the task is currently in progress and is cancelled/stopped.
     */
    void onStop(String taskName);

    /**
     * Called if the task is currently in progress and is paused.
     */
    void onPause(String taskName);

    /**
     * Called if the task is currently in progress and is continued from
     * a previously paused state.
     */
    void onContinue(String taskName);

    /**
     * Called when onStart() has completed, with its result.
     */
    void onComplete(Object result, TaskThread taskThread);

}
