/*
 * Keeps one JDBC connection to a MySQL URL built from host, port and database; getConnection gives
 * null until openConnection has run, and closeConnection closes whatever connection is stored.
 */
package mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * One JDBC connection to jdbc:mysql://hostname:port/database.
 */
public class MySQL {

	private final String url;
	private final String username;
	private final String password;
	private Connection connection;

	public MySQL(JavaPlugin plugin, String hostname, String port, String database, String username, String password) {
		this.url = "jdbc:mysql://" + hostname + ":" + port + "/" + database;
		this.username = username;
		this.password = password;
	}

	public Connection openConnection() throws SQLException {
		// Each call opens a new connection and overwrites the field.
		this.connection = DriverManager.getConnection(this.url, this.username, this.password);
		return this.connection;
	}

	/**
	 * Returns true or throws; it never returns false.
	 */
	public boolean checkConnection() throws SQLException {
		if (this.connection == null || this.connection.isClosed()) {
			throw new SQLException("No open connection to " + this.url);
		}
		return true;
	}

	public Connection getConnection() {
		return this.connection;
	}

	public void closeConnection() throws SQLException {
		if (this.connection != null) {
			this.connection.close();
		}
	}
}
