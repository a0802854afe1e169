/*
 * Stand-in for the Bukkit API: runs tasks on the server's main thread, 50 ms a tick, and async
 * tasks on a thread of their own.
 */
package org.bukkit.scheduler;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

	private final ScheduledExecutorService mainThread;
	private int lastId;

	public BukkitScheduler(ScheduledExecutorService mainThread) {
		this.mainThread = mainThread;
	}

	public int scheduleSyncDelayedTask(final JavaPlugin plugin, final Runnable task, long delay) {
		mainThread.schedule(new Runnable() {
			@Override
			public void run() {
				if (plugin.isEnabled()) {
					task.run();
				}
			}
		}, delay * 50, TimeUnit.MILLISECONDS);
		return ++lastId;
	}

	public int scheduleAsyncDelayedTask(JavaPlugin plugin, final Runnable task, long delay) {
		return scheduleSyncDelayedTask(plugin, new Runnable() {
			@Override
			public void run() {
				new Thread(task).start();
			}
		}, delay);
	}
}
