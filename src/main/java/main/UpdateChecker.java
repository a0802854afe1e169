/*
 * Fetches the first line of a remote text file, taken as the latest version string, from a URL
 * that the update-url config key can override.
 */
package main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.logging.Logger;

public class UpdateChecker {
	
	WorldReport plugin;
			
    public UpdateChecker(WorldReport plugin) {
        this.plugin = plugin;
        // Field initializers run before the constructor body, so readurl already holds the default
        // here and serves as the fallback when update-url is unset.
        this.readurl = plugin.getConfig().getString("update-url", readurl);
    }
    
    private String readurl = "https://updates.example/reportplugin/master/src/version.txt";

    /**
     * Returns null when the file is empty; network and URL errors propagate to the caller.
     */
    public String startUpdateCheckConsole() throws Exception {
    	Logger log = plugin.getLogger();
    	log.info("Checking for a new version...");
    	URL url = new URL(readurl);
		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
		String version = br.readLine();
		br.close();
		return version;
	}
    
    public String startUpdateCheckIngame() throws Exception {
    	URL url = new URL(readurl);
		BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()));
		String version = br.readLine();
		br.close();
		return version;
	}
}
