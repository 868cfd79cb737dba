// Stand-in for the Bukkit API's InventoryAction: the actions that the stand-in console's clicks produce.
package org.bukkit.event.inventory;

public enum InventoryAction {
	NOTHING, PICKUP_ALL, PICKUP_HALF, HOTBAR_SWAP
}
