/*
 * Handles the plugin's player-only command: with no argument it prints an intro, and the first
 * argument picks help, the gun selector menu, or the admin actions reload, setcooldown, setslot
 * and getcooldown. Settings are read from and written to the plugin config through
 * Main.getInstance(), and message texts come from its messages file, put after the configured
 * Prefix. Each player's selector inventory is kept in the shared Listeners.fungunselector map,
 * which reload empties. Reload and setslot both take the gun item out of each online player's
 * inventory and hand it back at the configured slot in enabled worlds. Unmatched subcommands, and
 * admin subcommands without permission, end at the Unknown-Command message.
 */
package com.brarorex.superfungun;

import com.brarorex.superfungun.utils.ItemBuilder;
import com.brarorex.superfungun.utils.Utils;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class Commands implements CommandExecutor {

    /**
     * Every path returns true, so Bukkit never falls back to printing the command's usage text,
     * even for unknown or refused subcommands.
     */
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

        // Non-player senders are turned away first, so each later cast of sender to Player holds.
        if(!(sender instanceof Player)) {

            sender.sendMessage(Utils.replace("&cYou can't use this command from console!"));
            return true;

        }

        // A bare command with no arguments only shows the two configured intro lines and never
        // reaches the subcommand checks below.
        if(args.length == 0) {

            Player p = (Player) sender;
            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Main.getInstance().getMessages().getString("FunGun-Messages.Command-FirstLine")));
            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Main.getInstance().getMessages().getString("FunGun-Messages.Command-SecondLine")));
            return true;

        }

        else if (args[0].equalsIgnoreCase("help")) {

            final Player p = (Player) sender;

            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fCommands Help")));
            p.sendMessage(Utils.replace("&a-> &8/&bsuperfg selector"));
            // Admin-only subcommands are listed only to senders holding superfungun.admin, the
            // same node those subcommands check before acting.
            if(p.hasPermission("superfungun.admin")) {
                p.sendMessage(Utils.replace("&a-> &8/&bsuperfg reload"));
                p.sendMessage(Utils.replace("&a-> &8/&bsuperfg setslot &8<&fNumber&8>"));
                p.sendMessage(Utils.replace("&a-> &8/&bsuperfg setcooldown &8<&fNumber&8>"));
                p.sendMessage(Utils.replace("&a-> &8/&bsuperfg getcooldown"));
            }

            return true;

        }

        else if (args[0].equalsIgnoreCase("selector")) {

            final Player p = (Player) sender;

            // Enabled-Worlds is read as a raw list and matched against the player's world name, so
            // the menu opens only in listed worlds; the entries must be exact world names.
            if(!((List<?>) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(p.getWorld().getName())) {
                p.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Could-Not-Open"))));
                return true;
            }

            // The selector is built once per player and cached in the shared map, so later calls
            // reopen the same Inventory object instead of creating a new one.
            Inventory funGunSelector = Listeners.fungunselector.get(p);

            if(funGunSelector == null) {

                // 18 slots make two rows of nine; only slots 0 to 4 are filled below, one item per
                // gun type, and the rest stay empty.
                funGunSelector = Bukkit.createInventory(p, 18, Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Gun-Inventory-Name")));

                Listeners.fungunselector.put(p, funGunSelector);

                // Names and lores are cast straight to String from the messages file, so each key
                // is expected to hold plain text.
                funGunSelector.setItem(0, ItemBuilder.createItem(Material.SNOW_BALL, 1, 0,
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Inv-Name"),
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Inv-Lore")));

                funGunSelector.setItem(1, ItemBuilder.createItem(Material.BONE, 1, 0,
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Inv-Name"),
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.EnderWoofs-Inv-Lore")));

                funGunSelector.setItem(2, ItemBuilder.createItem(Material.EGG, 1, 0,
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Inv-Name"),
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Sheegs-Inv-Lore")));

                funGunSelector.setItem(3, ItemBuilder.createItem(Material.PORK, 1, 0,
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Inv-Name"),
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Pigothy-Inv-Lore")));

                funGunSelector.setItem(4, ItemBuilder.createItem(Material.GHAST_TEAR, 1, 0,
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Inv-Name"),
                        (String) Main.getInstance().getMessages().get("FunGun-Messages.Ghastly-Inv-Lore")));

            }

            if(Listeners.fungunselector.containsKey(p)) {
                // The cached inventory is opened and then updateInventory is called so the client
                // shows the current contents.
                p.openInventory(Listeners.fungunselector.get(p));
                p.updateInventory();
            }

            return true;

        }

        else if(args[0].equalsIgnoreCase("reload")) {

            final Player p = (Player) sender;
            if(p.hasPermission("superfungun.admin")) {

                // The config is reloaded from disk first, and each check below then replaces a bad
                // value in memory with a default; for example a Slot of 40 or 0 both become 2.
                Main.getInstance().reloadConfig();
                if(!Main.getInstance().getConfig().isBoolean("FunGun-Item.Give-on-Join")) Main.getInstance().getConfig().set("FunGun-Item.Give-on-Join", true);

                if(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") > 36) Main.getInstance().getConfig().set("FunGun-Item.Slot", 2);
                if(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") < 1) Main.getInstance().getConfig().set("FunGun-Item.Slot", 2);
                if(Main.getInstance().getConfig().isString("FunGun-Item.Slot")) Main.getInstance().getConfig().set("FunGun-Item.Slot", 2);

                if(!Main.getInstance().getConfig().isString("FunGun-Item.Material")) Main.getInstance().getConfig().set("FunGun-Item.Material", "BLAZE_ROD");
                if(Main.getInstance().getConfig().isInt("FunGun-Item.Material")) Main.getInstance().getConfig().set("FunGun-Item.Material", "BLAZE_ROD");

                if(Main.getInstance().getConfig().isString("FunGun-Item.Data")) Main.getInstance().getConfig().set("FunGun-Item.Data", 0);

                if(!Main.getInstance().getConfig().isBoolean("FunGun-Item.Cooldown-Enable")) Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Enable", true);
                // Cooldown-Time keeps the same 1 to 1000 range that setcooldown enforces; 0 or
                // 1500 both fall back to 3.
                if(Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") > 1000) Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Time", 3);
                if(Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") < 1) Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Time", 3);
                if(Main.getInstance().getConfig().isString("FunGun-Item.Cooldown-Time")) Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Time", 3);
                if(!Main.getInstance().getConfig().isBoolean("FunGun-Item.Cooldown-Messages")) Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Messages", true);

                // Turns on copying of default values into the loaded config, after the manual
                // corrections above.
                Main.getInstance().getConfig().options().copyDefaults(true);
                // Messages are reloaded here, before the loop, so the gun name and lore handed out
                // below come from the fresh file.
                Main.getInstance().reloadMessages();

                // Each online player gets the gun refreshed so a changed material, data value or
                // slot takes effect at once.
                for(Player all : Bukkit.getOnlinePlayers()) {

                    if(all.getOpenInventory().equals(Listeners.fungunselector)) all.closeInventory();

                    // Emptying the map makes the next selector command rebuild each menu with the
                    // reloaded message texts.
                    Listeners.fungunselector.clear();
                    // Material.valueOf needs the config string to match a Material constant name
                    // exactly; every stack of that material is removed, not just the gun.
                    all.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
                    if(Main.getInstance().getConfig().getBoolean("FunGun-Item.Give-on-Join")){
                        if(((List<?>) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(all.getWorld().getName())){
                            // Slot is stored 1-based, so a configured 3 goes to inventory index 2;
                            // the 1 to 36 range maps onto indices 0 to 35.
                            all.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));

                        }
                        else {
                            if(!((List<?>) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(all.getWorld().getName())) {
                                all.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
                                all.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + "&cWe couldn't send you the FunGun Item!"));
                            }
                        }
                    }

                }

                // Only senders with superfungun.admin reach this success message; others drop out
                // of this branch to the Unknown-Command message at the end.
                p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fYou succesfuly reloaded the plugin.")));
                return true;

            }

        }

        else if(args[0].equalsIgnoreCase("setcooldown")) {
            final Player p = (Player) sender;

            if(p.hasPermission("superfungun.admin")) {
                // With only the subcommand given there is no number to read, so the usage hint is
                // shown before args[1] is touched.
                if(args.length == 1) {
                    p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cInvalid argument! Please use &8/&bsuperfg setcooldown &8<&aNumber&8>")));
                    return true;
                }

                try {

                    if(sender.hasPermission("superfungun.admin")) {
                        // parseInt throws NumberFormatException for input like "abc" or "2.5",
                        // which the catch below turns into a message.
                        final int cooldown = Integer.parseInt(args[1]);
                        // Accepted values run from 1 to 1000 seconds; 0 or negative is refused
                        // with a pointer to Cooldown-Enable for turning the cooldown off.
                        if(cooldown > 1000) {
                            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cUnable to set a cooldown higher than 1000 seconds!")));
                            return true;
                        }
                        else if(cooldown < 1) {
                            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cUnable to set a cooldown lower than 1 second! If you want to disable the cooldown set in config Cooldown-Enable to false.")));
                            return true;

                        }
                        // The value is set in memory first and saved to disk in both message
                        // branches below, so the stored config and the live config agree.
                        Main.getInstance().getConfig().set("FunGun-Item.Cooldown-Time", cooldown);

                        // A cooldown of exactly 1 gets the singular "second"; for example 5 prints
                        // "5 seconds".
                        if(cooldown == 1) {
                            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fThe cooldown has been set to &b" + cooldown + " &fsecond.")));
                            Main.getInstance().saveConfig();
                            return true;
                        }
                        p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fThe cooldown has been set to &b" + cooldown + " &fseconds.")));
                        Main.getInstance().saveConfig();
                        return true;
                    }

                } catch (NumberFormatException e) {
                    p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cThe cooldown must be a number!")));
                    return true;
                }
            }

        }
        else if(args[0].equalsIgnoreCase("setslot")) {
            final Player p = (Player) sender;

            if(p.hasPermission("superfungun.admin")) {
                if(args.length == 1) {
                    p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cInvalid argument! Please use &8/&bsuperfg setslot &8<&aNumber&8>")));
                    return true;
                }

                try {

                    if(sender.hasPermission("superfungun.admin")) {
                        // Slot uses the same 1-based range of 1 to 36 that reload enforces,
                        // checked before anything is changed.
                        final int slot = Integer.parseInt(args[1]);
                        if(slot > 36) {
                            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cUnable to set slot higher than 36!")));
                            return true;
                        }
                        else if(slot < 1) {
                            p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cUnable to set slot lower than 1!")));
                            return true;

                        }

                        // The new slot must be stored before the gun is handed out again
                        Main.getInstance().getConfig().set("FunGun-Item.Slot", slot);

                        // As in reload, the old gun is removed from each online player and given
                        // again, now at the new slot, so it moves without a rejoin.
                        for(Player all : Bukkit.getOnlinePlayers()) {

                            all.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));

                            if(Main.getInstance().getConfig().getBoolean("FunGun-Item.Give-on-Join")){
                                if(((List<?>) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(all.getWorld().getName())){
                                    // Index is slot minus one, so setting slot 9 places the gun at
                                    // index 8.
                                    all.getInventory().setItem(Main.getInstance().getConfig().getInt("FunGun-Item.Slot") - 1, ItemBuilder.createItem(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")), 1, Main.getInstance().getConfig().getInt("FunGun-Item.Data"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Name"), (String) Main.getInstance().getMessages().get("FunGun-Messages.Meowballs-Gun-Lore")));

                                } else {
                                    if(!((List<?>) Main.getInstance().getConfig().get("FunGun-Item.Enabled-Worlds")).contains(all.getWorld().getName())) {
                                        all.getInventory().remove(Material.valueOf((String) Main.getInstance().getConfig().get("FunGun-Item.Material")));
                                        all.sendMessage(Utils.replace(Main.getInstance().getMessages().get("FunGun-Messages.Prefix") + "&cWe couldn't send you the FunGun item!"));
                                    }
                                }
                            }

                        }

                        // The slot number is joined into the text before Utils.replace, and the
                        // final period is appended after it.
                        p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fSlot has been set to &b" + slot) + "."));
                        // Saved only after the gun has been handed out again; a bad Material name
                        // would throw before this line and leave the change unsaved.
                        Main.getInstance().saveConfig();
                        return true;
                    }

                } catch (NumberFormatException e) {
                    p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&cSlot must be a number!")));
                    return true;
                }
            }

        }
        else if(args[0].equalsIgnoreCase("getcooldown")) {
            final Player p = (Player) sender;
            if(p.hasPermission("superfungun.admin")) {
                // Reads the in-memory config, so a value just set by setcooldown shows here even
                // before any reload; 1 gets the singular wording.
                if(Main.getInstance().getConfig().getInt("FunGun-Item.Cooldown-Time") == 1) {
                    p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fCurrently, the cooldown is set to &b" + Main.getInstance().getConfig().get("FunGun-Item.Cooldown-Time")) + Utils.replace(" &fsecond.")));
                    return true;
                }
                p.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Utils.replace("&fCurrently, the cooldown is set to &b" + Main.getInstance().getConfig().get("FunGun-Item.Cooldown-Time")) + Utils.replace(" &fseconds.")));
                return true;
            }
        }
        // Reached for unknown subcommands and for admin subcommands whose permission check failed,
        // since those branches do not return on their own.
        sender.sendMessage(Utils.replace(Main.getInstance().getMessages().getString("FunGun-Messages.Prefix") + Main.getInstance().getMessages().getString("FunGun-Messages.Unknown-Command")));
        return true;
    }

}
