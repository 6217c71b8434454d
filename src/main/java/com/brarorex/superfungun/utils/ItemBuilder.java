/*
 * Builds an ItemStack with a coloured display name and lore from config-style strings, where '&'
 * becomes the section sign and '>' and '<' become arrow symbols.
 */
package com.brarorex.superfungun.utils;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder
{
    public static ItemStack createItem(final Material material, final Integer amount, final int data, final String name, final String lore) {
        // Data is cast to a byte, so values outside -128 to 127 wrap; for example, 300 becomes 44.
        ItemStack item = new ItemStack(material, amount, (byte)data);
        ItemMeta itemmeta = item.getItemMeta();
        // The name must be non-null. Lore may be null, in which case no lore is set.
        itemmeta.setDisplayName(name.replace("&", "\u00a7").replace(">", "\u25b6").replace("<", "\u25c0"));
        if (lore != null) {
            // '#' separates lore lines
            itemmeta.setLore(Arrays.asList(lore.replace("&", "\u00a7").replace(">", "\u25b6").replace("<", "\u25c0").split("#")));
        }
        item.setItemMeta(itemmeta);
        return item;
    }

}
