/*
 * Abstraction for version-specific behaviour: adjusting a spawned firework through a reflective
 * field, and spawning a Ghastly group.
 */
package com.brarorex.superfungun.version;

import com.brarorex.superfungun.version.entity.Ghastly;

import java.lang.reflect.Field;

import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;

public interface Version {
    void spawnFirework(Field field, Firework firework);

    Ghastly spawnGhastly(Player player);
}
