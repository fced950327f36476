// Stand-in for the Bukkit API: a potion effect of a type, duration and amplifier.
package org.bukkit.potion;

public class PotionEffect {

    private final PotionEffectType type;
    private final int amplifier;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient,
            boolean particles, boolean icon) {
        // Duration, ambient and icon are dropped, while Bukkit keeps them.
        this.type = type;
        this.amplifier = amplifier;
        this.particles = particles;
    }

    public PotionEffectType getType() {
        return type;
    }

    public boolean hasParticles() {
        return particles;
    }

    @Override
    public String toString() {
        return type + " " + amplifier;
    }
}
