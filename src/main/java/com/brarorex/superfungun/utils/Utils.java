package com.brarorex.superfungun.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Utils {

    // Turns '&' colour codes into '§' ones
    public static String replace(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    // The CraftBukkit package version of the running server, e.g. v1_8_R3
    public static String getServerVersion() {
        // Takes the fourth package segment, as in org.bukkit.craftbukkit.v1_8_R3.
        return Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
    }
}
