// Stand-in for the v1_9_R2 server's CraftFirework, so that the v1_9_R2 adapter compiles; never in the plug-in jar.
package org.bukkit.craftbukkit.v1_9_R2.entity;

import net.minecraft.server.v1_9_R2.EntityFireworks;

public class CraftFirework {
    public EntityFireworks getHandle() {
        // Null here; CraftBukkit returns the entity handle.
        return null;
    }
}
