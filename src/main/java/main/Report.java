/*
 * Holds one report row in memory and formats it as colored chat text. It produces either a
 * one-line summary for the check listing or a seven-line detail view.
 */
package main;

import org.bukkit.ChatColor;

public class Report {

	private int ID;
	private String report;
	private String username;
	private String date;
	private String location;
	private String status;
	private String assignment;
	
	/**
	 * Per-instance color codes that are concatenated into the strings built below.
	 */
	ChatColor gray = ChatColor.GRAY;
	ChatColor yellow = ChatColor.YELLOW;
	ChatColor darkaqua = ChatColor.DARK_AQUA;
	ChatColor gold = ChatColor.GOLD;
	ChatColor red = ChatColor.RED;
	ChatColor darkgreen = ChatColor.DARK_GREEN;
	ChatColor darkred = ChatColor.DARK_RED;
	ChatColor darkgray = ChatColor.DARK_GRAY;
	ChatColor none = ChatColor.RESET;

	/**
	 * Arguments are stored as given, so location is the world name when built by getReport and
	 * empty when built by getReports.
	 */
	public Report(int ID, String report, String username, String date,
			String location, String status, String assignment) {
		this.ID = ID;
		this.report = report;
		this.username = username;
		this.date = date;
		this.location = location;
		this.status = status;
		this.assignment = assignment;
	}

	public String toStringGlobal() {
		// Unassigned rows give every field its own color. Once someone is assigned, status, user,
		// date and message inherit the preceding gray, and only the assignee stands out in dark
		// red.
		if (this.assignment.equalsIgnoreCase("Unassigned")) {
			return gray + "[" + yellow + this.ID + gray + "]" + " "
					+ red + this.status + gray + " - " + gold + this.username
					+ gray + " | " + darkgreen + this.assignment + gray + " | "
					+ yellow + this.date + gray + " | " + darkaqua + this.report;
		} else {
			return gray + "[" + yellow + this.ID + gray + "]" + " "
					+ this.status + " - "+ this.username + gray + " | " + darkred + this.assignment
					+ gray + " | " + this.date + " | " + this.report;
		}
	}

	public String[] toStringDetail() {
		// Seven entries, each sent as its own chat line; the last one points to the go subcommand
		// with this ID. Each entry ends with a reset so its color does not carry into the next
		// line.
		String[] salida = new String[7];
		salida[0] = gold + "----- " + "Information about report " + darkred + ID + gold
				+ " -----" + none;
		salida[1] = gray + "- Sended by: " + darkaqua + username + none;
		salida[2] = gray + "- Date: " + darkaqua + date + none;
		salida[3] = gray + "- Message: " + darkaqua + report + none;
		salida[4] = gray + "- Status: " + yellow + status + none;
		salida[5] = gray + "- Assignment: " + darkred + assignment + none;
		salida[6] = gray + "In order to go to reports location: " + "/go "
				+ darkgray + ID + none;
		return salida;
	}

	public int getID() {
		return ID;
	}

	public String getReport() {
		return report;
	}

	public String getUsername() {
		return username;
	}

	public String getDate() {
		return date;
	}

	public String getLocation() {
		return location;
	}

	public String getStatus() {
		return status;
	}

	public String getAssignment() {
		return assignment;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setAssignment(String assignment) {
		this.assignment = assignment;
	}

}
