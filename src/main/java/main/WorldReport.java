/*
 * Main class of the plugin. It lets players file reports tagged with their position and lets
 * holders of worldreport.op list, inspect, re-status, assign and teleport to those reports.
 * onEnable opens the database through MysqlManager and disables the plugin if the connection check
 * fails, then runs an optional version check and starts metrics. onCommand handles /report, which
 * stores a new report, while /wreport and /wr dispatch on their first argument. Two join listeners
 * notify staff 40 ticks after login about pending reports, reports assigned to them and newer
 * versions.
 */
package main;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class WorldReport extends JavaPlugin implements Listener{
	
	/**
	 * Created during field initialization, before onEnable; it reads the config only when setupDB
	 * runs.
	 */
	public MysqlManager mysql = new MysqlManager(this);
	private UpdateChecker updatechecker;

	@Override
	public void onEnable(){
		saveDefaultConfig();
		getServer().getPluginManager().registerEvents(this, this);
		try {
			// A failure here is only printed; the checkDB call below decides whether the plugin
			// stays enabled.
			this.mysql.setupDB();
		} catch(Exception e) {
			e.printStackTrace();
		}
		if(!this.mysql.checkDB()){
			// Returning early means neither the console update check nor metrics start.
			Bukkit.getServer().getPluginManager().disablePlugin(this);
			return;
		}
		this.updatechecker = new UpdateChecker(this);
	    if(getConfig().getBoolean("update-checker")){
	    	try{
	    		String version = this.updatechecker.startUpdateCheckConsole();
			    // Any remote version that is not equal, ignoring case, to the plugin.yml version
			    // is logged as new; a null first line throws and lands in the catch.
			    if(!version.equalsIgnoreCase(this.getDescription().getVersion())){
			    	Bukkit.getLogger().log(Level.INFO, "NEW VERSION OF WORLDREPORT AVAILABLE: " + version);
			    }
	    	}catch(Exception e){
	    		Bukkit.getServer().getLogger().log(Level.SEVERE, "Couldn't check version updates.");
	    	}
		}
	    else{
	    	Bukkit.getServer().getLogger().log(Level.INFO, "Update checker is disabled. This is not recommeded.");
	    }
		try {
	          Metrics metrics = new Metrics(this);
	          metrics.start();
	      } catch (IOException e) {
	    	  Bukkit.getServer().getLogger().log(Level.SEVERE, "Couldn't send stats.");
	      }
		getLogger().info("WorldReport version " + this.getDescription().getVersion() + " enabled.");
	}
	
	@Override
	public void onDisable(){
		try {
			this.mysql.closeDB();
		} catch (Exception e) {
			getLogger().log(Level.WARNING, "Could not close database connection.");
		}
		getLogger().info("WorldReport version " + this.getDescription().getVersion() + " disabled.");
	}
	
	/**
	 * Puts glue between elements but not after the last one: {"a","b","c"} with " " gives "a b c",
	 * and an empty array gives an empty string.
	 */
	public static String pegar(String[] array, String glue)
    {
		String glued = "";
		for(int i=0; i < array.length; i++){
		        glued += array[i];
		        if(i != array.length-1){glued += glue;}
		    }
		return glued;

    }
	
	@EventHandler
	public void reportChecker(PlayerJoinEvent event){
		final Player player = event.getPlayer();
		if(player.hasPermission("worldreport.op")){
			// Runs on the main thread 40 ticks after the join, so the database calls inside also
			// run there.
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable(){
			@Override
				public void run(){
					try {
						int number = mysql.getNumberReports();
						if(number != 0){
							player.sendMessage(ChatColor.DARK_AQUA + "There are pending unresolved reports.");
						}
					} catch (Exception e) {
						player.sendMessage(ChatColor.DARK_RED + "WorldReport could not get reports, contact server support.");
					}
					// A separate try block, so a failing count does not skip the assignment scan.
					try {
						List<Report> list = mysql.getReports();
						for (Report r : list) {
				            String assignmentName = r.getAssignment();
				            // Sends one notification per report whose assignee matches the
				            // player's name ignoring case, so three assigned reports produce three
				            // messages.
				            if(assignmentName.equalsIgnoreCase(player.getName())){
		                		player.sendMessage(ChatColor.DARK_RED + "NOTIFICATION" + ChatColor.GRAY + ": " + ChatColor.RED + "There are reports unresolved that has been assigned to you. Check them.");
		                	}
						}
					} catch (Exception e) {
						Bukkit.getServer().getLogger().log(Level.WARNING, "Could not get the reports from the database.");
						e.printStackTrace();
					}
				}
			},40L);
		}
	}
	
	@EventHandler
	public void versionChecker(PlayerJoinEvent event){
		final Player player =  event.getPlayer();
		// Each join replaces the field with a new checker that rereads update-url from the current
		// config.
		this.updatechecker = new UpdateChecker(this);
		// Unlike reportChecker, ops without the permission are also notified. The remote file is
		// fetched off the main thread after the same 40-tick delay, so a slow host holds no tick.
		if(player.hasPermission("worldreport.op") || player.isOp()){
			Bukkit.getScheduler().scheduleAsyncDelayedTask(this, new Runnable(){
				@Override
				public void run(){
					try {
						String version = updatechecker.startUpdateCheckIngame();
						if(!version.equalsIgnoreCase(getDescription().getVersion())){
							player.sendMessage(ChatColor.DARK_RED + "[UPDATE] " + ChatColor.RED + "You are using WorldReport " + getDescription().getVersion() + " and a the new version " +  ChatColor.DARK_RED + version + ChatColor.RED + " is available.");
		    	    	}
					} catch (Exception e) {
						Bukkit.getServer().getLogger().log(Level.SEVERE, "Couldn't check version updates.");
					}
				}
			},40L);
		}
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) 
	{
		// Any command other than report must be wreport or wr; returning false lets Bukkit print
		// the usage text.
		if(!cmd.getName().equalsIgnoreCase("report")){
			if(!cmd.getName().equalsIgnoreCase("wreport") && !cmd.getName().equalsIgnoreCase("wr")){
				return false;
			}
			// With no subcommand the message is sent and false is returned, so Bukkit also shows
			// the usage.
			if(args.length == 0){
				sender.sendMessage("Error on the syntax.");
				return false;
			}
			else if(args[0].equalsIgnoreCase("check")){
				if(sender instanceof Player && sender.hasPermission("worldreport.op")){
					// With no ID every row is sent as a summary line, or a green notice when there
					// are none. With exactly one ID the detail view is sent, and any more
					// arguments are a syntax error.
					if(args.length == 1){					
						try {
							List<Report> salida = mysql.getReports();
							if(salida.isEmpty()){
								sender.sendMessage(ChatColor.GREEN + "There are no unresolved reports.");
							}
							else{
								for (Report r : salida) {
									sender.sendMessage(r.toStringGlobal());
								}
							}
						} catch(Exception e) {
							getLogger().log(Level.WARNING, "Could not get the reports from the database.");
							e.printStackTrace();
						}
					}
					else if(args.length == 2){
						// A non-numeric ID throws NumberFormatException into the same catch and is
						// reported as a database failure.
						try{
							int ID = Integer.parseInt(args[1]);
							Report salida = mysql.getReport(ID);
							if(salida == null){
								sender.sendMessage("That report doesn't exist.");}
							else{
								sender.sendMessage(salida.toStringDetail());
							}
						}catch(Exception e){
							getLogger().log(Level.WARNING, "Could not get the report from the database.");
							sender.sendMessage(ChatColor.RED + "Could not get the report from the database.");
						}
					}
					else{
						sender.sendMessage(ChatColor.RED + "Error while executing the command, check the syntaxis.");
					}
				}
				else{
					sender.sendMessage(ChatColor.RED + "You dont have permissions or you are Console.");
				}
				return true;
			}
			else if(args[0].equalsIgnoreCase("status")){
				if(sender instanceof Player && sender.hasPermission("worldreport.op")){
					// Needs an ID and at least one status word, and everything after the ID is
					// joined. /wr status 5 in progress stores "in progress", while /wr status 5
					// resolved deletes report 5.
					if(args.length == 1 || args.length == 2){
						sender.sendMessage(ChatColor.RED + "Error while executing the command, check the syntaxis.");
					}
					else{		
						try{
							// Only a bad ID reaches the outer NumberFormatException catch;
							// database failures are caught by the inner one.
							int ID = Integer.parseInt(args[1]);
							try{
								String[] parte = Arrays.copyOfRange(args, 2, args.length);
								String status = pegar(parte, " ");
								String salida = mysql.updateStatus(ID, status);
								sender.sendMessage(salida);
							}catch(Exception e){
								sender.sendMessage(ChatColor.RED + "Could not update the Status.");
								getLogger().log(Level.WARNING, "Could not update the Status.");
								e.printStackTrace();
							}
						}catch(NumberFormatException n){
							sender.sendMessage("That value is not an ID number.");
						}
					}
					return true;
				}
				// Without permission the message is sent and control falls through to the final
				// return false, so Bukkit also prints the usage.
				sender.sendMessage(ChatColor.RED + "You dont have permissions or you are Console.");
			}
			else if(args[0].equalsIgnoreCase("go")){
				if(sender instanceof Player && sender.hasPermission("worldreport.op")){
					if(args.length != 2){sender.sendMessage(ChatColor.RED + "Introduce the report ID.");}
					else{
						try{
							int ID = Integer.parseInt(args[1]);
							String location = mysql.getLocation(ID);
							// For 10.0,64.0,-5.0,world the target is x 10, y 64, z -5 in the world
							// named world. An unknown ID makes location null, and that
							// NullPointerException lands in the catch below, as do a bad number or
							// a missing part.
							String[] parts = location.split(",");
							double xCoord = Double.parseDouble(parts[0]);
							double yCoord = Double.parseDouble(parts[1]);
							double zCoord = Double.parseDouble(parts[2]);
							World world = getServer().getWorld(parts[3]);
							Location loc = new Location(world, xCoord, yCoord, zCoord);
							((Player) sender).teleport(loc);
							// The confirmation is sent only when the player's location after the
							// teleport equals the target Location.
							if(((Player) sender).getLocation().equals(loc)){
								sender.sendMessage(ChatColor.YELLOW + "You have been teleport to the " + ChatColor.GOLD + args[1] + ChatColor.YELLOW + "º report location.");
							}
						}catch(Exception e){sender.sendMessage(ChatColor.RED + "An error has ocurred, check the parameters or if that report exists.");}
					}
				}
				else{
					sender.sendMessage(ChatColor.RED + "You dont have permissions or you are Console.");
				}
				return true;
			}
			else if(args[0].equalsIgnoreCase("assign")){
				if(sender instanceof Player && sender.hasPermission("worldreport.op")){
					// The assignee is a single word stored as given; reportChecker later matches
					// it against player names ignoring case.
					if(args.length == 3){
						try{
							int ID = Integer.parseInt(args[1]);
							String name = args[2];
							mysql.setAssignment(ID, name);
							sender.sendMessage(ChatColor.GOLD + "The report number " + ID + " has been assigned to " + name + ".");
						}catch(Exception e){sender.sendMessage(ChatColor.RED + "Could not update the assignment.");}
					}
					else{
						sender.sendMessage(ChatColor.RED + "Error while executing the command, check the syntaxis.");
					}
				}
				else{
					sender.sendMessage(ChatColor.RED + "You dont have permissions or you are Console.");
				}
			return true;
			}
		}
				
		else{
			// A player with no text is asked for one, and the console is refused because a report
			// needs a position.
			if(args.length == 0 && sender instanceof Player){
				sender.sendMessage(ChatColor.RED + "Please, write the report.");
				return true;
			}
			else if(!(sender instanceof Player)){
				sender.sendMessage(ChatColor.RED + "You dont have permissions or you are Console.");
				return true;
			}
			else{
				Player player = (Player) sender;
				// The block location has whole-number coordinates, so posicion looks like
				// 10.0,64.0,-5.0,world, the format that the go subcommand and getReport split.
				Location location = player.getLocation().getBlock().getLocation();
				double locX = location.getX();
				double locY = location.getY();
				double locZ = location.getZ();
				String world = player.getWorld().getName();
				Calendar calendar = Calendar.getInstance();
				// Day, month, hours and minutes with no year, stored as plain text.
				SimpleDateFormat format = new SimpleDateFormat("dd/MM HH:mm");
				String posicion = locX + "," + locY + "," + locZ + "," + world;
				String reporte = pegar(args, " ");
				String usuario = player.getName();
				String hora = format.format(calendar.getTime());
				try {
					mysql.setReport(usuario,reporte,hora,posicion);
					sender.sendMessage(ChatColor.DARK_AQUA + "Your report has been succesfully sended.");
				} catch (Exception e) {
					getLogger().log(Level.WARNING, "Could not upload the report to the database.");
					e.printStackTrace();
					sender.sendMessage(ChatColor.RED + "Could not upload the report to the database.");
					return true;
				}
				// Staff are notified only once the insert succeeded.
				for(Player jugador : getServer().getOnlinePlayers()){
					if(jugador.hasPermission("worldreport.op")){jugador.sendMessage(ChatColor.GOLD + "A new report has been sent.");}
				}
				return true;
			}
		}
		return false;
	}
}
