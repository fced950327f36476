// Stand-in for the Bukkit API: particle types.
package org.bukkit;

public enum Particle {
    END_ROD, SMOKE, EXPLOSION, PORTAL, SWEEP_ATTACK, BLOCK
}
