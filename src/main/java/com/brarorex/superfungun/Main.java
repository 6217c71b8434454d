/*
 * Bootstraps the FunGun plugin on a Bukkit server. onEnable picks a version adapter from the
 * server's internal package tag, registers the event listeners and the superfungun command, checks
 * config.yml, writes the messages.yml defaults, and equips players who are already online. Other
 * code reaches the plugin through the static getInstance and reads settings through getConfig and
 * getMessages, so onEnable must run first. onDisable undoes the in-world state that the Listeners
 * class keeps in its static fields. When no adapter matches the server tag, the version field
 * stays null and the plugin disables itself.
 */
package com.brarorex.superfungun;

import com.brarorex.superfungun.inventories.FunGunInventory;
import com.brarorex.superfungun.utils.ItemBuilder;
import com.brarorex.superfungun.utils.Metrics;
import com.brarorex.superfungun.version.ServerVersion;
import com.brarorex.superfungun.version.Version;
import com.brarorex.superfungun.version.v1_10_R1.v1_10_R1;
import com.brarorex.superfungun.version.v1_11_R1.v1_11_R1;
import com.brarorex.superfungun.version.v1_7_R4.v1_7_R4;
import com.brarorex.superfungun.version.v1_8_R3.v1_8_R3;
import com.brarorex.superfungun.version.v1_9_R2.v1_9_R2;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Plugin entry point that Bukkit constructs and enables. Other classes reach its shared state
 * through getInstance.
 */
public class Main extends JavaPlugin {

	/**
	 * Set at the very start of onEnable so that anything called during or after enabling can reach
	 * the plugin. It is null before that.
	 */
	private static Main instance;
	/**
	 * Location of messages.yml inside the plugin data folder. It is kept so that reloadMessages
	 * can read the same file again.
	 */
	private File msg;
	/**
	 * Loaded message texts. reloadMessages replaces the whole object, so callers should fetch it
	 * through getMessages each time rather than keep a reference.
	 */
	private FileConfiguration messages;
	/**
	 * Adapter for the running server's internals. It stays null when the server tag matches none
	 * of the cases below.
	 */
	private Version version = null;

	public void onEnable() {
		instance = this;
		ConsoleCommandSender console = getServer().getConsoleSender();
		// Yields the server's internal package tag, which is compared with the supported adapter
		// names. For example, v1_8_R3 selects the v1_8_R3 adapter.
		String v = ServerVersion.getServerVersion();

		switch (v) {
			case "v1_7_R4":
				version = new v1_7_R4();
				break;
			case "v1_8_R3":
				version = new v1_8_R3();
				break;
			case "v1_9_R2":
				version = new v1_9_R2();
				break;
			case "v1_10_R1":
				version = new v1_10_R1();
				break;
			case "v1_11_R1":
				version = new v1_11_R1();
				break;
			// Any other tag leaves version null, and the check below turns that into a shutdown.
			default:
				break;
		}
		if (version == null) {
			console.sendMessage("§a=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
			console.sendMessage("");
			console.sendMessage("§bSuper HubManager is only compatible with the following versions:");
			console.sendMessage("");
			console.sendMessage("§b - 1.7.10");
			console.sendMessage("§b - 1.8.8");
			console.sendMessage("§b - 1.9.4");
			console.sendMessage("§b - 1.10 - 1.10.2");
			console.sendMessage("§b - 1.11");
			console.sendMessage("");
			console.sendMessage("§a=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
			try {
				// Blocks the enabling thread for two seconds before the plugin turns itself off.
				Thread.sleep(2000);
			} catch (InterruptedException ignore) {
			}
			this.setEnabled(false);
			// Returning here means the listeners, the command and the config are never set up for
			// a disabled plugin.
			return;
		}
		console.sendMessage("§a=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
		console.sendMessage("");
		console.sendMessage("§bSuper FunGun plugin is loading...");
		console.sendMessage("§b - Version: " + this.getDescription().getVersion());
		console.sendMessage("§b - Author: Jordan Doe");
		console.sendMessage("§b - Server Version: " + Bukkit.getServer().getBukkitVersion());
		console.sendMessage("");
		console.sendMessage("§bLoading instances...");

		// Listeners
		final PluginManager pluginManager = getServer().getPluginManager();
		pluginManager.registerEvents(new Listeners(), this);
		pluginManager.registerEvents(new FunGunInventory(), this);
		// getCommand returns null when superfungun is not declared in plugin.yml, so the command
		// must stay declared there.
		this.getCommand("superfungun").setExecutor(new Commands());

		console.sendMessage("§bLoading configuration...");

		final FileConfiguration config = this.getConfig();
		// These defaults fill in any keys the user left out once copyDefaults is applied below.
		config.addDefault("FunGun-Item.Give-on-Join", true);
		config.addDefault("FunGun-Item.Slot", 2);
		config.addDefault("FunGun-Item.Enabled-Worlds", Arrays.asList("world", "another_world"));
		config.addDefault("FunGun-Item.Material", "BLAZE_ROD");
		config.addDefault("FunGun-Item.Data", 0);
		config.addDefault("FunGun-Item.Cooldown-Enable", true);
		config.addDefault("FunGun-Item.Cooldown-Time", 3);
		config.addDefault("FunGun-Item.Cooldown-Messages", true);

		if (!config.isBoolean("FunGun-Item.Give-on-Join")) {
			config.set("FunGun-Item.Give-on-Join", true);
		}
		// Slot is 1-based and must lie between 1 and 36. A value of 40 or 0 falls back to 2, which
		// later becomes inventory index 1.
		if (config.getInt("FunGun-Item.Slot") > 36) {
			config.set("FunGun-Item.Slot", 2);
		}
		if (config.getInt("FunGun-Item.Slot") < 1) {
			config.set("FunGun-Item.Slot", 2);
		}
		if (config.isString("FunGun-Item.Slot")) {
			config.set("FunGun-Item.Slot", 2);
		}
	    // Only a text value can name a material, so any other type is replaced. The name itself is
	    // not checked here, and Material.valueOf throws IllegalArgumentException later for a name
	    // that is not a Material constant.
	    if (!config.isString("FunGun-Item.Material")) {
	        config.set("FunGun-Item.Material", "BLAZE_ROD");
	    }
	    if (config.isInt("FunGun-Item.Material")) {
	        config.set("FunGun-Item.Material", "BLAZE_ROD");
	    }
	    // Data must be numeric, so a text value falls back to 0.
	    if (config.isString("FunGun-Item.Data")) {
	        config.set("FunGun-Item.Data", 0);
	    }
		if (!config.isBoolean("FunGun-Item.Cooldown-Enable")) {
			config.set("FunGun-Item.Cooldown-Enable", true);
		}
		// Cooldown-Time is kept between 1 and 1000. For example, 0 or 5000 both become 3.
		if (config.getInt("FunGun-Item.Cooldown-Time") > 1000) {
			config.set("FunGun-Item.Cooldown-Time", 3);
		}
		if (config.getInt("FunGun-Item.Cooldown-Time") < 1) {
			config.set("FunGun-Item.Cooldown-Time", 3);
		}
		if (config.isString("FunGun-Item.Cooldown-Time")) {
			config.set("FunGun-Item.Cooldown-Time", 3);
		}
		if (!config.isBoolean("FunGun-Item.Cooldown-Messages")) {
			config.set("FunGun-Item.Cooldown-Messages", true);
		}
		// Writes every default that is missing from the file, together with the corrected values,
		// so the saved config.yml lists all keys.
		config.options().copyDefaults(true);
		this.saveConfig();

		try {
			// An IOException from creating or starting Metrics only logs a console line, and
			// enabling continues.
			final Metrics metrics = new Metrics(this);
			metrics.start();
		} catch (java.io.IOException e) {
			console.sendMessage("§cCouldn't send data to Metrics :(");
		}

		msg = new File(this.getDataFolder(), "messages.yml");
		// A messages.yml that does not exist yet loads as an empty configuration, which the
		// defaults below then fill.
		messages = YamlConfiguration.loadConfiguration(msg);
		final FileConfiguration messageConfig = getMessages();
		console.sendMessage("§bLoading messages...");

		// A default is written to messages.yml only when its key is missing, so texts that were
		// edited survive restarts.
		messageConfig.addDefault("FunGun-Messages.Prefix", "&8\u258f &aFunGun &8\u258f ");
		messageConfig.addDefault("FunGun-Messages.Command-FirstLine", "&fPlugin created by &bJordan Doe.");
		messageConfig.addDefault("FunGun-Messages.Command-SecondLine", "&fType &8/&bsuperfg help &ffor more help.");
		messageConfig.addDefault("FunGun-Messages.Unknown-Command", "&fUnknown command. Type &b/superfg &ffor help.");
		messageConfig.addDefault("FunGun-Messages.Gun-Inventory-Name", "&8Select Gun");
		messageConfig.addDefault("FunGun-Messages.Meowballs-Inv-Name", "&a&lMeowballs");
		messageConfig.addDefault("FunGun-Messages.Meowballs-Inv-Lore",
				"#&7Meow.##&b> Click to equip Meowballs.");
		messageConfig.addDefault("FunGun-Messages.Meowballs-Gun-Name", "&c&lFunGun &8- &eMeowballs");
		messageConfig.addDefault("FunGun-Messages.Meowballs-Gun-Lore",
				"#&7Right-click to shoot awesome#&7things! Left-click to open the#&7selection menu!##&b> Hold and right-click to FIRE");
		messageConfig.addDefault("FunGun-Messages.EnderWoofs-Inv-Name", "&a&lEnderWoofs");
		messageConfig.addDefault("FunGun-Messages.EnderWoofs-Inv-Lore",
				"#&7Who let the dogs out?##&7&d&lRequires Permission##&b> Click to equip EnderWoofs.");
		messageConfig.addDefault("FunGun-Messages.EnderWoofs-Gun-Name", "&c&lFunGun &8- &eEnderWoofs");
		messageConfig.addDefault("FunGun-Messages.EnderWoofs-Gun-Lore",
				"#&7Right-click to shoot awesome#&7things! Left-click to open the#&7selection menu!##&b> Hold and right-click to FIRE");
		messageConfig.addDefault("FunGun-Messages.Sheegs-Inv-Name", "&a&lSheegs");
		messageConfig.addDefault("FunGun-Messages.Sheegs-Inv-Lore",
				"#&7I'm felling sheepish.##&7&d&lRequires Permission##&b> Click to equip Sheegs.");
		messageConfig.addDefault("FunGun-Messages.Sheegs-Gun-Name", "&c&lFunGun &8- &eSheegs");
		messageConfig.addDefault("FunGun-Messages.Sheegs-Gun-Lore",
				"#&7Right-click to shoot awesome#&7things! Left-click to open the#&7selection menu!##&b> Hold and right-click to FIRE");
		messageConfig.addDefault("FunGun-Messages.Pigothy-Inv-Name", "&a&lPigothy");
		messageConfig.addDefault("FunGun-Messages.Pigothy-Inv-Lore",
				"#&7PIGBOOOOOOOOOOOM!##&7&d&lRequires Permission##&b> Click to equip Pigothy.");
		messageConfig.addDefault("FunGun-Messages.Pigothy-Gun-Name", "&c&lFunGun &8- &ePigothy");
		messageConfig.addDefault("FunGun-Messages.Pigothy-Gun-Lore",
				"#&7Right-click to shoot awesome#&7things! Left-click to open the#&7selection menu!##&b> Hold and right-click to FIRE");
		messageConfig.addDefault("FunGun-Messages.Ghastly-Inv-Name", "&a&lGhastly");
		messageConfig.addDefault("FunGun-Messages.Ghastly-Inv-Lore",
				"#&7Wah? Wahhhh? WAAHHHH##&7&d&lRequires Permission##&b> Click to equip Ghastly.");
		messageConfig.addDefault("FunGun-Messages.Ghastly-Gun-Name", "&c&lFunGun &8- &eGhastly");
		messageConfig.addDefault("FunGun-Messages.Ghastly-Gun-Lore",
				"#&7Right-click to shoot awesome#&7things! Left-click to open the#&7selection menu!##&b> Hold and right-click to FIRE");
		messageConfig.addDefault("FunGun-Messages.Gun-Set-to-Meowballs", "&fSet your gun to &bMeowballs.");
		messageConfig.addDefault("FunGun-Messages.Already-Gun-Meowballs", "&cYou already have selected &bMeowballs!");
		messageConfig.addDefault("FunGun-Messages.Gun-Set-to-EnderWoofs", "&fSet your gun to &bEnderWoofs.");
		messageConfig.addDefault("FunGun-Messages.Already-Gun-EnderWoofs", "&cYou already have selected &bEnderWoofs!");
		messageConfig.addDefault("FunGun-Messages.Permission-Gun-EnderWoofs",
				"&cYou don't have permission for this fun gun!");
		messageConfig.addDefault("FunGun-Messages.Gun-Set-to-Sheegs", "&fSet your gun to &bSheegs.");
		messageConfig.addDefault("FunGun-Messages.Already-Gun-Sheegs", "&cYou already have selected &bSheegs!");
		messageConfig.addDefault("FunGun-Messages.Permission-Gun-Sheegs",
				"&cYou don't have permission for this fun gun!");
		messageConfig.addDefault("FunGun-Messages.Gun-Set-to-Pigothy", "&fSet your gun to &bPigothy.");
		messageConfig.addDefault("FunGun-Messages.Already-Gun-Pigothy", "&cYou already have selected &bPigothy!");
		messageConfig.addDefault("FunGun-Messages.Permission-Gun-Pigothy",
				"&cYou don't have permission for this fun gun!");
		messageConfig.addDefault("FunGun-Messages.Gun-Set-to-Ghastly", "&fSet your gun to &bGhastly.");
		messageConfig.addDefault("FunGun-Messages.Already-Gun-Ghastly", "&cYou already have selected &bGhastly!");
		messageConfig.addDefault("FunGun-Messages.Permission-Gun-Ghastly",
				"&cYou don't have permission for this fun gun!");
		messageConfig.addDefault("FunGun-Messages.Drop-FunGun-Item", "&cYou can't drop the FunGun!");
		messageConfig.addDefault("FunGun-Messages.Could-Not-Open",
				"&cWe couldn't open the selector menu!");
		messageConfig.addDefault("FunGun-Messages.Already-in-Use",
				"&cYou already have a gun in use, await for the current tour to finish!");
		// The %second% and %seconds% placeholders stand for the cooldown value. The two keys
		// differ only in singular and plural wording.
		messageConfig.addDefault("FunGun-Messages.Cooldown-First",
				"&fYou can only fire this every &c%second% &fsecond.");
		messageConfig.addDefault("FunGun-Messages.Cooldown-Second",
				"&fYou can only fire this every &c%seconds% &fseconds.");

		messageConfig.options().copyDefaults(true);
		// A failed save only prints the stack trace. The in-memory defaults still supply messages
		// for this run.
		try {
			messageConfig.save(msg);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Equips players who are already online when the plugin is enabled, for example after a
		// server reload.
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getOpenInventory().equals(Listeners.fungunselector)) {
				player.closeInventory();
			}
			// Removing every stack of the gun material first stops a player from ending up with a
			// second gun. It also strips ordinary items of that material.
			player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
			// With Give-on-Join off, the removal above leaves players without the item.
			if (this.getConfig().getBoolean("FunGun-Item.Give-on-Join")) {
				if (((List) this.getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
					// The config slot is 1-based, so slot 2 goes to inventory index 1. The gun
					// starts as Meowballs, with its name and lore taken from messages.yml.
					player.getInventory().setItem(this.getConfig().getInt("FunGun-Item.Slot") - 1,
							ItemBuilder.createItem(
									Material.valueOf((String) this.getConfig().get("FunGun-Item.Material")), 1,
									this.getConfig().getInt("FunGun-Item.Data"),
									(String) this.getMessages().get("FunGun-Messages.Meowballs-Gun-Name"),
									(String) this.getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));
				} else if (!((List) this.getConfig().get("FunGun-Item.Enabled-Worlds"))
						.contains(player.getWorld().getName())) {
					// Players in a world outside Enabled-Worlds get no gun.
					player.getInventory().remove(
							Material.valueOf((String) this.getConfig().get("FunGun-Item.Material")));
				}
			}
		}
		console.sendMessage("");
		console.sendMessage("§bSuper FunGun plugin has been loaded!");
		console.sendMessage("");
		console.sendMessage("§a=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=");
	}

	// Instance
	public static Main getInstance() {
		// Returns null until onEnable has run.
		return instance;
	}

	// Messages
	public FileConfiguration getMessages() {
		return messages;
	}

	public void reloadMessages() {
		// Rereads messages.yml from disk into a new object. The defaults registered in onEnable
		// are not attached to it, so only keys saved in the file are available.
		messages = YamlConfiguration.loadConfiguration(msg);
	}

	// Version
	public Version getVersion() {
		// Null when the server tag had no adapter and the plugin disabled itself.
		return version;
	}

	public void onDisable() {
		// Undoes the per-player setup from onEnable so that no guns or selector windows remain
		// after shutdown or reload.
		for (Player player : Bukkit.getOnlinePlayers()) {
			if (player.getOpenInventory().equals(Listeners.fungunselector)) {
				player.closeInventory();
			}
			// Remove everything
			Listeners.fungunselector.clear();
			// Each tracked pig entity is removed from its world, and then the map drops them.
			Listeners.pig.values().forEach(Pig::remove);
			Listeners.pig.clear();
			// Takes away every stack of the configured gun material, matching what onEnable hands
			// out.
			player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
		}
	}
}
