/*
 * Stand-in for the Bukkit API: holds the one plug-in and its listeners.
 */
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {

	private final List<Listener> listeners = new ArrayList<Listener>();
	private JavaPlugin plugin;

	public void enablePlugin(JavaPlugin plugin) {
		this.plugin = plugin;
		plugin.setEnabled(true);
	}

	public void disablePlugin(JavaPlugin plugin) {
		plugin.setEnabled(false);
		listeners.clear();
	}

	public JavaPlugin getPlugin(String name) {
		return plugin != null && plugin.getName().equals(name) ? plugin : null;
	}

	/**
	 * The plugin argument is ignored; Bukkit instead throws when that plugin is not enabled.
	 */
	public void registerEvents(Listener listener, JavaPlugin plugin) {
		listeners.add(listener);
	}

	// Hands the event to each @EventHandler method that takes its type.
	public void callEvent(Object event) throws Exception {
		for (Listener listener : listeners) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					method.invoke(listener, event);
				}
			}
		}
	}
}
