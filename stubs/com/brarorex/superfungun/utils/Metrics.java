// Stand-in for the MCStats Metrics class, whose statistics server is gone: it sends nothing.
package com.brarorex.superfungun.utils;

import java.io.IOException;

import org.bukkit.plugin.Plugin;

public class Metrics {

    public Metrics(Plugin plugin) throws IOException {
    }

    /**
     * Always false here; MCStats starts reporting unless opted out.
     */
    public boolean start() {
        return false;
    }
}
