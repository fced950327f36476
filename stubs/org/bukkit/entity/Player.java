// Stand-in for the Bukkit API and the Minecraft server: a player, whose messages and sounds are
// printed by the server.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Player extends LivingEntity implements CommandSender, OfflinePlayer {

    private final PlayerInventory inventory = new PlayerInventory();
    private boolean sneaking;
    private Player killer;

    public Player(String name, Location location) {
        super(name, location);
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + getName() + "] " + message);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + getName() + "] sound " + sound);
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public Player getKiller() {
        return killer;
    }

    /**
     * A player holding a totem of undying uses it up and lives on at 1 health; else the death event
     * fires and the player respawns in place at full health.
     */
    @Override
    protected void die(Entity source) {
        // Only the main hand is checked, while Bukkit also uses a totem held in the off hand.
        if (inventory.getItemInMainHand().getType() == Material.TOTEM_OF_UNDYING) {
            inventory.setItemInMainHand(new ItemStack(Material.AIR));
            health = 1;
            return;
        }
        killer = source instanceof Player ? (Player) source : null;
        Bukkit.getServer().getPluginManager().callEvent(new PlayerDeathEvent(this));
        health = MAX_HEALTH;
    }
}
