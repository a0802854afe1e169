/*
 * Stand-in for the statistics sender, which can't reach its service here: it sends nothing.
 */
package main;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {

	public Metrics(JavaPlugin plugin) throws IOException {
	}

	public boolean start() {
		return false;
	}
}
