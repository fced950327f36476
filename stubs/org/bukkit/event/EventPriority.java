// Stand-in for the Bukkit API: when a handler runs among those of one event; MONITOR runs last.
package org.bukkit.event;

public enum EventPriority {
    /**
     * Bukkit also has LOWEST, LOW, HIGH and HIGHEST.
     */
    NORMAL, MONITOR
}
