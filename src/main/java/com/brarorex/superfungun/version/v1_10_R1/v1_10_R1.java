/*
 * v1_10_R1 binding of Version that uses the matching server classes to shorten a firework entity's
 * remaining flight and builds this package's NMSGhastly groups.
 */
package com.brarorex.superfungun.version.v1_10_R1;

import com.brarorex.superfungun.version.Version;
import com.brarorex.superfungun.version.entity.Ghastly;
import com.brarorex.superfungun.version.v1_10_R1.entity.NMSGhastly;

import java.lang.reflect.Field;

import net.minecraft.server.v1_10_R1.EntityFireworks;

import org.bukkit.craftbukkit.v1_10_R1.entity.CraftFirework;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;

public class v1_10_R1 implements Version {
    @Override
    public void spawnFirework(Field field, Firework firework) {
        EntityFireworks entityFireworks = ((CraftFirework) firework).getHandle();
        try {
            // Stores expectedLifespan minus one in the caller's field (for example, 30 becomes
            // 29); the cast above is outside the try, and reflective failures are only printed.
            field.set(entityFireworks, entityFireworks.expectedLifespan - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Ghastly spawnGhastly(Player player) {
        return new NMSGhastly(player);
    }
}
