package com.quatatec.enter.http.threadpoll;

/**
 * Listener interface for notifications from TaskThread.
 */
public interface INotificationListener {

    /** Called when a TaskThread has finished its work. */
    void onFinishTask(TaskThread taskThread, int taskState);

}
