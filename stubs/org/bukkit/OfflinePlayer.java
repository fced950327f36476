// Stand-in for the Bukkit API: a player known to the server, online or not.
package org.bukkit;

public interface OfflinePlayer {

    /** Null for a player the server has never seen. */
    String getName();
}
