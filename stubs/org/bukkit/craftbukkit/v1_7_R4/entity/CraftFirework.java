// Stand-in for the v1_7_R4 server's CraftFirework, so that the v1_7_R4 adapter compiles; never in the plug-in jar.
package org.bukkit.craftbukkit.v1_7_R4.entity;

import net.minecraft.server.v1_7_R4.EntityFireworks;

public class CraftFirework {
    public EntityFireworks getHandle() {
        // Null here; CraftBukkit returns the entity handle.
        return null;
    }
}
