/*
 * Guards the shared shop inventory and turns clicks on its items into purchases. Clicks there are
 * cancelled so items cannot be moved. A click on a filled shop slot reads shop-items.<slot>,
 * checks the balance against its price, runs its console commands, sends its optional message and
 * deducts the price. Inherited TokenHandler helpers write purchases to the same token file.
 */
package net.lorverex.tokens;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class TokenListener extends TokenHandler implements Listener {

	public TokenListener(Tokens instance) {
		super(instance);
	}
	
	public Inventory tokenShop = TokenHandler.tokenShop;
	public FileConfiguration coreConfig = Tokens.defaultConfig;
	
	@EventHandler
	public void onTokenShopClick(InventoryClickEvent evt) {
		String prefix = color(coreConfig.getString("TOKENS_PREFIX"));
		Player player = (Player) evt.getWhoClicked();
		
		// Clicks in any other inventory pass through untouched.
		if(!evt.getInventory().equals(tokenShop)) return;
		
		if(evt.isRightClick()) {
			evt.setCancelled(true);
		}
		
		if(evt.getClick().isKeyboardClick()) {
			evt.setCancelled(true);
		}
		
		// Cases fall through, so every listed action name ends with the click cancelled.
		switch(evt.getAction().name()) {
			case "PICKUP_SOME":
				evt.setCancelled(true);
			case "PICKUP_ALL":
				evt.setCancelled(true);
			case "PLACE_ONE":
				evt.setCancelled(true);
			case "PLACE_ALL":
				evt.setCancelled(true);
			case "SWAP_WITH_CURSOR":
				evt.setCancelled(true);
			case "DROP_ONE_CURSOR":
				evt.setCancelled(true);
			case "PLACE_SOME":
				evt.setCancelled(true);
			case "MOVE_TO_OTHER_INVENTORY":
				evt.setCancelled(true);
			case "DROP_ALL_CURSOR":
				evt.setCancelled(true);
			case "COLLECT_TO_CURSOR":
				evt.setCancelled(true);
			case "NOTHING":
				evt.setCancelled(true);
			case "PICKUP_HALF":
				evt.setCancelled(true);
			case "PICKUP_ONE":
				evt.setCancelled(true);
		}
		
		// This runs first because getClickedInventory returns null for a click outside the window.
		if(evt.getRawSlot() == InventoryView.OUTSIDE) {
			evt.setCancelled(true);
			return;
		}
		
		if(evt.getClickedInventory().getType() == InventoryType.PLAYER) {
			evt.setCancelled(true);
			return;
		}
		
		if(evt.getInventory().getItem(evt.getRawSlot()) == null) {
			evt.setCancelled(true);
			return;
		}
		
		int slot = evt.getRawSlot();
		
		if(!hasTokens(player)) {
			player.sendMessage(prefix+(color(coreConfig.getString("TOKENS_PURCHASE_FAILURE"))));
			evt.setCancelled(true);
			return;
		}
		
		int price = coreConfig.getInt("shop-items."+slot+".price");
		
		if(getTokenBalance(player) < price) {
			player.sendMessage(prefix+(color(coreConfig.getString("TOKENS_PURCHASE_FAILURE"))));
			evt.setCancelled(true);
			return;
		}
		
		for(String str : coreConfig.getStringList("shop-items."+slot+".console-commands")) {
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), 
					color(str.replace("{username}", player.getName()))
					);
		}
		
		if(coreConfig.contains("shop-items."+slot+".message"))
			player.sendMessage(prefix+(color((coreConfig.getString("shop-items."+slot+".message").replace("%price", String.valueOf(price))))));
		
		// Deduction follows the commands: with balance 50 and price 30 the player is left with 20.
		tokenConfig.set(player.getUniqueId().toString()+".Balance", tokenConfig.getInt(player.getUniqueId().toString()+".Balance")-price);
		saveConfig();
		
		return;
		
	}

}
