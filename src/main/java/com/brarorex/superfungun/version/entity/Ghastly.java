/*
 * Handle to something spawned that the caller can later take away by calling remove().
 */
package com.brarorex.superfungun.version.entity;

public interface Ghastly {
    void remove();
}
