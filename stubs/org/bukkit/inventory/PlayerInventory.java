// Stand-in for the Bukkit API: a player's inventory, its two hands only; a session fills the
// main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {

    private ItemStack mainHand = new ItemStack(Material.AIR);
    /**
     * This stays air, as the stub has no setItemInOffHand, unlike Bukkit.
     */
    private final ItemStack offHand = new ItemStack(Material.AIR);

    public ItemStack getItemInMainHand() {
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }
}
