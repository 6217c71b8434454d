// Stand-in for the v1_10_R1 server's EntityFireworks, so that the v1_10_R1 adapter compiles; never in the plug-in jar.
package net.minecraft.server.v1_10_R1;

public class EntityFireworks {
    private int ticksFlown;
    public int expectedLifespan;
}
