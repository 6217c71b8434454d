package com.brarorex.superfungun.version;

import org.bukkit.Sound;

public enum Sounds {
    CHICKEN_EGG_POP("ENTITY_CHICKEN_EGG"),
    ENDERDRAGON_GROWL("ENTITY_ENDERDRAGON_GROWL"),
    WOLF_HOWL("ENTITY_WOLF_HOWL"),
    CAT_MEOW("ENTITY_CAT_AMBIENT"),
    WOLF_BARK("ENTITY_WOLF_AMBIENT"),
    SHEEP_IDLE("ENTITY_SHEEP_AMBIENT"),
    ENDERMAN_TELEPORT("ENTITY_ENDERMEN_TELEPORT");

    // The name of the sound on 1.9 - 1.11 servers
    private final String newName;

    Sounds(String newName) {
        this.newName = newName;
    }

    // The sound of the running server: its 1.7/1.8 name, else its 1.9 - 1.11 name
    public Sound getSound() {
        try {
            // Tries the constant's own name first. If the server lacks it, valueOf throws, so
            // newName is tried, which throws too when also missing.
            return Sound.valueOf(name());
        } catch (IllegalArgumentException e) {
            return Sound.valueOf(newName);
        }
    }
}
