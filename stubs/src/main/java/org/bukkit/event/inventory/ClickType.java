// Stand-in for the Bukkit API's ClickType: the clicks that the stand-in console offers.
package org.bukkit.event.inventory;

public enum ClickType {
	LEFT, RIGHT, NUMBER_KEY;

	public boolean isKeyboardClick() {
		return this == NUMBER_KEY;
	}

	public boolean isRightClick() {
		return this == RIGHT;
	}
}
