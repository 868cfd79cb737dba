// Stand-in for the Bukkit API's Inventory.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.event.inventory.InventoryType;

/**
 * Declares only four of Bukkit Inventory's methods.
 */
public interface Inventory {
	ItemStack getItem(int index);

	boolean contains(ItemStack item);

	HashMap<Integer, ItemStack> addItem(ItemStack... items);

	InventoryType getType();
}
