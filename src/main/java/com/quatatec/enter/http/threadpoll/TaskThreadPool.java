package com.quatatec.enter.http.threadpoll;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class represents a thread pool for spawning and managing multiple
 * threads to perform operations asynchronously (on separate threads
 * than the UI thread).
 */
public abstract class TaskThreadPool implements IWaitingTaskListener {

    /** Constant indicating a task should be executed. */
    private final int msgExecute = 1;

    /** Constant indicating the task has been completed. */
    private final int msgComplete = 2;

    /** Lock for the queue of pending tasks. */
    private String waitingKey = "";

    /** Lock for the list of posted waiting tasks. */
    private String postKey = "";

    /** Lock for the list of running tasks. */
    private String runningKey = "";

    /** The handler that dispatches execute and completion messages. */
    private Handler handler;

    /** The list of currently running tasks. */
    private ConcurrentLinkedQueue<TaskThread> runningTasks;

    /** Tasks queued because the pool was full. */
    private LinkedList<PoolTaskRunnable> pendingTasks;

    /** The posted tasks waiting to run. */
    private ConcurrentLinkedQueue<WaitingTask> waitingTasks;

    /** The maximum number of tasks that can run concurrently. */
    private int maxConcurrent;

    /** Whether tasks that are rejected because the pool is full should be queued. */
    private boolean queueEnabled = true;

    /** Constructor. Sets the maximum number of concurrent tasks to Integer.MAX_VALUE */
    public TaskThreadPool() {
        // With Integer.MAX_VALUE as the limit the size check in enqueueTaskInternal always passes,
        // so tasks are never queued.
        this(Integer.MAX_VALUE);
    }

    /**
     * Constructor.
     *
     * @param maxConcurrent the maximum number of concurrent tasks that will be allowed.
     */
    public TaskThreadPool(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
        // Concatenation at run time yields new String objects, so each pool gets its own lock
        // objects rather than shared interned literals. waitingKey guards pendingTasks and postKey
        // guards waitingTasks.
        this.waitingKey = String.valueOf(hashCode()) + "WAITING";
        this.postKey = String.valueOf(hashCode()) + "_POST";
        this.runningKey = String.valueOf(hashCode()) + "_RUNNING";
        // Handler() binds to the Looper of the constructing thread; onPostExecute, onTaskExecuted
        // and every posted WaitingTask run on that thread.
        this.handler = new TaskHandler();
        this.runningTasks = new ConcurrentLinkedQueue<TaskThread>();
        this.pendingTasks = new LinkedList<PoolTaskRunnable>();
        this.waitingTasks = new ConcurrentLinkedQueue<WaitingTask>();
    }

    /** Set the max tasks allowed to execute at once. */
    public synchronized void setMaxConcurrent(int maxConcurrent) {
        // Zero or negative values are ignored and the previous limit stays.
        if (maxConcurrent > 0) {
            this.maxConcurrent = maxConcurrent;
        }
    }

    /**
     * Enable or disable queueing (defaults to true).
     *
     * @param queueEnabled A boolean indicating whether tasks that cannot start because
     *                     the pool is full should be queued.
     */
    public void setEnableQueue(boolean queueEnabled) {
        this.queueEnabled = queueEnabled;
    }

    // --- Thread and queue handling methods --- //

    /** Checks if the given task is currently running or waiting to run.  */
    public synchronized boolean hasTask(String taskName) {
        // A name also counts as present if TaskManager still holds a thread for it.
        if (findRunningTask(taskName) != null
                || TaskManager.getInstance().findThread(taskName) != null) {
            return true;
        } else if (findWaitingTask(taskName) != null) {
            return true;
        } else if (hasPendingTask(taskName)) {
            return true;
        }
        return false;
    }

    /** Cancels the given task if it is running or waiting to run. */
    public synchronized boolean cancelTask(String taskName) {
        boolean ret = false;

        // A null or empty name cancels nothing and returns false.
        if (!TextUtils.isEmpty(taskName)) {
            ret = removeTask(taskName);
        }

        return ret;
    }

    /**
     * Sets the result of a current task.
     */
    public synchronized boolean setTaskResult(String taskName, Object result) {
        boolean set = false;

        TaskThread thread = findRunningTask(taskName);
        if (thread != null) {
            set = true;
            thread.setAttachment(result);
        }
        return set;
    }

    /**
     * Retrieves the result of a current task.
     */
    public synchronized Object getTaskResult(String taskName) {
        TaskThread thread = findRunningTask(taskName);
        if (thread != null) {
            return thread.getAttachment();
        }
        return null;
    }

    /** Cancels and removes the first waiting task and the first running task with the given name. */
    private boolean removeTask(String taskName) {
        // Only the first match in each list is affected; other tasks with the same name keep
        // running or waiting, and the pending queue is not touched.
        boolean removed = false;

        synchronized (waitingTasks) {
            for (WaitingTask wt : waitingTasks) {
                if (wt.tag.equals(taskName)) {
                    wt.cancel();
                    waitingTasks.remove(wt);
                    removed = true;
                    break;
                }
            }
        }

        synchronized (runningTasks) {
            for (TaskThread thread : runningTasks) {
                if (thread.getTaskName().equals(taskName)) {
                    thread.stopTask();
                    runningTasks.remove(thread);
                    removed = true;
                    break;
                }
            }
            return removed;
        }
    }

    /** Checks if a task with the given name is queued. */
    public boolean hasPendingTask(String taskName) {
        boolean pending = false;

        synchronized (waitingKey) {
            for (PoolTaskRunnable task : pendingTasks) {
                // A null name never matches, so the result is false.
                if (taskName != null) {
                    if (task.getTag() != null && task.getTag().equals(taskName)) {
                        pending = true;
                        break;
                    }
                }
            }
        }
        return pending;
    }

    // --- Task creation and submission methods --- //

    /**
     * Performs some operations on a background thread. If the number of running
     * threads is >= maxConcurrent, the task is queued when queueing is enabled.
     *
     * @param taskName The key to identify the task, or null for a generated one.
     * @param duplicates Whether or not to allow a task with this name to run
     *                   if a task with the same name is already running.
     * @param params   The parameters for the task
     * @return The internal name of the task
     */
    public String startTask(String taskName, boolean duplicates, Object... params) {
        // The returned name is the given or generated one, whether the task started, was queued,
        // was rejected or was dropped as a duplicate.
        return enqueueTaskInternal(taskName, duplicates, null, params);
    }

    /**
     * Starts a task under an auto-generated name, passing the given
     * parameters to doInBackground().
     */
    public String startUnnamedTask(Object... params) {
        // Duplicates are allowed, so the task starts even if another with the same name is
        // running.
        return startTask(null, true, params);
    }

    /**
     * Starts a task under the given name, allowing duplicates.
     */
    public String startNamedTask(String taskName, Object... params) {
        return startTask(taskName, true, params);
    }

    /**
     * Starts a task without parameters under an auto-generated name.
     */
    public String startDefaultTask() {
        return startTask(null, true);
    }

    /** Returns the first pending task that matches the given tag. */
    private PoolTaskRunnable findPendingTask(String taskName) {
        synchronized (waitingKey) {

            PoolTaskRunnable found = null;
            for (PoolTaskRunnable task : pendingTasks) {
                if (task.tag.equals(taskName)) {
                    found = task;
                    break;
                }
            }
            return found;
        }
    }

    /**
     * Starts a pending task that matches the given tag.
     *
     * @param name The name of the pending task.
     * @return Always false.
     */
    public synchronized boolean startPendingTask(String name) {
        synchronized (waitingKey) {
            PoolTaskRunnable task = findPendingTask(name);
            if (task != null) {
                pendingTasks.remove(task);

                // A plain task is re-submitted with its name and duplicate flag; one created by a
                // WaitingTask is re-posted with that task's delay instead.
                if (task.waitingTask == null) {
                    enqueueTaskInternal(task.tag, task.allowDuplicates, task.waitingTask, task.args);
                } else {
                    postWaitingTask(task.waitingTask);
                }
            }
            return false;
        }
    }

    /** Adds the given waiting task to the internal list. */
    private void addWaitingTask(WaitingTask waitingTask) {
        synchronized (postKey) {
            waitingTasks.add(waitingTask);
        }
    }

    /** Removes the given waiting task from the internal list. */
    private void removeWaitingTask(WaitingTask waitingTask) {
        synchronized (postKey) {
            // Also drops any run of this WaitingTask still queued on the handler, so a cancelled
            // task does not start later.
            handler.removeCallbacks(waitingTask);
            waitingTasks.remove(waitingTask);
        }
    }

    /**
     * Cancels all waiting tasks (does not cancel running tasks).
     */
    private void cancelWaitingTasks() {
        synchronized (postKey) {
            // cancel() removes from waitingTasks during this loop; the ConcurrentLinkedQueue
            // iterator tolerates that, and postKey is re-entered.
            for (WaitingTask wt : waitingTasks) {
                wt.cancel();
            }
        }
    }

    /** Returns the waiting task under the given tag. */
    private WaitingTask findWaitingTask(String tag) {
        synchronized (postKey) {
            for (WaitingTask wt : waitingTasks) {
                if (wt.tag.equals(tag)) {
                    return wt;
                }
            }
            return null;
        }
    }

    /**
     * Pauses all waiting tasks (but does not pause running tasks).
     */
    private void pauseWaitingTasks() {
        synchronized (postKey) {
            for (WaitingTask wt : waitingTasks) {
                wt.pause();
            }
        }
    }

    /**
     * Resumes all waiting tasks.
     */
    private void resumeWaitingTasks() {
        synchronized (postKey) {
            for (WaitingTask wt : waitingTasks) {
                wt.resume();
            }
        }
    }



    /** Runs a task after a specific delay. */
    public void postDelayedNamedTask(int delayMs, String name, Object... params) {
        // repeatCount stays 0, so the task runs once after delayMs and then leaves waitingTasks.
        // An empty name is replaced by the WaitingTask's hash code, as in postTask.
        WaitingTask waitingTask = new WaitingTask(name, params);
        if (TextUtils.isEmpty(name)) {
            waitingTask.setTag(String.valueOf(waitingTask.hashCode()));
        }
        waitingTask.setDelay(delayMs);
        handler.postDelayed(waitingTask, delayMs);
        addWaitingTask(waitingTask);
    }

    /** Runs a task after a specific delay. */
    public void postDelayedTask(int delayMs, Object... params) {
        postDelayedNamedTask(delayMs, null, params);
    }

    /** Runs a task after a specific delay. */
    public void postDelayed(int delayMs) {
        postDelayedNamedTask(delayMs, null);
    }

    /** Posts a task that will run as soon as possible. */
    public String postTask(int repeatCount, String name, Object... params) {
        // An empty name is replaced by the WaitingTask's hash code, and that name is returned.
        WaitingTask waitingTask = new WaitingTask(params);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(waitingTask.hashCode());
        }
        waitingTask.setTag(name);
        waitingTask.setRepeatCount(repeatCount);
        // The delay stays 0, so repeats are posted with no gap: repeatCount 3 runs three times, 0
        // or 1 runs once.
        handler.postDelayed(waitingTask, 0);
        addWaitingTask(waitingTask);
        return name;
    }

    /** Posts a task that will run as soon as possible. */
    public String postTaskUnnamed(int repeatCount, Object... params) {
        return postTask(repeatCount, null, params);
    }

    /** Posts a task that will run as soon as possible. */
    public String postTaskNoArgs(int repeatCount) {
        return postTask(repeatCount, null);
    }

    /** Runs a task that should be repeated a certain number of times. */
    public String startWaitingTask(int executeMs, int repeatCount, String name, Object... params) {
        WaitingTask waitingTask = new WaitingTask(params);

        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(waitingTask.hashCode());
        }
        waitingTask.setTag(name);
        // executeMs applies before the first run and again after each run completes; e.g. 1000
        // with repeatCount 3 starts about 1 s after the call and 1 s after each completion, three
        // runs in all.
        waitingTask.setDelay(executeMs);
        waitingTask.setRepeatCount(repeatCount);
        // Added before posting so it can be found, paused or cancelled before its first run.
        addWaitingTask(waitingTask);
        return postWaitingTask(waitingTask);
    }

    /** Runs a task that should be repeated a certain number of times. */
    public String startWaitingTaskUnnamed(int executeMs, int repeatCount, Object... params) {
        return startWaitingTask(executeMs, repeatCount, null, params);
    }

    /** Runs a task that should be repeated a certain number of times. */
    public String startWaitingTaskNoArgs(int executeMs, int repeatCount) {
        return startWaitingTask(executeMs, repeatCount, null);
    }

    /** Runs a named task that may or may not be repeated. */
    public String startNamedWaitingTask(String name, Object... params) {
        return startWaitingTask(0, 0, name, params);
    }

    /** Runs a default waiting task that will execute as soon as possible. */
    public String startWaitingTaskDefault() {
        return startWaitingTask(0, 0, null);
    }

    /**
     * Sends a message to the handler queue that calls onTaskExecuted()
     * with the given parameters.
     */
    public final void sendExecuteMessage(Object... params) {
        // Can be called from doInBackground to have onTaskExecuted run on the handler's thread
        // with these params.
        Message msg = handler.obtainMessage();
        msg.what = msgExecute;
        msg.obj = params;
        msg.sendToTarget();
    }

    // --- General/global actions that act on all tasks --- //

    /** Stops/cancels the given list of tasks. */
    public void cancelTasks(String... taskNames) {
        // Only running and waiting tasks are affected; entries in the pending queue stay and can
        // still start.
        synchronized (runningKey) {
            for (String taskName : taskNames) {
                TaskThread thread = findRunningTask(taskName);
                if (thread != null) {
                    thread.stopTask();
                }
                WaitingTask waitingTask = findWaitingTask(taskName);
                if (waitingTask != null) {
                    waitingTask.cancel();
                }
            }
        }
    }

    /** Stops (cancels all current tasks). */
    public void cancelAll() {
        // The pending queue is not cleared; clearQueue does that.
        synchronized (runningKey) {
            for (TaskThread thread : runningTasks) {
                thread.stopTask();
            }
        }
        cancelWaitingTasks();
    }

    /** Stops all running tasks, sets their enabled flag and cancels waiting tasks. */
    public void setAllEnabled(boolean enabled) {
        synchronized (runningKey) {
            for (TaskThread thread : runningTasks) {
                // The enabled flag only decides whether onPostExecute runs when this task's
                // completion message is handled.
                thread.stopTask();
                ITaskRunnable task = thread.getTask();
                if (task instanceof PoolTaskRunnable) {
                    ((PoolTaskRunnable) task).setEnabled(enabled);
                }
            }
        }
        cancelWaitingTasks();
    }

    /** Stops the given task, sets its enabled flag and cancels its waiting task. */
    public void setTaskEnabled(boolean enabled, String taskName) {
        synchronized (runningKey) {
            TaskThread target = findRunningTask(taskName);
            if (target != null) {
                target.stopTask();
                ITaskRunnable task = target.getTask();
                if (task instanceof PoolTaskRunnable) {
                    ((PoolTaskRunnable) task).setEnabled(enabled);
                }
            }
        }

        WaitingTask waitingTask = findWaitingTask(taskName);
        if (waitingTask != null) {
            waitingTask.cancel();
        }
    }

    /** Removes the queued task with the given tag. */
    public void removeQueuedTask(String tag) {
        synchronized (waitingKey) {
            // Breaking right after the remove keeps the LinkedList iterator from throwing
            // ConcurrentModificationException.
            for (PoolTaskRunnable pr : pendingTasks) {
                if (pr.tag.equals(tag)) {
                    TaskManager.getInstance().remove(pr.getTag());
                    pendingTasks.remove(pr);
                    break;
                }
            }
        }
    }

    /** Removes all queued tasks. */
    public void clearQueue() {
        synchronized (waitingKey) {
            for (PoolTaskRunnable pr : pendingTasks) {
                TaskManager.getInstance().remove(pr.getTag());
            }
            pendingTasks.clear();
        }
    }

    /** Pauses the given list of tasks. */
    public void pauseTasks(String... taskNames) {
        for (String taskName : taskNames) {
            TaskThread thread = findRunningTask(taskName);
            if (thread != null) {
                thread.pause();
            }
            WaitingTask waitingTask = findWaitingTask(taskName);
            if (waitingTask != null) {
                waitingTask.pause();
            }
        }
    }

    /** Pauses all current tasks. */
    public void pauseAll() {
        synchronized (runningKey) {
            for (TaskThread thread : runningTasks) {
                thread.pause();
            }
        }
        pauseWaitingTasks();
    }

    /** Resumes the given list of tasks from a paused state. */
    public void resumeTasks(String... taskNames) {
        for (String taskName : taskNames) {
            TaskThread thread = findRunningTask(taskName);
            if (thread != null) {
                thread.continueTask();
            }
            WaitingTask waitingTask = findWaitingTask(taskName);
            if (waitingTask != null && waitingTask.paused) {
                waitingTask.resume();
            }
        }
    }

    /** Resumes all paused tasks. */
    public void resumeAll() {
        synchronized (runningKey) {
            for (TaskThread thread : runningTasks) {
                thread.continueTask();
            }
        }
        resumeWaitingTasks();
    }

    // --- Callback methods that can be invoked by subclasses --- //

    /**
     * Called right before a task is created and handed to a thread.
     */
    public void onPrepare() {
    }

    /**
     * Does the work of a task.
     */
    public abstract Object doInBackground(Object... params);


    /**
     * Called if a task is paused.
     */
    public void onTaskPaused(String taskName) {
    }

    /**
     * Called if a task is resumed from a paused state.
     */
    public void onTaskResumed(String taskName) {
    }

    /**
     * Called if a task is canceled.
     */
    public void onTaskStopped(String taskName) {
    }

    /**
     * Called if a task could not be started right away.
     */
    public void onTaskRejected(String tag, Object... params) {
    }

    /**
     * Called after a queued task has been taken from the queue.
     */
    public void onTaskQueued(String tag, Object... params) {
    }

    /**
     * Called when a task completes while queueing is disabled.
     */
    public synchronized void onTaskDequeued(Object... params) {
    }

    /**
     * Called on the handler thread for messages sent by sendExecuteMessage().
     */
    public void onTaskExecuted(Object... param) {
    }

    /**
     * Called on the handler thread when an enabled task has completed.
     */
    public void onPostExecute(Object result, String name) {
    }



    /** Looks the given tag up in the pending queue. */
    public boolean isPending(String tag) {
        return hasPendingTask(tag);
    }

    // --- Methods for executing the task and populating the thread list --- //

    @Override
    public synchronized void onWaitingTaskStartedByThreadPool(TaskThread taskThread) {
        runningTasks.add(taskThread);
    }

    /** The actual method that enqueues the task on a separate thread. */
    private String enqueueTask(String taskName, WaitingTask waitingTask, Object... params) {
        // Tasks started by a WaitingTask always allow duplicates.
        return enqueueTaskInternal(taskName, true, waitingTask, params);
    }

    /**
     * Starts a task, or queues it if the pool is full. Unless duplicates are
     * allowed, a task whose name is already running is not started.
     */
    private synchronized String enqueueTaskInternal(String taskName, boolean duplicates, WaitingTask waitingTask, Object... params) {
        // onPrepare runs for every submission, including those that end up queued, rejected or
        // dropped.
        onPrepare();
        PoolTaskRunnable task = new PoolTaskRunnable();

        if (taskName == null) {
            // The generated name is the runnable's identity hash code, which Java does not
            // guarantee to be unique.
            taskName = String.valueOf(task.hashCode());
        }
        task.waitingTask = waitingTask;
        task.allowDuplicates = duplicates;
        task.tag = taskName;

        try {
            // runningKey is held until the started thread is in runningTasks, so onComplete,
            // which takes it to remove the thread, cannot run first.
            synchronized (runningKey) {
                // runningTasks counts only threads added by this pool, so the limit is per pool.
                if (runningTasks.size() < maxConcurrent) {
                    if (duplicates) {
                        TaskThread tt = TaskManager.getInstance().obtainThread(taskName, task, this, params);
                        // A null thread from TaskManager is reported as rejected and is not queued.
                        if (tt != null) {
                            tt.setTaskName(taskName);
                            runningTasks.add(tt);
                        }else{
                            onTaskRejected(taskName, params);
                        }
                    } else {
                        // A name already running is dropped without queueing and without
                        // onTaskRejected.
                        if (findRunningTask(taskName) == null
                                && TaskManager.getInstance().findThread(taskName) == null) {
                            TaskThread tt = TaskManager.getInstance().obtainThread(taskName, task, this, params);
                            if (tt != null) {
                                tt.setTaskName(taskName);
                                runningTasks.add(tt);
                            }else{
                                onTaskRejected(taskName, params);
                            }
                        }
                    }
                } else if (queueEnabled) {
                    // args are stored only for queued tasks, so getArgs() is null for tasks that
                    // started at once.
                    task.args = params;
                    synchronized (waitingKey) {
                        pendingTasks.add(task);
                    }
                    // onTaskRejected fires here even though the task is kept and will run later.
                    onTaskRejected(taskName, params);
                } else {
                    onTaskRejected(taskName, params);
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Reached even when an exception was swallowed above.
        return taskName;
    }

    /** Returns the running task that matches the given tag. */
    private TaskThread findRunningTask(String tag) {
        synchronized (runningTasks) {
            for (TaskThread t : runningTasks) {
                // Tasks without a name never match.
                if (t.getTaskName() != null && t.getTaskName().equals(tag)) {
                    return t;
                }
            }
            return null;
        }
    }

    /** Posts the given task to the queue. */
    private String postWaitingTask(WaitingTask waitingTask) {
        // The delay applies to this post as well, not only between repeats.
        handler.postDelayed(waitingTask, waitingTask.delay);
        return waitingTask.tag;
    }

    /**
     * Dispatches the next queued task. The pool's lock is taken before waitingKey, in the same
     * order as hasTask.
     */
    private synchronized void dispatchNextPending(PoolTaskRunnable task) {
        synchronized (waitingKey) {
            if (pendingTasks.size() > 0) {
                if (queueEnabled) {
                    // Oldest pending task first, one per completed task.
                    PoolTaskRunnable next = pendingTasks.remove(0);
                    if (next.waitingTask == null) {
                        enqueueTaskInternal(next.tag, next.allowDuplicates, next.waitingTask, next.args);
                    } else {
                        postWaitingTask(next.waitingTask);
                    }
                    // Fires after the task was re-submitted, so it may already be running.
                    onTaskQueued(next.tag, next.args);
                }
            }

            if (!queueEnabled) {
                // With queueing disabled this fires after every completion, and args are null for
                // tasks that were never queued.
                onTaskDequeued(task.getArgs());
            }
        }
    }

    // --- Helper classes (PoolTaskRunnable, WaitingTask, TaskHandler --- //

    /**
     * The runnable handed to the task manager; forwards its callbacks to the pool.
     */
    private class PoolTaskRunnable extends AbstractTaskRunnable {

        /** The arguments passed to the task. */
        private Object[] args;

        /** The task tag. */
        private String tag;

        /** Whether or not to allow duplicates. */
        private boolean allowDuplicates;

        /** Result of the operation. */
        private Object result;

        /** Whether or not onPostExecute() is called on completion. */
        private boolean enabled = true;

        /** The waiting task that started this task, if any. */
        private WaitingTask waitingTask;

        /** Returns the enabled flag. */
        public boolean getEnabled() {
            return enabled;
        }

        /** Sets the enabled flag. */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /** Returns the result. */
        public Object getResult() {
            return result;
        }

        /** Returns the tag. */
        public String getTag() {
            return tag;
        }

        public Object[] getArgs() {
            return args;
        }

        @Override
        public Object onStart(Object... arg) {
            // doInBackground's return value is the result handed to onComplete.
            return doInBackground(arg);
        }

        @Override
        public void onPause(String tag) {
            super.onPause(tag);
            onTaskPaused(tag);
        }

        @Override
        public void onContinue(String tag) {
            super.onContinue(tag);
            onTaskResumed(tag);
        }

        @Override
        public void onStop(String tag) {
            super.onStop(tag);
            onTaskStopped(tag);
        }

        @Override
        public void onComplete(Object r, TaskThread taskThread) {
            result = r;

            synchronized (runningKey) {
                // Removed before dispatchNextPending below so the freed slot counts when the next
                // pending task is submitted.
                runningTasks.remove(taskThread);
            }

            // Dispatch the result on the handler thread.
            Message msg = handler.obtainMessage();
            msg.what = msgComplete;
            // The runnable itself is the payload so the handler can read its result, tag, enabled
            // flag and waitingTask.
            msg.obj = this;
            msg.sendToTarget();

            // Pull the next task
            dispatchNextPending(this);
        }
    }

    /** Class that represents a task to be posted to run at some later time. */
    private class WaitingTask implements Runnable {

        /** The arguments to the task. */
        private Object[] args;

        /** The tag. */
        private String tag;

        /** The delay between repetitions. */
        private int delay;

        /** The number of times to repeat the task. 0 == never. */
        private int repeatCount;

        /** The number of times the task was executed. */
        private int executedCount;

        /** Whether or not the task is paused. */
        private boolean paused;

        /** Whether or not the task is cancelled. */
        private boolean cancelled;

        /** Whether a run completed while paused, so that its chain of runs stopped. */
        private boolean held;

        /** Creates a task with the given arguments. */
        public WaitingTask(Object... args) {
            this.args = args;
        }

        /** Creates a named task with the given arguments. */
        public WaitingTask(String tag, Object... args) {
            this.tag = tag;
            this.args = args;
        }

        /**
         * Sets the tag to identify the task.
         *
         * @param tag The tag to set
         */
        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Sets the delay between repetitions.
         *
         * @param delay The delay to set
         */
        public void setDelay(int delay) {
            this.delay = delay;
        }

        /**
         * Sets the number of times the task should be repeated.
         *
         * @param repeatCount The number of repetitions (0 == never repeat)
         */
        public void setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
        }

        /**
         * Cancels this task and removes it from the pool.
         */
        public void cancel() {
            cancelled = true;
            removeWaitingTask(this);
        }

        /**
         * @see java.lang.Runnable#run()
         */
        public void run() {
            // Each run submits a new PoolTaskRunnable that points back here; its completion on the
            // handler calls scheduleNext.
            enqueueTask(tag, this, args);
        }

        /** Schedules the next run at the appropriate time. */
        public void scheduleNext() {
            // If the thread is cancelled or paused  do nothing
            if (paused || cancelled) {
                held = paused;
                return;
            }

            // Increase number of times that the task was executed
            executedCount++;

            // If the number of times it was executed is less than the number of times
            // it is expected to run, run it again
            if (executedCount < repeatCount) {
                // executedCount counts completed runs, so repeatCount 3 posts after the first and
                // second runs and stops after the third.
                handler.postDelayed(this, delay);
            } else {
                // A finished task leaves waitingTasks, so it can no longer be found by name.
                removeWaitingTask(this);
            }
        }

        /**
         * Pauses this task.
         */
        public void pause() {
            // Pausing only stops scheduleNext from posting; a run already posted to the handler
            // still happens.
            if (!paused) {
                paused = true;
            }
        }

        /**
         * Resumes a paused task.
         */
        public void resume() {
            if (paused) {
                paused = false;
                // Only a chain that stopped while paused goes on here: scheduleNext counts the run
                // that completed and posts the next run after delay if repeats remain. A run still
                // posted or in flight goes on by itself.
                if (held) {
                    held = false;
                    scheduleNext();
                }
            }
        }
    }

    /**
     * The handler that dispatches execute and completion messages.
     */
    private class TaskHandler extends Handler {

        /**
         * Handles a message that is sent from the task thread.
         *
         * @param msg a message to process.
         */
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Execute message
            if (msg.what == msgExecute) {
                // msg.obj is the Object[] built by sendExecuteMessage.
                Object[] params = (Object[]) msg.obj;
                onTaskExecuted(params);
            }

            // Finish up after the thread completes
            else if (msg.what == msgComplete) {
                PoolTaskRunnable task = (PoolTaskRunnable) msg.obj;
                // onPostExecute is skipped for disabled tasks, but a waiting task still schedules
                // its next run.
                if (task.getEnabled()) {
                    onPostExecute(task.getResult(), task.getTag());
                }

                // If the task came from a waiting task, schedule the next run
                if (task.waitingTask != null) {
                    task.waitingTask.scheduleNext();
                }
            }
        }
    }
}
