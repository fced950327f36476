// Stand-in for the Bukkit API: the item and block types the plug-in and a session use.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, STICK, STONE, TOTEM_OF_UNDYING,
    WOODEN_SWORD, STONE_SWORD, IRON_SWORD, GOLDEN_SWORD, DIAMOND_SWORD, NETHERITE_SWORD;

    /**
     * Every material gets the same empty BlockData here, while Bukkit's carries the state of that
     * material.
     */
    public BlockData createBlockData() {
        return new BlockData();
    }
}
