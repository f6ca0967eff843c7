package SCCT.JavaSubscriber;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Class to handle "Open" package timeout and sending of Heartbeats (ACK)
 */
class ConnectionTimer {

	/**
	 * The Subscriber client that own this time job
	 */
	private final SubscriberClient owner;

	/**
	 * The executor service for scheduled jobs, on a daemon thread that doesn't
	 * keep the program running
	 */
	private ScheduledExecutorService  executor;

	/**
	 * Mode of this scheduler: 1 for the connection timeout, otherwise heartbeat sender
	 */
	private final int mode;

	/**
	 * Current scheduled task
	 */
	private ScheduledFuture<?> task = null;

	/**
	 * Create a new Timer
	 *
	 * @param owner	The Subscriber client that own this time job
	 * @param mode	Mode of this scheduler: 1 for the connection timeout, otherwise heartbeat sender
	 */
	public ConnectionTimer(final SubscriberClient owner, final int mode) {
		this.owner = owner;
		this.mode = mode;
		this.executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = Executors.defaultThreadFactory().newThread(runnable);
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	/**
	 * Schedule a new task. When the time is expired the client is signaled with errors or heartbeat
	 *
	 * @param timeout The timeout in seconds
	 */
	protected final synchronized void schedule(final int timeout) {
		if(mode == 1)
		{
			task = executor.schedule(new Runnable() {
				@Override
				public void run() {
					owner.onConnectTimeout();
				}
			}, timeout, TimeUnit.SECONDS);
		}
		else
		{
			task = executor.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					owner.sendHeartbeat();
				}
			}, timeout, timeout, TimeUnit.SECONDS);
		}
	}

	/**
	 * Cancel current task
	 */
	protected final synchronized void cancelTask() {
		if(task != null) task.cancel(false);
	}

	/**
	 * Restart task with the given timeout
	 *
	 * @param timeout	The new timeout
	 */
	protected final void restart(final int timeout) {
		cancelTask();
		schedule(timeout);
	}
}
