/*
 * Exposes the server package version by delegating to Utils.getServerVersion.
 */
package com.brarorex.superfungun.version;

import com.brarorex.superfungun.utils.Utils;

public class ServerVersion {

    public static String getServerVersion() {
        return Utils.getServerVersion();
    }
}
