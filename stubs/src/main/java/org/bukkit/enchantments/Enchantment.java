// Stand-in for the Bukkit API's Enchantment: the enchantments that the shipped config.yml names.
package org.bukkit.enchantments;

public abstract class Enchantment {
	private static final Enchantment[] KNOWN = { new Enchantment("DAMAGE_ALL") {
	} };

	private final String name;

	private Enchantment(String name) {
		this.name = name;
	}

	public static Enchantment getByName(String name) {
		for (Enchantment enchantment : KNOWN) {
			if (enchantment.name.equals(name)) {
				return enchantment;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return name;
	}
}
