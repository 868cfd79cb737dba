/*
 * Runs the Tokens plug-in inside one StandInServer rooted in a temporary folder, feeds it console
 * lines and asserts on the text it prints. start seeds tokens.yml with 77 tokens for Keeper before
 * the plug-in loads, then reads back the config.yml in the plug-in's data folder. run clears the
 * shared buffer and returns only what its lines printed; msg rebuilds an expected reply from that
 * config, and answers looks for that reply in a line's output. Balances are read from tokens.yml
 * on disk, and each test joins players under its own names because all tests share the server.
 */
package net.lorverex.tokens;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// TokenHandler copies the configs into statics once, so one server serves every test.
class TokensTest {
	/**
	 * Static, so JUnit makes one directory for the whole class, and the single server uses it as
	 * its root.
	 */
	@TempDir
	static File folder;
	/**
	 * Every line the server prints lands here; run resets it, so it only ever holds the output of
	 * the latest run.
	 */
	static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	static StandInServer server;
	static FileConfiguration config;

	@BeforeAll
	static void start() throws Exception {
		// Written under plugins/Tokens, the data folder the server gives a plug-in named Tokens,
		// and keyed by Keeper's offline UUID, so the plug-in loads with Keeper's 77 already
		// stored.
		File tokens = new File(folder, "plugins/Tokens/tokens.yml");
		tokens.getParentFile().mkdirs();
		Files.write(tokens.toPath(), (uuid("Keeper") + ":\n  Name: Keeper\n  Balance: 77\n").getBytes(UTF_8));
		server = new StandInServer(folder, new PrintStream(output, true, "UTF-8"));
		server.load(TokensTest.class.getClassLoader());
		config = YamlConfiguration.loadConfiguration(new File(folder, "plugins/Tokens/config.yml"));
	}

	static String uuid(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
	}

	static FileConfiguration stored() {
		return YamlConfiguration.loadConfiguration(new File(folder, "plugins/Tokens/tokens.yml"));
	}

	/**
	 * A player with no stored entry reads as 0, since getInt gives 0 for a missing path.
	 */
	static int balance(String name) {
		return stored().getInt(uuid(name) + ".Balance");
	}

	static String color(String text) {
		return ChatColor.translateAlternateColorCodes('&', text);
	}

	static String run(String... lines) {
		output.reset();
		for (String line : lines) {
			server.handle(line);
		}
		return new String(output.toByteArray(), UTF_8);
	}

	/** The message under key with placeholders replaced in pairs, as sent to whoever typed the line. */
	static String msg(String who, String key, String... replace) {
		String text = config.getString(key);
		// replace holds placeholder and value pairs in turn: with "%amount", "5" every %amount
		// becomes 5. An odd count reads past the end and throws.
		for (int i = 0; i < replace.length; i += 2) {
			text = text.replace(replace[i], replace[i + 1]);
		}
		return "[" + who + "] " + color(config.getString("TOKENS_PREFIX") + text);
	}

	static String answers(String line, String key, String... replace) {
		String out = run(line);
		// The expected tag comes from the line's shape: "Pat /token pay Quin 20" matches the
		// pattern and expects [Pat], while "token bal owen" does not and expects the console's
		// [Server]. The whole output is the failure message.
		assertTrue(out.contains(msg(line.matches("\\w+ (/|click ).*") ? line.split(" ")[0] : "Server", key, replace)), out);
		return out;
	}

	@Test
	void enableShipsConfigAndKeepsStoredBalances() {
		assertTrue(config.contains("shop-items"));
		run("join Keeper");
		// 77 is the balance seeded in start, so the plug-in kept stored data when it enabled.
		answers("Keeper /token bal", "TOKENS_BALANCE_MESSAGE", "%amount", "77");
	}

	@Test
	void help() {
		for (String command : new String[] { "Hal /token", "Hal /token help" }) {
			String out = run("join Hal", command);
			for (String line : config.getStringList("TOKENS_HELP_MESSAGE")) {
				assertTrue(out.contains("[Hal] " + color(line)), out);
			}
		}
	}

	@Test
	void ownBalance() {
		run("join Olive");
		answers("Olive /token bal", "TOKENS_BALANCE_ZERO");
		run("token give Olive 5");
		answers("Olive /token balance", "TOKENS_BALANCE_MESSAGE", "%amount", "5");
		answers("token bal", "TOKENS_INVALID_SENDER");
	}

	@Test
	void othersBalance() {
		run("join Owen", "token give Owen 9");
		answers("token bal owen", "TOKENS_BALANCE_OTHERS_MESSAGE", "%amount", "9", "%target", "Owen");
		answers("token bal Nobody", "TOKENS_OFFLINE_PLAYER");
	}

	@Test
	void give() {
		run("join Gina");
		answers("token give Gina 40", "TOKENS_GIVE_SUCCESSFUL", "%amount", "40", "%target", "Gina");
		assertEquals("Gina", stored().getString(uuid("Gina") + ".Name"));
		answers("token give Gina abc", "TOKENS_NUMBER_EXCEPTION");
		answers("token give Gina 0", "TOKENS_NUMBER_EXCEPTION");
		answers("Gina /token give Gina 5", "TOKENS_NO_PERMISSION");
		assertEquals(40, balance("Gina"));
	}

	@Test
	void take() {
		run("join Tom", "token give Tom 30");
		// 31 is one more than the 30 held, so the take is refused and nothing is deducted.
		answers("token take Tom 31", "TOKENS_TAKE_FAILURE");
		assertEquals(30, balance("Tom"));
		run("token take Tom 10");
		assertEquals(20, balance("Tom"));
	}

	@Test
	void set() {
		run("join Sam", "token set Sam 7");
		assertEquals(7, balance("Sam"));
	}

	@Test
	void giveAll() {
		run("join Ann", "token give Ann 3", "join Ben", "token giveall 10");
		// giveall reaches both joined players: Ann goes from 3 to 13, Ben from nothing to 10.
		assertEquals(13, balance("Ann"));
		assertEquals(10, balance("Ben"));
	}

	@Test
	void pay() {
		run("join Pat", "join Quin", "token give Pat 50");
		answers("Pat /token pay Quin 20", "TOKENS_PAY_SUCCESSFUL", "%amount", "20", "%target", "Quin");
		answers("Pat /token pay Quin 31", "TOKENS_PAY_FAILURE");
		answers("Pat /token pay Pat 5", "TOKENS_PAY_YOURSELF_DENY");
		answers("Pat /token pay", "TOKENS_PAY_IMPROPER_USAGE");
		answers("Pat /token pay Quin", "TOKENS_PAY_IMPROPER_USAGE");
		answers("token pay Quin 5", "TOKENS_INVALID_SENDER");
		// Only the first payment went through: Pat 50 - 20 = 30, Quin 20.
		assertEquals(30, balance("Pat"));
		assertEquals(20, balance("Quin"));
	}

	@Test
	void shopShowsConfiguredItemsOnce() {
		String out = run("join Shay", "Shay /token shop", "Shay /token shop");
		assertTrue(out.contains("[Shay] opens " + color(config.getString("shop-prefix"))), out);
		for (String slot : config.getConfigurationSection("shop-items").getKeys(false)) {
			String item = "shop-items." + slot + ".";
			// The line follows ItemStack's text form; the closing bracket after the first lore
			// line means each item's lore must hold exactly one line.
			assertTrue(out.contains("slot " + slot + ": " + config.getString(item + "material") + " x" + config.getInt(item + "amount") + " damage 0 name \""
					+ color(config.getString(item + "name")) + "\" lore [" + color(config.getStringList(item + "lore").get(0)) + "]"), out);
		}
		assertTrue(out.contains("enchantments {DAMAGE_ALL=2}"), out);
		assertFalse(out.contains("slot 3"), out);
	}

	@Test
	void buy() {
		run("join Bea", "Bea /token shop", "token give Bea 150");
		assertFalse(answers("Bea click 0", "TOKENS_PURCHASE_FAILURE").contains("Dispatched"));
		// Slot 2 costs 100 of Bea's 150, and its own message is sent with %price filled in.
		String out = answers("Bea click 2", "shop-items.2.message", "%price", "100");
		assertTrue(out.contains("Dispatched: give Bea emerald 1\n") && out.contains("slot 2: cancelled"), out);
		for (String slot : new String[] { "30", "5", "-999" }) {
			out = run("Bea click " + slot);
			assertTrue(out.equals("Bea clicked slot " + slot + ": cancelled\n"), out);
		}
		// With the slot's message removed from Tokens.defaultConfig the purchase still goes
		// through: 50 + 100 - 100 leaves 50.
		Tokens.defaultConfig.set("shop-items.2.message", null);
		run("token give Bea 100", "Bea click 2");
		assertEquals(50, balance("Bea"));
	}

	@Test
	void unknownSubcommandShowsUsage() {
		assertTrue(run("join Uma", "Uma /token nope").contains("[Uma] /token [help | shop"));
	}
}
