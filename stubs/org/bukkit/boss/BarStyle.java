// Stand-in for the Bukkit API: boss bar styles.
package org.bukkit.boss;

public enum BarStyle {
    /**
     * Only SEGMENTED_10 here; Bukkit also has SOLID and the 6, 12 and 20 segment styles.
     */
    SEGMENTED_10
}
