package com.quatatec.enter.http.threadpoll;

/**
 * Listener for callbacks from the thread pool.
 *
 */
public interface IWaitingTaskListener {

    /**
     * Called when a waiting task is started.
     *
     * @param taskThread the thread representing the task
     */
    void onWaitingTaskStartedByThreadPool(TaskThread taskThread);

}
