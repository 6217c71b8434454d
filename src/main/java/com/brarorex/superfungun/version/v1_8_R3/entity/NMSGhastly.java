/*
 * Spawns a random number of pairs around a player, each an invisible bat ridden by an invisible
 * baby zombie wearing a random head item. Every entity goes into a local list and the shared
 * Listeners.entities collection. remove() despawns each entity and removes it from that shared
 * collection.
 */
package com.brarorex.superfungun.version.v1_8_R3.entity;

import com.brarorex.superfungun.Listeners;
import com.brarorex.superfungun.utils.MathUtils;
import com.brarorex.superfungun.version.entity.Ghastly;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class NMSGhastly implements Ghastly {
    /**
     * Every loop pass overwrites these fields, leaving only the last pair; remove() depends on the
     * entities list.
     */
    private Bat bat;
    private Zombie zombie;
    private List<Entity> entities = new ArrayList<Entity>();

    public NMSGhastly(Player shooter) {
        Location loc = shooter.getLocation().add(0, 5, 0);
        // 4 plus a MathUtils.random(4, 6) draw is recomputed at each check, so the pair count is
        // set while looping.
        for (int i = 0; i < (4 + MathUtils.random(4, 6)); i++) {
            bat = shooter.getWorld().spawn(shooter.getLocation(), Bat.class);
            bat.setNoDamageTicks(Integer.MAX_VALUE);
            bat.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1));

            zombie = shooter.getWorld().spawn(loc.clone().add(MathUtils.random(0, 1), 0, MathUtils.random(0, 2)), Zombie.class);
            zombie.setBaby(true);
            // This is called before setHelmet, so the helmet assigned afterwards is not replaced
            // by this call.
            zombie.getEquipment().setArmorContents(null);
            zombie.setNoDamageTicks(Integer.MAX_VALUE);
            zombie.addPotionEffect(new PotionEffect(PotionEffectType.INVISIBILITY, Integer.MAX_VALUE, 1));
            ItemStack head = new ItemStack(MathUtils.getRandom().nextBoolean() ? Material.JACK_O_LANTERN : Material.SKULL_ITEM);
            head.setDurability((short) (MathUtils.getRandom().nextBoolean() ? 0 : 1));
            zombie.getEquipment().setHelmet(head);
            // The zombie, placed 5 blocks above the player with small x and z offsets, becomes the
            // passenger of the bat at the player.
            bat.setPassenger(zombie);

            Listeners.entities.add(bat);
            Listeners.entities.add(zombie);
            entities.add(bat);
            entities.add(zombie);
        }
    }

    @Override
    public void remove() {
        for (Entity entity : entities) {
            entity.remove();
            Listeners.entities.remove(entity);
        }
    }
}
