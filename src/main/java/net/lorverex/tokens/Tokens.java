/*
 * Loads config.yml and tokens.yml from the data folder into static fields, then registers the
 * /token executor and the shop click listener. The order in onEnable matters: TokenHandler copies
 * these static configs when it first loads, so they must be loaded before the handler is created.
 */
package net.lorverex.tokens;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class Tokens extends JavaPlugin {

	static File defaultFile;
	static File tokenFile;
	
	static FileConfiguration defaultConfig;
	static FileConfiguration tokenConfig;
	
	@Override
	public void onEnable() {
		initalizeConfig();
		initalizeCommands();
		initalizeEvents();
		
		return;
	}
	
	public void initalizeConfig() {
		if(defaultFile == null)
		defaultFile = new File(getDataFolder(), "config.yml");
		
		// saveResource copies the bundled default only when no file exists yet, so edited files
		// are kept.
		if(!defaultFile.exists()) {
			saveResource("config.yml", false);
		}
		
		defaultConfig = YamlConfiguration.loadConfiguration(defaultFile);
		
		
		if(tokenFile == null)
			tokenFile = new File(getDataFolder(), "tokens.yml");
			
		if(!tokenFile.exists()) {
			saveResource("tokens.yml", false);
		}
		
		tokenConfig = YamlConfiguration.loadConfiguration(tokenFile);
		
		return;
	}
	
	public void initalizeCommands() {
		getCommand("token").setExecutor(new TokenHandler(this));
		
		return;
	}
	
	public void initalizeEvents() {
		getServer().getPluginManager().registerEvents(new TokenListener(this), this);
		
		return;
	}
}
