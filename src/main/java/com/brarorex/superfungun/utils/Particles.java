/*
 * Maps each particle name to a Bukkit Effect and plays it through the Spigot world API, passing
 * offsets, speed, count and range straight through.
 */
package com.brarorex.superfungun.utils;

import org.bukkit.Effect;
import org.bukkit.Location;

public enum Particles {
    HEART(Effect.HEART),
    LAVA(Effect.LAVA_POP),
    SNOWBALL(Effect.SNOWBALL_BREAK),
    FIREWORKS_SPARK(Effect.FIREWORKS_SPARK),
    PORTAL(Effect.PORTAL),
    ENCHANTMENT_TABLE(Effect.FLYING_GLYPH),
    VILLAGER_HAPPY(Effect.HAPPY_VILLAGER),
    REDSTONE(Effect.COLOURED_DUST);

    private final Effect effect;

    Particles(Effect effect) {
        this.effect = effect;
    }

    // Shows the particle to the players within range of center
    public void display(float offsetX, float offsetY, float offsetZ, float speed, int amount, Location center, double range) {
        // The two zeros are the effect's id and data. The int cast truncates range, so 16.9
        // becomes 16.
        center.getWorld().spigot().playEffect(center, effect, 0, 0, offsetX, offsetY, offsetZ, speed, amount, (int) range);
    }
}
