/*
 * Stand-in for the Bukkit API: only the members that the plug-in calls.
 */
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Logger getLogger() {
		return server.getLogger();
	}

	public static BukkitScheduler getScheduler() {
		return server.getScheduler();
	}
}
