/*
 * Handles clicks in the gun-selector menu that Listeners.fungunselector holds for each player, and
 * gives the player the chosen fun gun. Any click inside that menu is cancelled, and then the
 * clicked slot, 0 to 4, picks one of five guns. Slot 0 needs no permission. Slots 1 to 4 each need
 * their own permission first. The handler then compares the held item's display name with the
 * gun's configured name, and finally builds the gun with ItemBuilder and puts it into the
 * configured hotbar slot. The menu closes after every handled choice.
 */
package com.brarorex.superfungun.inventories;

import com.brarorex.superfungun.Listeners;
import com.brarorex.superfungun.Main;
import com.brarorex.superfungun.utils.ItemBuilder;
import com.brarorex.superfungun.utils.Utils;
import com.brarorex.superfungun.version.Sounds;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;

public class FunGunInventory implements Listener {

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // The cast assumes the clicker is a Player, since getWhoClicked only promises a
        // HumanEntity.
        final Player player = (Player) event.getWhoClicked();
        // Clicks outside the inventory window are ignored entirely, so they are neither cancelled
        // nor handled.
        if (event.getSlotType() != InventoryType.SlotType.OUTSIDE) {
            if (event.getInventory() == null) {
                return;
            }
            if (event.getCurrentItem() == null) {
                return;
            }
            // Only the menu stored for this player counts. A click in the player's own inventory
            // while the menu is open is not equal to it, so it returns here and is left
            // uncancelled.
            if (!event.getClickedInventory().equals(Listeners.fungunselector.get(player))) {
                return;
            }
            // Cancelling before the slot checks stops items being taken out of the menu, including
            // slots above 4, which do nothing else.
            event.setCancelled(true);
            // This is null when the main-hand item has no meta. Null never equals a configured gun
            // name, so a player holding a plain item always receives the gun.
            final String held = player.getInventory().getItemInHand().hasItemMeta() ? player.getInventory().getItemInHand().getItemMeta().getDisplayName() : null;
            if (event.getSlot() == 0) {
                // The configured name has '&' turned into the section sign to match the colour
                // codes ItemBuilder writes into the display name. If the player already holds this
                // gun, nothing is replaced.
                if (Main.getInstance().getMessages().getString("FunGun-Messages.Meowballs-Gun-Name").replace("&", "\u00a7").equals(held)) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-Gun-Meowballs")));
                    player.closeInventory();
                    return;
                }
                // The configured slot is 1-based, so 1 is subtracted. For example, Slot 1 becomes
                // index 0, the first hotbar slot. Whatever sat there is overwritten.
                // Material.valueOf throws if the configured material is not an exact constant
                // name. All five guns share the same material, amount and data and differ only in
                // name and lore.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Set-to-Meowballs")));
                player.closeInventory();
            } else if (event.getSlot() == 1) {
                // EnderWoofs and each later gun need their own permission. On denial the player
                // gets a message and a sound, and the menu closes with no item given.
                if (!player.hasPermission("superfungun.gun.enderwoofs")) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Permission-Gun-EnderWoofs")));
                    player.playSound(player.getLocation(), Sounds.ENDERMAN_TELEPORT.getSound(), 1, 1);
                    player.closeInventory();
                    return;
                }
                // The permission check runs first, so a player without permission gets the
                // permission message even while holding this gun.
                if (Main.getInstance().getMessages().getString("FunGun-Messages.EnderWoofs-Gun-Name").replace("&", "\u00a7").equals(held)) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-Gun-EnderWoofs")));
                    player.closeInventory();
                    return;
                }
                // The item is built the same way as in slot 0, but with the EnderWoofs name and
                // lore from the messages file.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Gun-Lore")));
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Set-to-EnderWoofs")));
                player.closeInventory();
            } else if (event.getSlot() == 2) {
                // Slot 2 follows the same permission, held-name and replace sequence as slot 1,
                // for Sheegs.
                if (!player.hasPermission("superfungun.gun.sheegs")) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Permission-Gun-Sheegs")));
                    player.playSound(player.getLocation(), Sounds.ENDERMAN_TELEPORT.getSound(), 1, 1);
                    player.closeInventory();
                    return;
                }
                if (Main.getInstance().getMessages().getString("FunGun-Messages.Sheegs-Gun-Name").replace("&", "\u00a7").equals(held)) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-Gun-Sheegs")));
                    player.closeInventory();
                    return;
                }
                // The Sheegs gun goes into the same configured slot, replacing whichever gun was
                // there before.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Gun-Lore")));
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Set-to-Sheegs")));
                player.closeInventory();
            } else if (event.getSlot() == 3) {
                // Slot 3 checks the Pigothy permission before anything else.
                if (!player.hasPermission("superfungun.gun.pigothy")) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Permission-Gun-Pigothy")));
                    player.playSound(player.getLocation(), Sounds.ENDERMAN_TELEPORT.getSound(), 1, 1);
                    player.closeInventory();
                    return;
                }
                if (Main.getInstance().getMessages().getString("FunGun-Messages.Pigothy-Gun-Name").replace("&", "\u00a7").equals(held)) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-Gun-Pigothy")));
                    player.closeInventory();
                    return;
                }
                // The Pigothy gun is built from its own name and lore keys and written to the
                // shared gun slot.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Gun-Lore")));
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Set-to-Pigothy")));
                player.closeInventory();
            } else if (event.getSlot() == 4) {
                // Slot 4 is the last handled slot, for Ghastly. Any higher slot only gets the
                // earlier cancellation.
                if (!player.hasPermission("superfungun.gun.ghastly")) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Permission-Gun-Ghastly")));
                    player.playSound(player.getLocation(), Sounds.ENDERMAN_TELEPORT.getSound(), 1, 1);
                    player.closeInventory();
                    return;
                }
                if (Main.getInstance().getMessages().getString("FunGun-Messages.Ghastly-Gun-Name").replace("&", "\u00a7").equals(held)) {
                    player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Already-Gun-Ghastly")));
                    player.closeInventory();
                    return;
                }
                // The Ghastly gun replaces the item at the configured slot, just as the other
                // branches do.
                player.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Gun-Lore")));
                player.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix")) + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Set-to-Ghastly")));
                // Closing the menu ends the selection. A new choice needs the menu to be opened
                // again.
                player.closeInventory();
            }
        }
    }
}
