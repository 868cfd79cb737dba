// Stand-in for the Bukkit API's InventoryView.
package org.bukkit.inventory;

public interface InventoryView {
	int OUTSIDE = -999;
}
