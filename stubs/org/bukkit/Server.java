/*
 * Stand-in for a Bukkit server, not a game server: it loads the plug-in that plugin.yml on the
 * classpath names, with its data folder under plugins/, enables it and then runs console lines on
 * its one main thread:
 *   join <name> [op]                  a player joins in "world" at 0.5 64 0.5
 *   move <name> <x> <y> <z> [world]   the player stands there
 *   <name> /<command> [args...]       the player types a command
 *   /<command> [args...]              the console types it
 *   stop                              disables the plug-in and ends, as the end of input does
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

	private final Logger logger = Logger.getLogger("Minecraft");
	private final ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
	private final BukkitScheduler scheduler = new BukkitScheduler(mainThread);
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, World> worlds = new HashMap<String, World>();
	private final Map<String, Player> players = new LinkedHashMap<String, Player>();
	private final CommandSender console = new CommandSender("CONSOLE", true);
	private final JavaPlugin plugin;

	public Server(File pluginsFolder) throws Exception {
		Bukkit.server = this;
		worlds.put("world", new World("world"));
		PluginDescriptionFile description = new PluginDescriptionFile(Server.class.getResourceAsStream("/plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(pluginsFolder, description.getName()));
		onMainThread(new Callable<Object>() {
			@Override
			public Object call() {
				pluginManager.enablePlugin(plugin);
				return null;
			}
		});
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] %3$s: %5$s%6$s%n");
		Server server = new Server(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (!server.mainThread.isShutdown()) {
			String line = in.readLine();
			try {
				server.console(line == null ? "stop" : line);
			} catch (Exception e) {
				System.out.println("Could not run \"" + line + "\": " + e.getCause());
			}
		}
	}

	// Runs one console line on the main thread and waits for it.
	public void console(final String line) throws Exception {
		onMainThread(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				run(line.trim().split(" +"));
				return null;
			}
		});
	}

	private void onMainThread(Callable<Object> task) throws Exception {
		mainThread.submit(task).get();
	}

	private void run(String[] words) throws Exception {
		if (words[0].equals("stop")) {
			pluginManager.disablePlugin(plugin);
			mainThread.shutdownNow();
		} else if (words[0].equals("join")) {
			Player player = new Player(words[1], words.length > 2 && words[2].equals("op"), new Location(worlds.get("world"), 0.5, 64, 0.5));
			players.put(words[1], player);
			if (plugin.isEnabled()) {
				pluginManager.callEvent(new PlayerJoinEvent(player));
			}
		} else if (words[0].equals("move")) {
			Player player = players.get(words[1]);
			World world = words.length > 5 ? worlds.computeIfAbsent(words[5], World::new) : player.getWorld();
			player.teleport(new Location(world, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
		} else if (words[0].startsWith("/")) {
			command(console, words[0].substring(1), Arrays.copyOfRange(words, 1, words.length));
		} else if (!words[0].isEmpty()) {
			command(players.get(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		}
	}

	// A command reaches the plug-in under its plugin.yml name or alias; false gives its usage.
	private void command(CommandSender sender, String label, String[] args) {
		for (Map.Entry<String, Map<String, Object>> entry : plugin.getDescription().getCommands().entrySet()) {
			Object aliases = entry.getValue().get("aliases");
			if (plugin.isEnabled() && (entry.getKey().equalsIgnoreCase(label) || (aliases instanceof List && ((List<?>) aliases).contains(label)))) {
				if (!plugin.onCommand(sender, new Command(entry.getKey()), label, args)) {
					sender.sendMessage((String) entry.getValue().get("usage"));
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}

	public Logger getLogger() {
		return logger;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	public Collection<Player> getOnlinePlayers() {
		return players.values();
	}
}
