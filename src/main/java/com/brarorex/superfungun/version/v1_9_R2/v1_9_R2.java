/*
 * Adapts the plugin's version interface to this server build, reaching the firework's underlying
 * server entity through the Bukkit wrapper and creating NMSGhastly for ghost effects.
 */
package com.brarorex.superfungun.version.v1_9_R2;

import com.brarorex.superfungun.version.Version;
import com.brarorex.superfungun.version.entity.Ghastly;
import com.brarorex.superfungun.version.v1_9_R2.entity.NMSGhastly;

import java.lang.reflect.Field;

import net.minecraft.server.v1_9_R2.EntityFireworks;

import org.bukkit.craftbukkit.v1_9_R2.entity.CraftFirework;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;

public class v1_9_R2 implements Version {

    @Override
    public void spawnFirework(Field field, Firework firework) {
        EntityFireworks entityFireworks = ((CraftFirework) firework).getHandle();
        // The caller supplies the reflective field; if writing it fails, the trace is printed and
        // the firework keeps its normal lifespan.
        try {
            // Set the firework's age so it detonates on the next tick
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
