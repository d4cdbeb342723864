package com.quatatec.enter.http.threadpoll;

/**
 * Worker thread that runs one ITaskRunnable at a time and reports each completion and its own end
 * to the listener. Status values: 0 idle, 1 busy, 2 ended.
 */
public class TaskThread extends Thread {

	private INotificationListener listener;
	private ITaskRunnable task;
	private Object[] args;
	private Object attachment;
	// 0: free, 1: busy, 2: dead
	private int status;
	private long lastFinishTime;
	private String taskName;
	
	protected TaskThread(INotificationListener listener){
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// The loop ends only after terminate() sets status 2. A task left in place runs again on
		// the next pass; the thread waits only while task is null.
		while(status != 2){
			if(task != null){
					Object result = null;
					try {
						result = task.onStart(args);
					} catch (Exception e) {
						result = null;
					} finally{
						task.onComplete(result, this);
						lastFinishTime = System.currentTimeMillis();
						// 10: a task has been completed
						listener.onFinishTask(this, 10);
					}
				}else{
					synchronized (this) {
						try {
							// Status returns to 0 only here, under the lock, just before waiting. A task
							// or an end set since the check above is seen here, so no notify is lost.
							if (task == null && status != 2) {
								status = 0;
								wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
		}
		// 11: the thread has ended
		listener.onFinishTask(this, 11);
	}
	
	public void pause(){
		if(task != null){
			task.onPause(getName());
		}
	}
	
	public void continueTask(){
		if(task != null){
			task.onContinue(getName());
		}
	}
	
	public void stopTask(){
		if(task != null){
			task.onStop(getName());
		}
	}
	
	/**
	 * Status is set under the lock before notify so the woken thread sees 2, leaves the loop and
	 * reports 11.
	 */
	public synchronized void terminate(){
		status = 2;
		synchronized (this) {
			notify();
		}
	}
	
	public void setAttachment(Object attach){
		attachment = attach;
	}
	
	public Object getAttachment(){
		return attachment;
	}
	
	protected int getStatus(){
		return this.status;
	}
	
	protected void setStatus(int status){
		this.status = status;
	}
	protected long getLastFinishTime(){
		return lastFinishTime;
	}
	
	public ITaskRunnable getTask(){
		return task;
	}
	
	protected void clearArgs(){
		args = null;
	}
	
	/**
	 * A null task only stores args: status is unchanged and the waiting thread is not woken. The
	 * fields are set under the lock that the thread checks them under before it waits.
	 */
	protected synchronized void execute(ITaskRunnable task, Object... args){
		this.task = task;
		this.args = args;
		if(task != null){
			status = 1;
			synchronized (this) {
				notify();
			}
		}
	}
	
	public void setTaskName(String taskName){
		this.taskName = taskName;
	}
	
	public String getTaskName(){
		return taskName;
	}
}
