/*
 * Stores per-player named cooldown end times in one static map that all instances share.
 * isInCooldown rebuilds the same player:name key to check them.
 */
package com.brarorex.superfungun.utils;

import java.util.HashMap;
import java.util.UUID;

public class Cooldown {

    // player and cooldown name -> the time the cooldown ends at
    private static final HashMap<String, Long> cooldowns = new HashMap<String, Long>();

    private final String key;
    private final int seconds;

    public Cooldown(UUID player, String name, int seconds) {
        this.key = player + ":" + name;
        this.seconds = seconds;
    }

    public void start() {
        // The 1000L makes the multiplication use long, so a 5-second cooldown ends 5000 ms from
        // now.
        cooldowns.put(key, System.currentTimeMillis() + seconds * 1000L);
    }

    public static boolean isInCooldown(UUID player, String name) {
        Long end = cooldowns.get(player + ":" + name);
        return end != null && end > System.currentTimeMillis();
    }
}
