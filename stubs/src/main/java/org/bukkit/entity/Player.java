// Stand-in for the Bukkit API's Player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Unlike Bukkit's Player, this declares only two methods of its own.
 */
public interface Player extends HumanEntity, CommandSender {
	UUID getUniqueId();

	InventoryView openInventory(Inventory inventory);
}
