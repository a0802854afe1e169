/*
 * Stand-in for the Bukkit API: the console or a player. What it receives prints on standard
 * output as "[name] text", without colour codes. Ops hold every permission.
 */
package org.bukkit.command;

import org.bukkit.ChatColor;

public class CommandSender {

	private final String name;
	private final boolean op;

	public CommandSender(String name, boolean op) {
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public boolean hasPermission(String permission) {
		return op;
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + ChatColor.stripColor(message));
	}

	public void sendMessage(String[] messages) {
		for (String message : messages) {
			sendMessage(message);
		}
	}
}
