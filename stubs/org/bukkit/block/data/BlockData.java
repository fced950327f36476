// Stand-in for the Bukkit API: the block state that BLOCK particles show.
package org.bukkit.block.data;

public class BlockData {
}
