// Stand-in for the v1_10_R1 server's CraftFirework, so that the v1_10_R1 adapter compiles; never in the plug-in jar.
package org.bukkit.craftbukkit.v1_10_R1.entity;

import net.minecraft.server.v1_10_R1.EntityFireworks;

public class CraftFirework {
    public EntityFireworks getHandle() {
        // Null here; CraftBukkit returns the entity handle.
        return null;
    }
}
