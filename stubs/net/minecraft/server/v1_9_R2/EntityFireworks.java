// Stand-in for the v1_9_R2 server's EntityFireworks, so that the v1_9_R2 adapter compiles; never in the plug-in jar.
package net.minecraft.server.v1_9_R2;

public class EntityFireworks {
    private int ticksFlown;
    public int expectedLifespan;
}
