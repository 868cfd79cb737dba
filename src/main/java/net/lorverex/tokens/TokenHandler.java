/*
 * Handles the /token command and keeps token balances in the shared token YAML file. onCommand
 * branches on argument count and subcommand, checks permissions and input, then calls the balance
 * helpers. Each helper writes into tokenConfig and saves the whole file at once through
 * saveConfig. Balances live under each player's UUID as Name and Balance entries, created with
 * balance 0 before a player first receives tokens. The shop is one static inventory, refilled from
 * shop-items each time a player opens it and shared with the click listener.
 */
package net.lorverex.tokens;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TokenHandler implements CommandExecutor {
	
	/**
	 * The initializer looks the plugin up by name on the server; the constructor then overwrites
	 * it with the instance it is given.
	 */
	public Tokens instance = (Tokens) Bukkit.getServer().getPluginManager().getPlugin("Tokens");
	public TokenHandler(Tokens instance) {
		this.instance = instance;
	}

	/**
	 * These static fields copy Tokens' configs when this class first loads; onEnable loads the
	 * configs before creating the handler, and that order keeps them from being null here.
	 */
	public static FileConfiguration coreConfig = Tokens.defaultConfig;
	public static FileConfiguration tokenConfig = Tokens.tokenConfig;
	/**
	 * One shared shop inventory, sized by shop-size and titled by shop-prefix after color
	 * translation; TokenListener recognises shop clicks by comparing against this same object.
	 */
	public static Inventory tokenShop = Bukkit.createInventory(null, coreConfig.getInt("shop-size"), color(coreConfig.getString("shop-prefix")));
	
	/**
	 * Branches on argument count (0 to 3) and then on the subcommand name, ignoring case;
	 * returning true tells Bukkit not to print the usage text.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		String prefix = color(coreConfig.getString("TOKENS_PREFIX"));
		
		// The base tokens.token permission gates every subcommand, and most subcommands check
		// their own permission on top of it.
		if(!sender.hasPermission("tokens.token")) {
			sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
			return true;
		}
		if(args.length == 0) {
			for(String str : coreConfig.getStringList("TOKENS_HELP_MESSAGE")) {
				sender.sendMessage(color(str));
			}
			return true;
		}
		
		// A lone pay has no target or amount, so only the usage message is sent.
		if(args.length == 1) {
			if(args[0].equalsIgnoreCase("pay")) {
				sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_PAY_IMPROPER_USAGE")));
				return true;
			}
			
			if(args[0].equalsIgnoreCase("help")) {
				if(!sender.hasPermission("tokens.help")) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
					return true;
				}
				
				for(String str : coreConfig.getStringList("TOKENS_HELP_MESSAGE")) {
					sender.sendMessage(color(str));
				}
				return true;
			}
			if(args[0].equalsIgnoreCase("balance") || args[0].equalsIgnoreCase("bal")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_INVALID_SENDER")));
					return true;
				}
				
				Player user = (Player) sender;
				
				if(!user.hasPermission("tokens.balance")) {
					user.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
					return true;
				}
				
				// A player with no entry gets the zero-balance message rather than a balance
				// message showing 0.
				if(!hasTokens(user)) {
					user.sendMessage(prefix+color(coreConfig.getString("TOKENS_BALANCE_ZERO")));
					return true;
				}
				
				user.sendMessage(prefix+(color((coreConfig.getString("TOKENS_BALANCE_MESSAGE").replace("%amount", String.valueOf(getTokenBalance(user)))))));
				return true;
			}
			
			if(args[0].equalsIgnoreCase("shop")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_INVALID_SENDER")));
					return true;
				}
				
				Player user = (Player) sender;
				
				if(!user.hasPermission("tokens.shop")) {
					user.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NO_PERMISSION"))));
					return true;
				}
				
				// Refilling before each open picks up the configured items; loadInventory skips
				// stacks already present, so repeated opens add no duplicates.
				loadInventory(tokenShop);
				user.openInventory(tokenShop);
				
				return true;
			}
			
		}
		if(args.length == 2) {
			if(args[0].equalsIgnoreCase("pay")) {
				sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_PAY_IMPROPER_USAGE")));
				return true;
			}
			if(args[0].equalsIgnoreCase("balance") || args[0].equalsIgnoreCase("bal")) {
				if(!sender.hasPermission("tokens.balance.others")) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NO_PERMISSION"))));
					return true;
				}
				
				// Bukkit.getPlayer only finds online players, so an offline player's stored
				// balance is reported as offline here.
				Player target = Bukkit.getPlayer(args[1]);
				
				if(target == null) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_OFFLINE_PLAYER"))));
					return true;
				}
				
				if(!hasTokens(target)) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_BALANCE_OTHERS_ZERO").replace("%target", target.getName()))));
					return true;
				}
				
				sender.sendMessage(prefix+(color((coreConfig.getString("TOKENS_BALANCE_OTHERS_MESSAGE").replace("%amount", String.valueOf(getTokenBalance(target)))).replace("%target", target.getName()))));
				return true;
			}
			if(args[0].equalsIgnoreCase("giveall")) {
				if(!sender.hasPermission("tokens.giveall")) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
					return true;
				}
				
				
				// The first parse only validates: input such as abc sends the number-exception
				// message, and the value is parsed again below.
				try {
					Integer.parseInt(args[1]);
				} catch (NumberFormatException ex) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				int amount = Integer.parseInt(args[1]);
				
				// Zero and negatives are refused too, so 0 passes parsing but stops here.
				if (amount < 1) {
					sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				// Players without an entry get one first, so each receiver also has its Name
				// stored next to the Balance.
				for (Player target : Bukkit.getOnlinePlayers()) {
					if(!hasTokens(target)) {
						createTokenData(target);
					}
					
					giveTokens(target, amount);
				}
				
				sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_GIVEALL_SUCCESSFUL").replace("%amount", String.valueOf(amount))));
			}
			
			// Any two-argument input returns true here, including an unrecognised subcommand, so
			// no usage text is shown for it.
			return true;
		}
		if(args.length == 3) {
			if(args[0].equalsIgnoreCase("give")) {
				if(!sender.hasPermission("tokens.give")) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
					return true;
				}
				
				Player target = Bukkit.getPlayer(args[1]);
				
				if(target == null) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_OFFLINE_PLAYER")));
					return true;
				}
				
				try {
					Integer.parseInt(args[2]);
				} catch (NumberFormatException ex) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				int amount = Integer.parseInt(args[2]);
				
				if (amount < 1) {
					sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				// Creating the entry first records the Name alongside the Balance that giveTokens
				// writes.
				if(!hasTokens(target)) {
					createTokenData(target);
				}
				sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_GIVE_SUCCESSFUL").replace("%amount", String.valueOf(amount)).replace("%target", target.getName()))));
				giveTokens(target, amount);
				return true;
			}
			if(args[0].equalsIgnoreCase("take")) {
				if(!sender.hasPermission("tokens.take")) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_NO_PERMISSION")));
					return true;
				}
				
				Player target = Bukkit.getPlayer(args[1]);
				
				if(target == null) {
					sender.sendMessage(prefix+color(coreConfig.getString("TOKENS_OFFLINE_PLAYER")));
					return true;
				}
				
				try{
					Integer.parseInt(args[2]);
				} catch (NumberFormatException ex) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				int amount = Integer.parseInt(args[2]);
				
				// Unlike give, the check is amount < 0, so taking 0 is accepted.
				if (amount < 0) {
					sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				// getInt returns 0 for a missing path, so a player with no entry fails this check
				// unless the amount is 0; with balance 10 and amount 15 the take is refused.
				if(getTokenBalance(target) < amount) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_TAKE_FAILURE"))));
					return true;
				}
				if(!hasTokens(target)) {
					createTokenData(target);
				}
				sender.sendMessage(prefix+(color((coreConfig.getString("TOKENS_TAKE_SUCCESSFUL").replace("%amount", String.valueOf(amount)).replace("%target", target.getName())))));
				takeTokens(target, amount);
				return true;
			}
			if(args[0].equalsIgnoreCase("set")) {
				if(!sender.hasPermission("tokens.set")) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NO_PERMISSION"))));
					return true;
				}
				Player target = Bukkit.getPlayer(args[1]); 
				if(target == null) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_OFFLINE_PLAYER"))));
					return true;
				}
				
				try {
					Integer.parseInt(args[2]);
				} catch (NumberFormatException ex) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				int amount = Integer.parseInt(args[2]);
				
				// Setting 0 is accepted and leaves the entry in place with balance 0 rather than
				// removing it.
				if (amount < 0) {
					sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				if(!hasTokens(target)) {
					createTokenData(target);
				}
				sender.sendMessage(prefix+(color((coreConfig.getString("TOKENS_SET_SUCCESSFUL").replace("%amount", String.valueOf(amount)).replace("%target", target.getName())))));
				setTokens(target, amount);
				return true;
			}
			if(args[0].equalsIgnoreCase("pay")) {
				if(!(sender instanceof Player)) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_INVALID_SENDER"))));
					return true;
				}
				
				Player user = (Player) sender;
				if(!user.hasPermission("tokens.pay")) {
					user.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NO_PERMISSION"))));
					return true;
				} 
				
				Player target = Bukkit.getPlayer(args[1]); 
				if(target == null) {
					user.sendMessage(prefix+(color(coreConfig.getString("TOKENS_OFFLINE_PLAYER"))));
					return true;
				}
				
				try {
					Integer.parseInt(args[2]);
				} catch (NumberFormatException ex) {
					user.sendMessage(prefix+(color(coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				int amount = Integer.parseInt(args[2]);
				
				if (amount < 1) {
					sender.sendMessage(prefix+color((coreConfig.getString("TOKENS_NUMBER_EXCEPTION"))));
					return true;
				}
				
				// The target's entry is created before the sender's checks, so it exists even when
				// the payment is then refused.
				if(!hasTokens(target)) {
					createTokenData(target);
				}
				
				if(!hasTokens(user)) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_PAY_FAILURE"))));
					return true;
				}
				
				// With a balance of 20, paying 25 is refused; paying exactly 20 passes and leaves
				// the sender at 0.
				if(getTokenBalance(user) < amount) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_PAY_FAILURE"))));
					return true;
				}
				
				// Self-payment is checked only after the balance checks, so a player paying
				// themselves more than they hold gets the pay-failure message instead.
				if(target == user) {
					sender.sendMessage(prefix+(color(coreConfig.getString("TOKENS_PAY_YOURSELF_DENY"))));
					return true;
				}
				
				user.sendMessage(prefix+(color((coreConfig.getString("TOKENS_PAY_SUCCESSFUL").replace("%amount", String.valueOf(amount)).replace("%target", target.getName())))));
				payTokens(user, target, amount);
				return true;
			}
		}
		
		
		// No subcommand matched: returning false makes Bukkit show the command's usage
		return false;
	}
	
	/**
	 * Turns &-prefixed codes such as &a into Minecraft color codes for every message and shop
	 * text.
	 */
	public static String color(String str) {
		return ChatColor.translateAlternateColorCodes('&', str);
	}
	/**
	 * Reads <uuid>.Balance; a player without an entry reads as 0 because getInt falls back to 0.
	 */
	public static int getTokenBalance(Player player) {
		return tokenConfig.getInt(player.getUniqueId().toString()+".Balance");
	}
	/**
	 * True when anything exists under the player's UUID key, which createTokenData ensures by
	 * writing Name and Balance.
	 */
	public static boolean hasTokens(Player player) {
		return tokenConfig.contains(player.getUniqueId().toString());
	} 
	
	/**
	 * Writes the current name and a zero balance, then saves; on an existing entry this resets the
	 * balance to 0, which is why callers check hasTokens first.
	 */
	public void createTokenData(Player player) {
		tokenConfig.set(player.getUniqueId().toString()+".Name", player.getName());
		tokenConfig.set(player.getUniqueId().toString()+".Balance", 0);
		
		saveConfig();
	}
	/**
	 * A balance that would pass the int maximum stops at it rather than wrapping.
	 */
	public static void giveTokens(Player player, int amount) {
		// The sum is computed as a long before clamping: 2,147,483,000 plus 1,000 gives
		// 2,147,484,000, which is stored as 2,147,483,647.
		tokenConfig.set(player.getUniqueId().toString()+".Balance", (int) Math.min(Integer.MAX_VALUE, (long) tokenConfig.getInt(player.getUniqueId().toString()+".Balance")+amount));

		saveConfig();
	}
	/**
	 * Subtracts directly; the take command compares balance and amount beforehand, so from that
	 * path the result stays at 0 or above.
	 */
	public void takeTokens(Player player, int amount) {
		tokenConfig.set(player.getUniqueId().toString()+".Balance", tokenConfig.getInt(player.getUniqueId().toString()+".Balance")-amount);
		
		saveConfig();
	}
	public void setTokens(Player player, int amount) {
		tokenConfig.set(player.getUniqueId().toString()+".Balance", amount);
		
		saveConfig();
	}
	
	/**
	 * Debits the sender and credits the target (clamped as in giveTokens) in memory, then writes
	 * the file once after both changes.
	 */
	public void payTokens(Player user, Player target, int amount) {
		tokenConfig.set(user.getUniqueId().toString()+".Balance", tokenConfig.getInt(user.getUniqueId().toString()+".Balance")-amount);
		tokenConfig.set(target.getUniqueId().toString()+".Balance", (int) Math.min(Integer.MAX_VALUE, (long) tokenConfig.getInt(target.getUniqueId().toString()+".Balance")+amount));
		
		saveConfig();
	}
	
	/**
	 * Builds one stack per key under shop-items from its material, amount and material-id (used as
	 * the damage value), adding enchantments, name and lore. addItem places each new stack in the
	 * first free slot, while the listener reads price and commands by clicked slot number as the
	 * shop-items key.
	 */
	public void loadInventory(Inventory inv) {
		
		// getKeys(false) lists only the direct children, one per shop item.
		for (String slot : coreConfig.getConfigurationSection("shop-items").getKeys(false)) {
			String secPath = "shop-items."+slot+".";
			
			int id = coreConfig.getInt(secPath+"material-id");
			
			ItemStack stack = new ItemStack(
					Material.getMaterial(
							coreConfig.getString(secPath+"material")),
							coreConfig.getInt(secPath+"amount"),
							(short) id
							);
			
			// Enchantment keys are upper-cased to match Bukkit's names; addUnsafeEnchantment lets
			// the level exceed the vanilla maximum.
			for(String en : coreConfig.getConfigurationSection(secPath+"enchantments").getKeys(false)) {
				Enchantment enchantment = Enchantment.getByName(en.toUpperCase());
				int level = coreConfig.getInt(secPath+"enchantments."+en);
				
				stack.addUnsafeEnchantment(enchantment, level);
			}
			
			List<String> lore = coreConfig.getStringList(secPath+"lore");
			String name = coreConfig.getString(secPath+"name");
			
			ItemMeta meta = stack.getItemMeta();
			
			if(name != null)
				meta.setDisplayName(color(name));
			
			// Lore lines are colored into a new list; an empty list leaves the item's lore unset.
			if(lore != null && lore.size() > 0) {
				ArrayList<String> loreFinal = new ArrayList<String>();
				for(String str : lore) {
					loreFinal.add(color(str));
				}
				
				meta.setLore(loreFinal);
			}
			
			stack.setItemMeta(meta);
			
			// Skips a stack the inventory already holds identically, so reloading on every open
			// does not add copies.
			if(!inv.contains(stack))
				inv.addItem(stack);
		}
	}
	
	/**
	 * Writes the whole token config to the token file; on IOException the trace is printed and the
	 * in-memory balances stay changed.
	 */
	public static void saveConfig() {
		try {
			tokenConfig.save(Tokens.tokenFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
