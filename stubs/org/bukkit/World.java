// Stand-in for the Bukkit API and the Minecraft server: a world holding its entities, counting
// the particles shown in it and printing the sounds played in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.bukkit.entity.Entity;

public class World {

    private final String name;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Particle, Integer> particleCounts = new EnumMap<>(Particle.class);

    public World(String name) {
        this.name = name;
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /** Counts by particle type since the last call, then starts again from none. */
    public Map<Particle, Integer> takeParticleCounts() {
        Map<Particle, Integer> counts = new EnumMap<>(particleCounts);
        particleCounts.clear();
        return counts;
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra) {
        particleCounts.merge(particle, count, Integer::sum);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX,
            double offsetY, double offsetZ, double extra, T data) {
        // Ignores data; Bukkit rejects data whose type does not match the particle.
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[" + name + "] sound " + sound + " at " + location);
    }
}
