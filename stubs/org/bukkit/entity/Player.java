/*
 * Stand-in for the Bukkit API: a player is a sender with a location.
 */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	private Location location;

	public Player(String name, boolean op, Location location) {
		super(name, op);
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public boolean teleport(Location location) {
		this.location = location;
		return true;
	}
}
