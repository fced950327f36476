// Stand-in for the Bukkit API: static access to the stand-in server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /**
     * Each new Server simply replaces the previous one, unlike Bukkit, which throws
     * UnsupportedOperationException when the server is set a second time.
     */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    public static Collection<Player> getOnlinePlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : server.getWorld().getEntities()) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    public static BossBar createBossBar(String title, BarColor color, BarStyle style) {
        BossBar bar = new BossBar(title, color, style);
        server.getBossBars().add(bar);
        return bar;
    }

    public static OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Entity entity : server.getKnownEntities().values()) {
            if (entity instanceof Player && entity.getUniqueId().equals(uuid)) {
                return (Player) entity;
            }
        }
        return () -> null;
    }
}
