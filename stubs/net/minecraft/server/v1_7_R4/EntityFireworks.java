// Stand-in for the v1_7_R4 server's EntityFireworks, so that the v1_7_R4 adapter compiles; never in the plug-in jar.
package net.minecraft.server.v1_7_R4;

public class EntityFireworks {
    private int ticksFlown;
    public int expectedLifespan;
}
