/*
 * Stand-in for the Bukkit API: the chat colours that the plug-in uses.
 */
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), GOLD('6'), GRAY('7'), DARK_GRAY('8'), GREEN('a'), RED('c'), YELLOW('e'), RESET('r');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] {COLOR_CHAR, code});
	}

	public static String stripColor(String text) {
		return text.replaceAll(COLOR_CHAR + ".", "");
	}
}
