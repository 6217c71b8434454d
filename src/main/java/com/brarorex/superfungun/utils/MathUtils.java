/*
 * Holds one shared Random and draws inclusive random integers from it.
 */
package com.brarorex.superfungun.utils;

import java.util.Random;

public class MathUtils {

    private static final Random random = new Random();

    public static Random getRandom() { return random; }

    public static final int random(int min, int max) {
        // The bound max-min+1 makes max reachable, so random(2,5) returns 2 to 5.
        return min + random.nextInt(max - min + 1);
    }
}
