// Stand-in for the Bukkit API's Material: the materials that the shipped config.yml names.
package org.bukkit;

public enum Material {
	DIAMOND_SWORD, GOLDEN_APPLE, EMERALD;

	public static Material getMaterial(String name) {
		for (Material material : values()) {
			if (material.name().equals(name)) {
				return material;
			}
		}
		return null;
	}
}
