// Stand-in for the Bukkit API: an entity about to be damaged by another.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent {

    private final Entity damager;
    private final Entity entity;
    private final double damage;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, double damage) {
        this.damager = damager;
        this.entity = entity;
        this.damage = damage;
    }

    public Entity getDamager() {
        return damager;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * The damage is returned as given, while Bukkit's final damage includes armor and other
     * modifiers.
     */
    public double getFinalDamage() {
        return damage;
    }
}
