// Stand-in for the Bukkit API: the potion effects the plug-in gives.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, STRENGTH, REGENERATION, RESISTANCE
}
