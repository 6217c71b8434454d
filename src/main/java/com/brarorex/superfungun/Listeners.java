/*
 * Bukkit listener that gives players a configurable gun item and turns right-clicks on it into one
 * of five effects. Which effect fires depends on the held item's display name: snowballs, two
 * ender pearls, two eggs, a flying pig that bursts into a firework, or a ghastly with sound and
 * particles. Left-clicks open a per-player selector inventory, and the remaining handlers block
 * drops, placement, pickup, some slot moves, pearl teleports, egg spawns and several kinds of
 * damage. State shared across handlers is the static maps `fungunselector` and `pig`, the static
 * `entities` list, and the instance list `gun` of players whose pig or ghastly is still running.
 * Settings come from `Main.getInstance().getConfig()` and text from `getMessages()`, and cooldowns
 * are tracked per player UUID and per gun key through `Cooldown`.
 */
package com.brarorex.superfungun;

import com.brarorex.superfungun.utils.Cooldown;
import com.brarorex.superfungun.utils.ItemBuilder;
import com.brarorex.superfungun.utils.MathUtils;
import com.brarorex.superfungun.utils.Particles;
import com.brarorex.superfungun.utils.Utils;
import com.brarorex.superfungun.version.Sounds;
import com.brarorex.superfungun.version.entity.Ghastly;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Material;
import org.bukkit.entity.Egg;
import org.bukkit.entity.EnderPearl;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.Snowball;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Every handler reads configuration at event time, so config changes apply to the next event
 * without rebuilding the listener.
 */
public class Listeners implements Listener {

    /**
     * One selector inventory per player, created on that player's first left-click and reopened as
     * the same instance afterwards.
     */
    public static HashMap<Player, Inventory> fungunselector = new HashMap();
    /**
     * Pig spawned by the Pigothy gun for each player; the delayed tasks look the pig up here by
     * player when they run instead of holding their own reference.
     */
    public static HashMap<Player, Pig> pig = new HashMap<Player, Pig>();
    /**
     * Names of players whose pig or ghastly effect is still active; a name present here makes
     * those two guns answer Already-in-Use, and the delayed cleanup tasks remove it.
     */
    List<String> gun = new ArrayList<String>();
    /**
     * Entities protected from all damage by onEntityDamage and used as particle and sound points
     * by the ghastly task.
     */
    public static ArrayList<Entity> entities = new ArrayList<Entity>();

    /**
     * Collects each projectile launched by the snowball, pearl and egg guns.
     */
    private List<Projectile> projectiles = new ArrayList<Projectile>();

    /**
     * HIGHEST priority makes this run after listeners at lower priorities, so its inventory
     * changes are applied last among them.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Every stack of the configured material is removed first, so the re-add below leaves
        // exactly one gun; `Material.valueOf` throws IllegalArgumentException if the configured
        // string is not a Material name.
        player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
        if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Give-on-Join")) {
            // Enabled-Worlds is read as a raw List of world names, and the current world must be
            // in it to get the gun.
            if (((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                // Slot is 1-based in config, so Slot 1 becomes inventory index 0; the new item
                // carries the Meowballs name and lore, so a fresh gun always starts as the
                // snowball gun.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));
            } else if (!((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
            }
        }
    }

    /**
     * Same steps as join, run whenever a player enters another world, so the gun appears or
     * disappears according to the new world's entry in Enabled-Worlds.
     */
    @EventHandler
    public void onPlayerChangedWorld(PlayerChangedWorldEvent event) {
        Player player = event.getPlayer();
        player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
        if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Give-on-Join")) {
            if (((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));
            } else if (!((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
            }
        }
    }

    /**
     * Right-click dispatcher: five separate checks compare the held item's display name with a
     * configured gun name after turning `&` into `§`, the colour-code character used in item
     * names. Only the block whose name matches does anything.
     */
    @EventHandler
    public void onPlayerInteractFunGun(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        // Left clicks fall through here and are handled by onPlayerInteractFunGunSelector.
        if (event.getAction() == Action.RIGHT_CLICK_AIR || event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // These guards return on items without meta or display name, so the later
            // `getDisplayName().equals` calls have a non-null name to compare.
            if (event.getItem() == null) return;
            if (event.getItem().getItemMeta() == null) return;
            if (event.getItem().getItemMeta().getDisplayName() == null) return;

            if (player.getItemInHand() != null && player.getItemInHand().getItemMeta().getDisplayName().equals((Main.getInstance().getMessages().getString("FunGun-Messages.Meowballs-Gun-Name").replace("&", "§")))) {
                // Each gun uses its own cooldown key, so a cooldown on one gun does not block the
                // others.
                if (!Cooldown.isInCooldown(player.getUniqueId(), "FunGunMeowballs")) {
                    // Cancelling stops the held item's normal right-click use from happening
                    // alongside the gun effect.
                    event.setCancelled(true);
                    // The cooldown length in seconds comes from Cooldown-Time, but it is only
                    // started below when Cooldown-Enable is true.
                    Cooldown cooldown = new Cooldown(player.getUniqueId(), "FunGunMeowballs", Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time"));
                    // The launched snowball's hit is handled in onProjectileHit, which shows
                    // hearts, lava and snow particles and plays a meow to the shooter.
                    projectiles.add(player.launchProjectile(Snowball.class));
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        cooldown.start();
                } else {
                    // With Cooldown-Time 1 the Cooldown-First text is used and `%second%` is
                    // replaced; any other value uses Cooldown-Second with `%seconds%`, so a time
                    // of 5 reads as 5 in that text.
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Messages")) {
                        if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                            player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-First").replace("%second%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                            // Returning here skips the updateInventory call that the plural branch
                            // reaches.
                            return;
                        }
                        player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-Second").replace("%seconds%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                    }
                    // Resends the inventory to the client so the held item shows correctly after
                    // the cancelled interaction.
                    player.updateInventory();
                }
            }
            // EnderWoofs fires two pearls per click; onPlayerTeleport cancels pearl teleports, so
            // the shooter stays in place.
            if (player.getInventory().getItemInHand().getItemMeta().getDisplayName().equals((Main.getInstance().getMessages().getString("FunGun-Messages.EnderWoofs-Gun-Name").replace("&", "§")))) {
                if (!Cooldown.isInCooldown(player.getUniqueId(), "FunGunEnderWoofs")) {
                    event.setCancelled(true);
                    Cooldown cooldown = new Cooldown(player.getUniqueId(), "FunGunEnderWoofs", Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time"));
                    projectiles.add(player.launchProjectile(EnderPearl.class));
                    projectiles.add(player.launchProjectile(EnderPearl.class));
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        cooldown.start();
                } else {
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Messages")) {
                        if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                            player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-First").replace("%second%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                            return;
                        }
                        player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-Second").replace("%seconds%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                    }
                    player.updateInventory();
                }
            }
            // Sheegs fires two eggs per click; onCreatureSpawn cancels egg-caused spawns, so no
            // chickens appear.
            if (player.getItemInHand() != null && player.getItemInHand().getItemMeta().getDisplayName().equals((Main.getInstance().getMessages().getString("FunGun-Messages.Sheegs-Gun-Name").replace("&", "§")))) {
                if (!Cooldown.isInCooldown(player.getUniqueId(), "FunGunSheegs")) {
                    event.setCancelled(true);
                    Cooldown cooldown = new Cooldown(player.getUniqueId(), "FunGunSheegs", Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time"));
                    projectiles.add(player.launchProjectile(Egg.class));
                    projectiles.add(player.launchProjectile(Egg.class));
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        cooldown.start();
                } else {
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Messages")) {
                        if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                            player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-First").replace("%second%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                            return;
                        }
                        player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-Second").replace("%seconds%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                    }
                    player.updateInventory();
                }
            }

            // PIG
            if (player.getItemInHand() != null && player.getItemInHand().getItemMeta().getDisplayName().equals((Main.getInstance().getMessages().getString("FunGun-Messages.Pigothy-Gun-Name").replace("&", "§")))) {
                // A player already in `gun` gets Already-in-Use and nothing is spawned, even when
                // the cooldown has expired.
                if (gun.contains(player.getName())) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-in-Use")));
                } else if (!Cooldown.isInCooldown(player.getUniqueId(), "FunGunPigothy")) {
                    event.setCancelled(true);
                    Cooldown cooldown = new Cooldown(player.getUniqueId(), "FunGunPigothy", Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time"));

                    // The pig lives 30 ticks, about 1.5 seconds, so the player is marked busy when
                    // the cooldown is shorter than 2 seconds or disabled. For example,
                    // Cooldown-Time 1 adds the name, while Cooldown-Time 5 with cooldowns on
                    // leaves the cooldown to block reuse.
                    if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") < 2) {
                        gun.add(player.getName());
                    }
                    else if (!Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        gun.add(player.getName());

                    // Spawned two blocks above the player and stored in `pig`, because both
                    // scheduled tasks read it back from this map.
                    pig.put(player, player.getWorld().spawn(player.getLocation().add(0, 2, 0), Pig.class));
                    // DAMAGE_RESISTANCE for 80 ticks (4 seconds) at amplifier 100; onEntityDamage
                    // also cancels all damage to pigs.
                    pig.get(player).addPotionEffect(new PotionEffect(PotionEffectType.DAMAGE_RESISTANCE, 80, 100));
                    // Launches the pig along the player's look direction at 1.5 times the unit
                    // vector.
                    pig.get(player).setVelocity(player.getLocation().getDirection().multiply(1.5));
                    pig.get(player).setSaddle(false);
                    pig.get(player).setBaby();

                    // particles
                    final int task = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            Particles.REDSTONE.display(0, 0, 0, 0, 60, pig.get(player).getLocation(), 50);
                        }
                    }, 0, 0);

                    // firework burst and pig removal after the flight
                    new BukkitRunnable() {
                        private Field field;

                        @Override
                        public void run() {
                            Firework firework = (Firework) pig.get(player).getWorld().spawnEntity(pig.get(player).getLocation(), EntityType.FIREWORK);
                            FireworkMeta fireworkMeta = firework.getFireworkMeta();
                            // Each RGB channel is `nextInt(255)`, giving 0 to 254, for the two
                            // colours of a large-ball firework with a trail.
                            fireworkMeta.addEffect(FireworkEffect.builder().trail(true).flicker(false).withColor(Color.fromRGB(MathUtils.getRandom().nextInt(255), MathUtils.getRandom().nextInt(255), MathUtils.getRandom().nextInt(255)), Color.fromRGB(MathUtils.getRandom().nextInt(255), MathUtils.getRandom().nextInt(255), MathUtils.getRandom().nextInt(255))).with(FireworkEffect.Type.BALL_LARGE).build());
                            fireworkMeta.setPower(1);
                            firework.setFireworkMeta(fireworkMeta);
                            try {
                                // Looks up the server's internal firework class by reflection,
                                // using the version package name from Utils.getServerVersion. If
                                // the lookup throws, the stack trace is printed and the field
                                // remains null when passed on.
                                field = Class.forName("net.minecraft.server." + Utils.getServerVersion() + ".EntityFireworks").getDeclaredField("ticksFlown");
                                field.setAccessible(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Passes the field and firework to the version-specific handler.
                            Main.getInstance().getVersion().spawnFirework(field, firework);
                            // Sparks are shown at the pig's location before the pig is removed,
                            // since the location is read from the pig itself.
                            Particles.FIREWORKS_SPARK.display(0.7F, 0.5F, 0.5F, 0.5F, 15, pig.get(player).getLocation(), 50);
                            pig.get(player).remove();
                            // Stops the per-tick particle task; without this it would keep reading
                            // the pig from the map after removal.
                            Bukkit.getScheduler().cancelTask(task);
                            gun.remove(player.getName());
                        }
                    }.runTaskLater(Main.getInstance(), 30L);

                    // The pop sound plays for the shooter at pitch 0.1, immediately on launch.
                    player.playSound(player.getLocation(), Sounds.CHICKEN_EGG_POP.getSound(), 1F, 0.1F);

                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        cooldown.start();
                } else {
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Messages")) {
                        if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                            player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-First").replace("%second%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                            return;
                        }
                        player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-Second").replace("%seconds%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                    }
                    player.updateInventory();
                }
            }

            // The Ghastly gun follows the Pigothy pattern: busy check, cooldown check, spawn, then
            // delayed cleanup.
            if (player.getItemInHand() != null && player.getItemInHand().getItemMeta().getDisplayName().equals((Main.getInstance().getMessages().getString("FunGun-Messages.Ghastly-Gun-Name").replace("&", "§")))) {
                if (gun.contains(player.getName())) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-in-Use")));
                } else if (!(Cooldown.isInCooldown(player.getUniqueId(), "FunGunGhastly"))) {
                    event.setCancelled(true);
                    Cooldown cooldown = new Cooldown(player.getUniqueId(), "FunGunGhastly", Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time"));

                    // Cooldown times below 18 seconds mark the player busy for the ghastly's
                    // 300-tick lifetime. For example, 20 with cooldowns on does not add the name.
                    if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") < 18) {
                        gun.add(player.getName());
                    }

                    // With cooldowns disabled the name is also added, so `gun` alone blocks a
                    // second ghastly.
                    if (!Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        gun.add(player.getName());

                    // Created by the version handler and kept final so the delayed task can remove
                    // it.
                    final Ghastly ghastly = Main.getInstance().getVersion().spawnGhastly(player);

                    // particles
                    final int task = Bukkit.getScheduler().scheduleSyncRepeatingTask(Main.getInstance(), new Runnable() {
                        @Override
                        public void run() {
                            if (entities != null && !entities.isEmpty()) {
                                for (Entity entity : entities) {
                                    player.getWorld().spigot().playEffect(entity.getLocation(), Effect.WITCH_MAGIC, 0, 0, 0.2F, 0.2F, 0.2F, 0.2F, 5, 20);
                                }
                            }
                            if (MathUtils.getRandom().nextFloat() < 0.25) {
                                Entity entity = entities.get(MathUtils.getRandom().nextInt(entities.size()));
                                entity.getWorld().playSound(entity.getLocation(), MathUtils.getRandom().nextBoolean() ? Sounds.ENDERDRAGON_GROWL.getSound() : Sounds.WOLF_HOWL.getSound(), 0.5F, 1);
                            }
                        }
                    }, 0L, 8);

                    // Runs once after 300 ticks (15 seconds at 20 ticks per second): removes the
                    // ghastly, stops the effect task and frees the player.
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            ghastly.remove();
                            Bukkit.getScheduler().cancelTask(task);
                            gun.remove(player.getName());
                        }
                    }.runTaskLater(Main.getInstance(), 300L);

                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Enable"))
                        cooldown.start();
                } else {
                    if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Cooldown-Messages")) {
                        if (Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                            player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-First").replace("%second%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                            return;
                        }
                        player.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Cooldown-Second").replace("%seconds%", Main.getInstance().getConfig().getString("FunGun-Item.Cooldown-Time")))));
                    }
                    player.updateInventory();
                }
            }
        }
    }


    /**
     * Left-click handler that opens the gun selector; it matches only the configured material, not
     * the display name, so any item of that material opens it.
     */
    @EventHandler
    public void onPlayerInteractFunGunSelector(PlayerInteractEvent event) {
        Player player = event.getPlayer();

        if (event.getAction() == Action.LEFT_CLICK_AIR || event.getAction() == Action.LEFT_CLICK_BLOCK) {
            if (event.getItem() == null) return;
            if (event.getItem().getItemMeta() == null) return;
            if (event.getItem().getItemMeta().getDisplayName() == null) return;

            if (player.getInventory().getItemInHand().getType().equals(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")))) {
                Inventory funGunSelector = fungunselector.get(player);

                // Cancelled before the inventory is built so the left-click has no other effect.
                event.setCancelled(true);

                // Built once per player: an 18-slot (two-row) inventory titled from
                // Gun-Inventory-Name, with the five gun entries in slots 0 to 4 and the rest
                // empty.
                if (funGunSelector == null) {
                    funGunSelector = Bukkit.createInventory(player, 18, Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Inventory-Name")));
                    fungunselector.put(player, funGunSelector);

                    funGunSelector.setItem(0, ItemBuilder.createItem(Material.SNOW_BALL, 1, 0, (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Inv-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Inv-Lore")));
                    funGunSelector.setItem(1, ItemBuilder.createItem(Material.BONE, 1, 0, (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Inv-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Inv-Lore")));
                    funGunSelector.setItem(2, ItemBuilder.createItem(Material.EGG, 1, 0, (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Inv-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Inv-Lore")));
                    funGunSelector.setItem(3, ItemBuilder.createItem(Material.PORK, 1, 0, (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Inv-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Inv-Lore")));
                    funGunSelector.setItem(4, ItemBuilder.createItem(Material.GHAST_TEAR, 1, 0, (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Inv-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Inv-Lore")));
                }

                // True on both paths, because the inventory was either found in the map or just
                // put there.
                if (fungunselector.containsKey(player)) {
                    player.openInventory(fungunselector.get(player));
                    player.updateInventory();
                }
            }
        }
    }

    /**
     * Stops a block of the configured material from being placed.
     */
    @EventHandler
    public void onBlockPlace(BlockPlaceEvent event) {
        if (event.getBlock().getType().equals(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")))) {
            event.setCancelled(true);
        }
    }

    /**
     * Plays hit effects for snowballs, pearls and eggs shot by a player. Each sound plays to the
     * shooter at the shooter's own location, not at the impact point.
     */
    @EventHandler
    public void onProjectileHit(ProjectileHitEvent event) {
        if (event.getEntityType() == EntityType.SNOWBALL) {
            Projectile projectile = event.getEntity();

            if (projectile.getShooter() != null && projectile.getShooter() instanceof Player) {
                Player player = (Player) projectile.getShooter();

                Snowball snowball = (Snowball) projectile;

                Particles.HEART.display(0.7F, 0.5F, 0.5F, 1F, 15, snowball.getLocation(), 50);
                Particles.LAVA.display(0.7F, 0.5F, 0.5F, 0.5F, 15, snowball.getLocation(), 50);
                Particles.SNOWBALL.display(0, 0, 0, 0, 60, snowball.getLocation(), 50);
                player.playSound(player.getLocation(), Sounds.CAT_MEOW.getSound(), 1F, 1F);
            }
        } else if (event.getEntityType() == EntityType.ENDER_PEARL) {
            Projectile projectile = event.getEntity();

            if (projectile.getShooter() != null && projectile.getShooter() instanceof Player) {
                Player player = (Player) projectile.getShooter();

                EnderPearl enderPearl = (EnderPearl) projectile;

                Particles.PORTAL.display(0.7F, 0.5F, 0.5F, 1F, 30, enderPearl.getLocation(), 50);
                Particles.ENCHANTMENT_TABLE.display(0.7F, 0.5F, 0.5F, 1F, 15, enderPearl.getLocation(), 50);
                Particles.FIREWORKS_SPARK.display(0.7F, 0.5F, 0.5F, 0.5F, 15, enderPearl.getLocation(), 50);
                player.playSound(player.getLocation(), Sounds.WOLF_BARK.getSound(), 1F, 1F);
            }
        } else if (event.getEntityType() == EntityType.EGG) {
            Projectile projectile = event.getEntity();

            if (projectile.getShooter() != null && projectile.getShooter() instanceof Player) {
                Player player = (Player) projectile.getShooter();

                Egg egg = (Egg) projectile;

                Particles.VILLAGER_HAPPY.display(1F, 0.9F, 0.9F, 1F, 30, egg.getLocation(), 50);
                Particles.PORTAL.display(0.7F, 0.5F, 0.5F, 1F, 30, egg.getLocation(), 50);
                player.playSound(player.getLocation(), Sounds.SHEEP_IDLE.getSound(), 1F, 1F);
            }
        }
        // Runs for every projectile type, not only the three handled above, and removes the
        // projectile once its effects are played.
        event.getEntity().remove();
    }

    /**
     * Players without superfungun.admin cannot drop items of the configured material and get the
     * Drop-FunGun-Item message instead.
     */
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (!player.hasPermission("superfungun.admin")) {
            if (event.getItemDrop().getItemStack().getType().equals(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")))) {
                event.setCancelled(true);
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Drop-FunGun-Item"))));
            }
        }
    }

    /**
     * Clears every death drop for every player, so neither the gun nor anything else is dropped.
     */
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        event.getDrops().clear();
    }

    /**
     * Gives the gun back after respawn when Give-on-Join is set; `setItem` overwrites the
     * configured slot, so no second stack is added there.
     */
    @EventHandler
    public void onPlayerRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        if (Main.getInstance().getConfig().getBoolean("FunGun-Item.Give-on-Join")) {
            if (((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));
            } else if (!((List) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(player.getWorld().getName())) {
                player.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
            }
        }
    }

    /**
     * Cancels any damage dealt by snowballs, ender pearls or eggs, whoever threw them, so the
     * guns' projectiles never hurt anything.
     */
    @EventHandler
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        if (event.getDamager().getType() == EntityType.SNOWBALL || event.getDamager().getType() == EntityType.ENDER_PEARL || event.getDamager().getType() == EntityType.EGG) {
            event.setCancelled(true);
        }
    }

    /**
     * Two independent checks: entities in `entities` and every pig, from the gun or not, take no
     * damage.
     */
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (entities.contains(event.getEntity())) {
            event.setCancelled(true);
        }
        
        if (event.getEntity() instanceof Pig) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlayerPickupItem(PlayerPickupItemEvent event) {
        Player player = event.getPlayer();

        if (!player.hasPermission("superfungun.admin")) {
            if (event.getItem().getItemStack().equals(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")))) {}
            // For players without superfungun.admin every pickup is cancelled, whatever the item.
            event.setCancelled(true);
        } else {
            // Admins have the cancel flag cleared explicitly, which overrides a cancel set by
            // listeners that ran earlier.
            event.setCancelled(false);
        }
    }

    /**
     * Keeps non-admins from moving the gun out of its slot.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();

        if (!player.hasPermission("superfungun.admin")) {
            // `getSlot` is the index inside the clicked inventory, so with Slot 1 any click on
            // index 0 is cancelled, including index 0 of the selector. Hotbar swaps and
            // shift-moves are cancelled in any slot.
            if (event.getSlot() == Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1 || event.getAction() == InventoryAction.HOTBAR_MOVE_AND_READD || event.getAction() == InventoryAction.HOTBAR_SWAP || event.getAction() == InventoryAction.MOVE_TO_OTHER_INVENTORY) {
                event.setCancelled(true);
            }
        } else {
            event.setCancelled(false);
        }
    }

    @EventHandler
    public void onPlayerTeleport(PlayerTeleportEvent event) {
        // Cancels every ender pearl teleport, so pearls fired by EnderWoofs or thrown normally
        // never move the player.
        if (event.getCause() == PlayerTeleportEvent.TeleportCause.ENDER_PEARL) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onCreatureSpawn(CreatureSpawnEvent event) {
        // Cancels every spawn caused by a thrown egg, so Sheegs eggs never hatch chickens.
        if(event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.EGG) {
            event.setCancelled(true);
        }
    }
}
