/*
 * Stores player reports in one MySQL table and reads, updates and deletes them for the plugin's
 * commands and join listeners. Each data method follows the same pattern. setupDB builds a new
 * MySQL from the config keys hostname, port, database, username and password, opens it and runs
 * createTables. The method then uses that connection and closes it through closeDB. The db field
 * is therefore shared state that every call replaces, and closeDB acts on whichever connection was
 * stored last. Apart from the auto-increment id, every column is text, and location holds one
 * comma-separated x,y,z,world string.
 */
package main;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import mysql.MySQL;

import org.bukkit.ChatColor;

public class MysqlManager {
	
	private final WorldReport main;
	/**
	 * Null until the first setupDB call, then reassigned by every later one.
	 */
	private MySQL db;
	
	public MysqlManager(WorldReport plugin) {
		this.main = plugin;
	}
	
	/**
	 * Prints the trace and returns false when checkConnection throws; onEnable disables the plugin
	 * on false.
	 */
	public boolean checkDB()
	{
		try
		{
			db.checkConnection();
			return true;
		} 
		catch (SQLException e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Any exception from building the connection, opening it or creating the table propagates, so
	 * every data method declares throws Exception and its callers catch it.
	 */
	public void setupDB() throws Exception
	{
		this.db = new MySQL(this.main,
				this.main.getConfig().getString("hostname"),
				this.main.getConfig().getString("port"),
				this.main.getConfig().getString("database"),
				this.main.getConfig().getString("username"),
				this.main.getConfig().getString("password"));

		//Open MySQL connection
		this.db.openConnection();
		createTables();
		return;
	}
	
	//Create datatables
	public void createTables() throws Exception{
		// IF NOT EXISTS makes this a no-op after the first run, which matters because setupDB runs
		// it before every query.
		Statement statement = this.db.getConnection().createStatement();
		statement.executeUpdate("CREATE TABLE IF NOT EXISTS `reports` (`id` INTEGER(5) NOT NULL PRIMARY KEY AUTO_INCREMENT, `name` varchar(50), `report` varchar(50), `location` varchar(50), `date` varchar(50), `status` varchar(50), `assignment` varchar(50))");
		statement.close();
		return;
	}

	//Close mySQL connection
	public void closeDB() throws SQLException
	{
		this.db.closeConnection();
		return;
	}
	
	
	/**
	 * Counts rows by moving to the last one and reading its row number, then rewinds with first()
	 * and reads that many rows, calling next() after each. With an empty table rowcount stays 0,
	 * the loop never runs and the list is empty. Location is left empty here; only getReport fills
	 * it.
	 */
	public List<Report> getReports() throws Exception{
		setupDB();
		int rowcount = 0;
		List<Report> lista = new ArrayList<Report>();
		Statement statement = this.db.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM `reports`;");
		if (rs.last()) {
			  rowcount = rs.getRow();
			}
		rs.first();
		for(int i=0; i<rowcount; i++){
			int ID = rs.getInt("ID");
			String username = rs.getString("name");
			String location = "";
			String date = rs.getString("date");
			String report = rs.getString("report");
			String status = rs.getString("status");
			String assignment = rs.getString("assignment");
			Report reporte = new Report(ID, report, username, date, location, status, assignment);
			lista.add(reporte);
			rs.next();			
		}
		statement.close();
		closeDB();	
		return lista;
	}

	/**
	 * The ID is an int, so concatenating it into the query can only ever produce digits. Both
	 * branches close the statement and the connection before returning; null means no row has this
	 * ID.
	 */
	public Report getReport(int ID) throws Exception {
		setupDB();
		Statement statement = this.db.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM `reports` WHERE `id`='"+ID+"';");
        if (rs.next()) { // found
			String username = rs.getString("name");
			String rawLocation = rs.getString("location");
			// The stored text is x,y,z,world, so parts[3] is the world name: 10.0,64.0,-5.0,world
			// gives a Report whose location is just world. A value with fewer than four parts
			// throws ArrayIndexOutOfBoundsException to the caller.
			String[] parts = rawLocation.split(",");
			String location = parts[3];
			String report = rs.getString("report");
			String date = rs.getString("date");
			String status = rs.getString("status");
			String assignment = rs.getString("assignment");
			Report reporte = new Report(ID, report, username, date, location, status, assignment);
			statement.close();
			closeDB();
			return reporte;
        }
        else { // not found
        	statement.close();
        	closeDB();
        	return null;
        }
	}
	
	/**
	 * A status of resolved, in any letter case, deletes the row instead of storing the status. Any
	 * other text is written as the new status and echoed in the returned chat message.
	 */
	public String updateStatus(int ID, String status) throws Exception {
		setupDB();
		Statement statement = this.db.getConnection().createStatement();
		if(status.equalsIgnoreCase("resolved")){
			statement.executeUpdate("DELETE FROM `reports` WHERE `id`='"+ ID +"';");
			// getNumberReports runs its own setupDB and closeDB, so db is put back afterwards to
			// the connection opened earlier, which the statement above belongs to.
			MySQL opened = this.db;
			int row = getNumberReports();
			this.db = opened;
			// getNumberReports returns 0 only when the delete left the table empty.
			if(row != 0){
				String salida = ChatColor.GOLD + "The report has been sucessfully deleted due to resolved status.";
				statement.close();
				closeDB();
				return salida;
			}
			else{
				// With the last row gone, dropping and recreating the table restarts
				// AUTO_INCREMENT, so the next report gets id 1 again. createTables uses the
				// restored connection in db.
				statement.executeUpdate("DROP TABLE `reports`;");
				createTables();
				String salida = ChatColor.GOLD + "The last resport has been deleted, rowcount of reports set to 0 now.";
				statement.close();
				closeDB();
				return salida;
			}
		}
		else{		
			// The plain statement is not needed on this branch; the free-form status text is bound
			// through a prepared statement instead.
			statement.close();
			PreparedStatement update = this.db.getConnection().prepareStatement("UPDATE `reports` SET `status`=? WHERE `id`=?;");
			update.setString(1, status);
			update.setInt(2, ID);
			update.executeUpdate();
			update.close();
			closeDB();
			return ChatColor.GOLD +"The report has been sucessfully set to "+ status +" status." ;
		}
	}
	
	/**
	 * After first(), getRow is 1 when at least one row exists and 0 when none, so the result works
	 * as an emptiness flag rather than a count. The shown callers only compare it with 0.
	 */
	public int getNumberReports() throws Exception {
		setupDB();
		Statement statement = this.db.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM `reports`;");
		rs.first();
		int row = rs.getRow();
		statement.close();
		closeDB();
		return row;
	}
	
	/**
	 * New rows start as Unchecked and Unassigned, and Report.toStringGlobal colors Unassigned rows
	 * differently. Parameter order follows the column list, so posicion fills location (3) and
	 * hora fills date (4).
	 */
	public void setReport(String usuario, String reporte, String hora, String posicion) throws Exception {
		setupDB();
		PreparedStatement statement = this.db.getConnection().prepareStatement("INSERT INTO `reports` (`name`,`report`,`location`,`date`,`status`,`assignment`) VALUES (?,?,?,?,?,?);");
		statement.setString(1, usuario);
		statement.setString(2, reporte);
		statement.setString(3, posicion);
		statement.setString(4, hora);
		statement.setString(5, "Unchecked");
		statement.setString(6, "Unassigned");
		statement.executeUpdate();
		statement.close();
		closeDB();
	}
	
	public String getLocation(int ID) throws Exception {
		setupDB();
		Statement statement = this.db.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM `reports` WHERE `id`='"+ID+"';");
		// Returns the raw "x,y,z,world" text that the go subcommand splits, or null with no row.
		String location = rs.first() ? rs.getString("location") : null;
		statement.close();
		closeDB();
		return location;
	}
	
	public String getAssignment(int ID) throws Exception {
		setupDB();
		Statement statement = this.db.getConnection().createStatement();
		ResultSet rs = statement.executeQuery("SELECT * FROM `reports` WHERE `id`='"+ID+"';");
		// Null when no row has this ID.
		String assignment = rs.first() ? rs.getString("assignment") : null;
		statement.close();
		closeDB();
		return assignment;
	}
	
	/**
	 * An ID with no matching row updates nothing and throws nothing.
	 */
	public void setAssignment(int ID, String assignmentName) throws Exception {
		setupDB();
		PreparedStatement statement = this.db.getConnection().prepareStatement("UPDATE `reports` SET `assignment`=? WHERE `id`=?;");
		statement.setString(1, assignmentName);
		statement.setInt(2, ID);
		statement.executeUpdate();
		statement.close();
		closeDB();
	}
	
}
