// Stand-in for the Bukkit API's InventoryClickEvent: a click in the inventory window that a player has open.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {
	private final HumanEntity whoClicked;
	private final Inventory inventory;
	private final Inventory clickedInventory;
	private final int rawSlot;
	private final ClickType click;
	private final InventoryAction action;
	private boolean cancelled;

	/**
	 * Takes both inventories directly, whereas Bukkit's constructor takes a view and slot type and
	 * derives them from the raw slot.
	 */
	public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory, Inventory clickedInventory, int rawSlot, ClickType click, InventoryAction action) {
		this.whoClicked = whoClicked;
		this.inventory = inventory;
		this.clickedInventory = clickedInventory;
		this.rawSlot = rawSlot;
		this.click = click;
		this.action = action;
	}

	public HumanEntity getWhoClicked() {
		return whoClicked;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Inventory getClickedInventory() {
		return clickedInventory;
	}

	public int getRawSlot() {
		return rawSlot;
	}

	public ClickType getClick() {
		return click;
	}

	public boolean isRightClick() {
		return click.isRightClick();
	}

	public InventoryAction getAction() {
		return action;
	}

	public void setCancelled(boolean cancel) {
		this.cancelled = cancel;
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
