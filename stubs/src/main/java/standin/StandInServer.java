// Stand-in for a Minecraft server running Bukkit: loads the plug-in jars in plugins/, then reads console lines:
// "join NAME", "op NAME", "NAME /COMMAND ARGS", "NAME click SLOT [CLICK]", "stop", or a console command.
package standin;

import java.io.*;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.*;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.*;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	/** The data folder of the plug-in whose main class is being created; JavaPlugin takes it from here. */
	public static File loadingFolder;

	public final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
	private final Map<String, String> permissionDefaults = new HashMap<String, String>();
	private final Map<String, Plugin> plugins = new HashMap<String, Plugin>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<Map.Entry<Listener, Method>>();
	private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
	private final Set<String> ops = new HashSet<String>();
	private final Console console = new Console();
	private final File folder;
	private final PrintStream out;

	public StandInServer(File folder, PrintStream out) {
		this.folder = folder;
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		server.loadPlugins(new File("plugins"));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.handle(line);
		}
	}

	public void loadPlugins(File pluginsFolder) {
		File[] jars = pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			try {
				load(new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader()));
			} catch (Exception e) {
				e.printStackTrace(out);
			}
		}
	}

	public void load(ClassLoader loader) throws Exception {
		Object description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
			description = new Yaml().load(in);
		}
		for (Map.Entry<?, ?> command : entries(value(description, "commands"))) {
			PluginCommand pluginCommand = new PluginCommand(command.getKey().toString());
			// Only usage is read from each command entry; Bukkit also applies its aliases,
			// description and permission.
			pluginCommand.setUsage((String) value(command.getValue(), "usage"));
			commands.put(pluginCommand.getName().toLowerCase(), pluginCommand);
		}
		for (Map.Entry<?, ?> permission : entries(value(description, "permissions"))) {
			permissionDefaults.put(permission.getKey().toString(), String.valueOf(value(permission.getValue(), "default")));
		}
		String name = value(description, "name").toString();
		loadingFolder = new File(new File(folder, "plugins"), name);
		Plugin plugin = (Plugin) loader.loadClass(value(description, "main").toString()).getDeclaredConstructor().newInstance();
		plugins.put(name, plugin);
		((JavaPlugin) plugin).onEnable();
		out.println("Enabled " + name);
	}

	private static Object value(Object map, String key) {
		return map instanceof Map ? ((Map<?, ?>) map).get(key) : null;
	}

	private static Collection<? extends Map.Entry<?, ?>> entries(Object map) {
		return map instanceof Map ? ((Map<?, ?>) map).entrySet() : Collections.<Map.Entry<?, ?>>emptySet();
	}

	public void handle(String line) {
		String[] words = line.trim().split(" ");
		try {
			if (words.length == 2 && words[0].equals("join")) {
				players.put(words[1].toLowerCase(), new StandInPlayer(words[1]));
				out.println(words[1] + " joined the game");
			} else if (words.length == 2 && words[0].equals("op")) {
				ops.add(words[1].toLowerCase());
				out.println("Made " + words[1] + " a server operator");
			} else if (words.length > 1 && (words[1].startsWith("/") || words[1].equals("click"))) {
				StandInPlayer player = players.get(words[0].toLowerCase());
				if (player == null) {
					out.println(words[0] + " is not online");
				} else if (words[1].equals("click")) {
					click(player, Integer.parseInt(words[2]), words.length > 3 ? ClickType.valueOf(words[3]) : ClickType.LEFT);
				} else {
					run(player, line.trim().substring(words[0].length() + 2));
				}
			} else if (!words[0].isEmpty()) {
				run(console, line.trim());
			}
		} catch (Exception e) {
			e.printStackTrace(out);
		}
	}

	private boolean run(CommandSender sender, String commandLine) {
		String[] words = commandLine.split(" ");
		String label = words[0].toLowerCase();
		PluginCommand command = commands.get(label);
		if (command == null) {
			sender.sendMessage("Unknown command");
			return false;
		}
		return command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
	}

	private void click(StandInPlayer player, int rawSlot, ClickType click) {
		StandInInventory top = player.open;
		if (top == null) {
			out.println(player.getName() + " has no inventory open");
			return;
		}
		StandInInventory clicked = rawSlot < 0 ? null : rawSlot < top.slots.length ? top : player.inventory;
		ItemStack item = clicked == null ? null : clicked.getItem(clicked == top ? rawSlot : rawSlot - top.slots.length);
		InventoryClickEvent event = new InventoryClickEvent(player, top, clicked, rawSlot, click, item == null ? InventoryAction.NOTHING
				: click == ClickType.LEFT ? InventoryAction.PICKUP_ALL : click == ClickType.RIGHT ? InventoryAction.PICKUP_HALF : InventoryAction.HOTBAR_SWAP);
		for (Map.Entry<Listener, Method> handler : handlers) {
			try {
				handler.getValue().invoke(handler.getKey(), event);
			} catch (ReflectiveOperationException e) {
				(e instanceof InvocationTargetException ? e.getCause() : e).printStackTrace(out);
			}
		}
		out.println(player.getName() + " clicked slot " + rawSlot + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			// Only public annotated methods whose one parameter accepts an InventoryClickEvent are
			// kept; Bukkit registers handlers for any event type.
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1 && method.getParameterTypes()[0].isAssignableFrom(InventoryClickEvent.class)) {
				handlers.add(new AbstractMap.SimpleEntry<Listener, Method>(listener, method));
			}
		}
	}

	@Override
	public Player getPlayer(String name) {
		// Matches the whole name ignoring case; Bukkit also returns an online player whose name
		// starts with the given text.
		return players.get(name.toLowerCase());
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return Collections.unmodifiableCollection(players.values());
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		// The Dispatched line is extra output that Bukkit does not print.
		out.println("Dispatched: " + commandLine);
		return run(sender, commandLine);
	}

	@Override
	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	@Override
	public Inventory createInventory(InventoryHolder owner, int size, String title) {
		// The owner is ignored and any size is accepted; Bukkit rejects sizes that are not a
		// multiple of 9.
		return new StandInInventory(size, title, InventoryType.CHEST);
	}

	private abstract class Sender implements CommandSender {
		private final String name;
		private final String tag;

		Sender(String name, String tag) {
			this.name = name;
			this.tag = tag;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + tag + "] " + message);
		}

		@Override
		public String getName() {
			return name;
		}
	}

	private class Console extends Sender implements ConsoleCommandSender {
		Console() {
			super("CONSOLE", "Server");
		}

		@Override
		public boolean hasPermission(String permission) {
			return true;
		}
	}

	private class StandInPlayer extends Sender implements Player {
		private final StandInInventory inventory = new StandInInventory(36, "Inventory", InventoryType.PLAYER);
		private StandInInventory open;

		StandInPlayer(String name) {
			super(name, name);
		}

		@Override
		public UUID getUniqueId() {
			// Always the offline-mode UUID of the name, which Bukkit gives only on servers in
			// offline mode.
			return UUID.nameUUIDFromBytes(("OfflinePlayer:" + getName()).getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public boolean hasPermission(String permission) {
			boolean op = ops.contains(getName().toLowerCase());
			String byDefault = permissionDefaults.containsKey(permission) ? permissionDefaults.get(permission).toLowerCase() : "op";
			return byDefault.equals("true") || byDefault.equals("op") && op || byDefault.equals("not op") && !op;
		}

		@Override
		public InventoryView openInventory(Inventory inventory) {
			open = (StandInInventory) inventory;
			// The window is shown as chat lines listing each filled slot; Bukkit opens it without
			// sending messages.
			sendMessage("opens " + open.title);
			for (int i = 0; i < open.slots.length; i++) {
				if (open.slots[i] != null) {
					sendMessage("  slot " + i + ": " + open.slots[i]);
				}
			}
			return new InventoryView() {
			};
		}
	}

	private static class StandInInventory implements Inventory {
		private final ItemStack[] slots;
		private final String title;
		private final InventoryType type;

		StandInInventory(int size, String title, InventoryType type) {
			this.slots = new ItemStack[size];
			this.title = title;
			this.type = type;
		}

		@Override
		public ItemStack getItem(int index) {
			return slots[index];
		}

		@Override
		public boolean contains(ItemStack item) {
			return Arrays.asList(slots).contains(item);
		}

		@Override
		public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
			HashMap<Integer, ItemStack> left = new HashMap<Integer, ItemStack>();
			for (int i = 0; i < items.length; i++) {
				// Each item takes the first empty slot whole; Bukkit first tops up matching stacks
				// and splits items past the maximum stack size.
				int free = Arrays.asList(slots).indexOf(null);
				if (free < 0) {
					left.put(i, items[i]);
				} else {
					slots[free] = items[i];
				}
			}
			return left;
		}

		@Override
		public InventoryType getType() {
			return type;
		}
	}

	public static class Meta implements ItemMeta {
		private String name;
		private List<String> lore;

		@Override
		public void setDisplayName(String name) {
			this.name = name;
		}

		@Override
		public void setLore(List<String> lore) {
			this.lore = lore == null ? null : new ArrayList<String>(lore);
		}

		public Meta copy() {
			Meta copy = new Meta();
			copy.name = name;
			copy.setLore(lore);
			return copy;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof Meta && Objects.equals(name, ((Meta) other).name) && Objects.equals(lore, ((Meta) other).lore);
		}

		@Override
		public int hashCode() {
			return Objects.hash(name, lore);
		}

		@Override
		public String toString() {
			return (name == null ? "" : " name \"" + name + "\"") + (lore == null ? "" : " lore " + lore);
		}
	}
}
