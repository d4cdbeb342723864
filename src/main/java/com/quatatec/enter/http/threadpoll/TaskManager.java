/*
 * Single shared pool of worker TaskThreads. obtainThread hands a task to an idle, waiting thread
 * or starts a new daemon one, and records it under a name for findThread. A thread reports back
 * through onFinishTask: state 10 clears its task and parks it for reuse, while any other state
 * drops it from the pool. Every method locks the manager, so handing out and parking threads never
 * interleave.
 */
package com.quatatec.enter.http.threadpoll;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps the TaskThreads of all pools: a finished thread waits idle until the next task reuses it.
 */
public class TaskManager implements INotificationListener {
    private static final TaskManager instance = new TaskManager();

    private final Map<String, TaskThread> runningThreads = new HashMap<>();
    private final LinkedList<TaskThread> idleThreads = new LinkedList<>();

    public static TaskManager getInstance() {
        return instance;
    }

    /**
     * Runs the task under the given name on an idle thread, or on a new one.
     */
    public synchronized TaskThread obtainThread(String name, ITaskRunnable task, IWaitingTaskListener listener, Object... params) {
        TaskThread thread = null;
        // The loop stops at the first idle thread found waiting; idle threads not yet at status 0
        // are skipped and stay listed.
        for (Iterator<TaskThread> it = idleThreads.iterator(); it.hasNext() && thread == null; ) {
            TaskThread idle = it.next();
            synchronized (idle) {
                // status 0 is set under this lock just before wait(), so the thread is waiting
                if (idle.getStatus() == 0) {
                    it.remove();
                    thread = idle;
                    thread.execute(task, params);
                }
            }
        }
        if (thread == null) {
            thread = new TaskThread(this);
            // Daemon, so a worker never keeps the process alive on its own.
            thread.setDaemon(true);
            thread.execute(task, params);
            thread.start();
        }
        // the thread reports pause, continue and stop under its name
        thread.setName(name);
        // A name already in use is remapped to this thread; the earlier thread keeps running but
        // can no longer be found by name.
        runningThreads.put(name, thread);
        return thread;
    }

    public synchronized TaskThread findThread(String name) {
        return runningThreads.get(name);
    }

    public synchronized void remove(String name) {
        runningThreads.remove(name);
    }

    @Override
    public synchronized void onFinishTask(TaskThread taskThread, int taskState) {
        // Removes the entry mapped to this thread, whatever name it ran under.
        runningThreads.values().remove(taskThread);
        if (taskState == 10) {
            // a task left in place would run again
            taskThread.execute(null);
            idleThreads.add(taskThread);
        } else {
            idleThreads.remove(taskThread);
        }
    }
}
