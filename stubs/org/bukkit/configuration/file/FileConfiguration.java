/*
 * Stand-in for the Bukkit API: the top-level keys of a YAML file.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

	private final Map<String, Object> values;

	public FileConfiguration(File file) {
		Map<String, Object> loaded = null;
		try (InputStream in = new FileInputStream(file)) {
			loaded = new Yaml().load(in);
		} catch (IOException e) {
			Logger.getLogger("Minecraft").warning("Cannot load " + file + ": " + e);
		}
		this.values = loaded == null ? Collections.<String, Object>emptyMap() : loaded;
	}

	// Any value as text: port may be a number.
	public String getString(String path) {
		return getString(path, null);
	}

	public String getString(String path, String def) {
		Object value = values.get(path);
		return value == null ? def : String.valueOf(value);
	}

	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(values.get(path));
	}
}
