/*
 * Tracks player-versus-player kills per player in memory and maps each count to an aura stage from
 * 0 to 4, using thresholds, skill values, particles and texts read from the plugin configuration.
 * Two repeating tasks read the stage of every online player: one every 5 ticks draws
 * stage-specific particles, the other every 20 ticks reapplies potion effects and shows or removes
 * a boss bar from stage 3 up. Kill counts change through setKills, which records the stage in
 * playerAuraStage and sends stage-up or stage-down notices; a lethal player hit adds a kill and a
 * death resets the victim to zero. Sneaking while clicking, or a double sneak, triggers the active
 * skills of stages 2 to 4, each limited by a per-player cooldown counted in whole seconds. The
 * topaura and aura commands report the stored counts, and all player-facing text comes from the
 * messages section loaded at enable.
 */
package com.privelor.aurakills;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The plugin is its own listener and command executor, so every handler and command below shares
 * the maps declared here and runs on the server thread.
 */
public class AuraKills extends JavaPlugin implements Listener {

    /**
     * Kill count per player UUID; getAuraStage derives the stage from this value every time it is
     * asked, so this map is the single source of a player's stage.
     */
    private Map<UUID, Integer> playerKills = new HashMap<>();
    /**
     * Stage last recorded by setKills, kept apart from the derived stage so a change can be
     * detected and announced once as an upgrade or downgrade.
     */
    private Map<UUID, Integer> playerAuraStage = new HashMap<>();
    /**
     * Cooldown maps hold the epoch second of the last successful use; dash and enhanced dash share
     * this one entry.
     */
    private Map<UUID, Long> dashCooldowns = new HashMap<>();
    private Map<UUID, Long> shockwaveCooldowns = new HashMap<>();
    private Map<UUID, Long> phaseSlashCooldowns = new HashMap<>();
    /**
     * One boss bar per player, present only while the passive task sees stage 3 or higher.
     */
    private Map<UUID, BossBar> playerBossBars = new HashMap<>();
    /**
     * Epoch milliseconds of a stage-4 player's first sneak, waiting for a second sneak within 500
     * ms.
     */
    private Map<UUID, Long> lastSneakTime = new HashMap<>();

    // Değişkenler config.yml'den yükleniyor
    private int stage1Kills, stage2Kills, stage3Kills, stage4Kills;
    /**
     * Distances feed velocity multipliers and search boxes; cooldowns are in seconds, compared
     * against System.currentTimeMillis() / 1000.
     */
    private int dashDistance, dashCooldown;
    private int shockwaveRadius, shockwaveCooldown;
    private int phaseSlashRange, phaseSlashCooldown;
    /**
     * When true, killing a player who had any aura stage grants the killer one extra kill in
     * onPlayerDeath.
     */
    private boolean absorbStageOnKill;

    // Görsel efektler
    private Particle baseParticle;
    private Particle dashParticle;
    private Particle shockwaveParticle;
    private Particle phaseSlashParticle;

    // BossBar renk ayarı
    private BarColor auraBarColor;

    // Dil sistemi için mesaj değerleri
    private Map<String, String> messages = new HashMap<>();

    @Override
    public void onEnable() {
        // Writes the bundled config.yml to the data folder only when none exists, so getConfig in
        // loadConfig and loadMessages finds the file and its messages section.
        saveDefaultConfig();
        loadConfig();
        loadMessages();
        // Listeners and executors are registered after the values are loaded, so no event or
        // command runs with unset thresholds or an empty message map.
        getServer().getPluginManager().registerEvents(this, this);
        // Both commands must be declared in plugin.yml; getCommand returns null for an undeclared
        // name and setExecutor would then throw.
        getCommand("topaura").setExecutor(this);
        getCommand("aura").setExecutor(this);

        // Görsel efektler için zamanlayıcı
        startVisualEffectsTask();

        // Pasif yetenek zamanlayıcısı
        startPassiveEffectsTask();

        // The two tasks are started once here and repeat until the plugin is disabled.
        getLogger().info("AuraKills has been enabled!");
    }

    @Override
    public void onDisable() {
        // Oyun sunucusu kapandığında tüm boss barları temizle
        for (BossBar bar : playerBossBars.values()) {
            // Detaches every viewer so no bar stays on screen after the plugin stops; the map is
            // then emptied.
            bar.removeAll();
        }
        playerBossBars.clear();

        getLogger().info("AuraKills has been disabled!");
    }

    private void loadConfig() {
        FileConfiguration config = getConfig();

        // Aşama eşikleri
        stage1Kills = config.getInt("stages.stage1.kills", 2);
        stage2Kills = config.getInt("stages.stage2.kills", 4);
        stage3Kills = config.getInt("stages.stage3.kills", 6);
        stage4Kills = config.getInt("stages.stage4.kills", 8);

        // Yetenek ayarları
        dashDistance = config.getInt("skills.dash.distance", 5);
        // Defaults: dash pushes along the view direction at velocity length 5 every 10 seconds,
        // shockwave covers a box of half-size 5 every 15 seconds, phase slash searches a box of
        // half-size 10 every 20 seconds.
        dashCooldown = config.getInt("skills.dash.cooldown", 10);
        shockwaveRadius = config.getInt("skills.shockwave.radius", 5);
        shockwaveCooldown = config.getInt("skills.shockwave.cooldown", 15);
        phaseSlashRange = config.getInt("skills.phaseSlash.range", 10);
        phaseSlashCooldown = config.getInt("skills.phaseSlash.cooldown", 20);

        // Ölüm cezası
        absorbStageOnKill = config.getBoolean("deathPenalty.absorbStage", true);

        // Partikül türleri
        try {
            // All four particle lookups share one try block, so a single unknown name makes the
            // catch reset all four to their defaults, not only the wrong one.
            baseParticle = Particle.valueOf(config.getString("particles.base", "END_ROD"));
            dashParticle = Particle.valueOf(config.getString("particles.dash", "SMOKE"));
            shockwaveParticle = Particle.valueOf(config.getString("particles.shockwave", "EXPLOSION"));
            phaseSlashParticle = Particle.valueOf(config.getString("particles.phaseSlash", "PORTAL"));
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid particle type in config. Using defaults.");
            baseParticle = Particle.END_ROD;
            dashParticle = Particle.SMOKE;
            shockwaveParticle = Particle.EXPLOSION;
            phaseSlashParticle = Particle.PORTAL;
        }

        // BossBar rengi
        try {
            // Enum names must match BarColor exactly, in upper case; anything else falls back to
            // purple.
            auraBarColor = BarColor.valueOf(config.getString("bossBar.color", "PURPLE"));
        } catch (IllegalArgumentException e) {
            getLogger().warning("Invalid boss bar color in config. Using PURPLE.");
            auraBarColor = BarColor.PURPLE;
        }
    }

    private void loadMessages() {
        // Clearing first lets a later reload drop keys that were removed from the file.
        messages.clear();

        // Mesajları yükle
        loadMessageSection("messages", "");
    }

    private void loadMessageSection(String section, String prefix) {
        FileConfiguration config = getConfig();
        if (config.getConfigurationSection(section) != null) {
            // getKeys(true) walks nested sections too, and only string leaves are stored, so a
            // path such as messages.skills.dash.used is stored under skills.dash.used; section
            // keys themselves are skipped by the isString check.
            for (String key : config.getConfigurationSection(section).getKeys(true)) {
                if (config.isString(section + "." + key)) {
                    String fullKey = prefix.isEmpty() ? key : prefix + "." + key;
                    String message = config.getString(section + "." + key);
                    // Colour codes written with & are converted once at load time, so callers
                    // receive ready-to-send text.
                    messages.put(fullKey, ChatColor.translateAlternateColorCodes('&', message));
                }
            }
        }
    }

    private String getMessage(String key) {
        // Unknown keys return visible text instead of null.
        return messages.getOrDefault(key, ChatColor.translateAlternateColorCodes('&', "&cMissing message: " + key));
    }

    private String getMessage(String key, Map<String, String> placeholders) {
        // Placeholders such as {time} are replaced after colour translation, so an & inside an
        // inserted value, for example a player name, stays literal.
        String message = getMessage(key);

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            // String.replace swaps every occurrence of the token; a token with no entry in the map
            // is left in the text unchanged.
            message = message.replace("{" + entry.getKey() + "}", entry.getValue());
        }

        return message;
    }

    private String getStageMessage(int stage) {
        // Any stage outside 1 to 4, including 0, maps to the stages.none text.
        switch (stage) {
            case 1: return getMessage("stages.faint");
            case 2: return getMessage("stages.active");
            case 3: return getMessage("stages.awakened");
            case 4: return getMessage("stages.legendary");
            default: return getMessage("stages.none");
        }
    }

    // Görsel efektleri göstermek için zamanlayıcı
    private void startVisualEffectsTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Players at stage 0 get no particles; the stage is recomputed from playerKills on
                // each run.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    int stage = getAuraStage(player);
                    if (stage > 0) {
                        spawnAuraParticles(player, stage);
                    }
                }
            }
        }.runTaskTimer(this, 0, 5); // Her 5 tick'te bir (4 kez/saniye)
    }

    // Pasif yetenekleri uygulamak için zamanlayıcı
    private void startPassiveEffectsTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Stage 0 players are passed through too, so their aura effects are stripped and
                // any boss bar removed once they lose their aura.
                for (Player player : Bukkit.getOnlinePlayers()) {
                    int stage = getAuraStage(player);
                    applyPassiveEffects(player, stage);
                }
            }
        }.runTaskTimer(this, 0, 20); // Her 20 tick'te bir (1 kez/saniye)
    }

    private void spawnAuraParticles(Player player, int stage) {
        // Raising the origin one block places the particle shapes around the torso rather than the
        // feet.
        Location loc = player.getLocation().add(0, 1, 0); // Oyuncunun bedeninin ortasından başla
        World world = player.getWorld();

        switch (stage) {
            case 1: // Silik Aura - ambient partiküller
                // Stage 1 spawns three particles at random offsets within ±0.4 horizontally and 0
                // to 1 upward, so the pattern changes every run.
                for (int i = 0; i < 3; i++) { // 3 partikül
                    double x = (Math.random() - 0.5) * 0.8;
                    double y = Math.random() * 1.0;
                    double z = (Math.random() - 0.5) * 0.8;
                    world.spawnParticle(baseParticle, loc.clone().add(x, y, z), 1, 0, 0, 0, 0);
                }
                break;

            case 2: // Büyüyen Aura - bedene saran halka
                double radius = 0.8;
                for (int i = 0; i < 5; i++) { // 5 partikül
                    // 360 / 5 is integer division giving exactly 72, so the five points sit at 0,
                    // 72, 144, 216 and 288 degrees.
                    double angle = Math.toRadians(i * (360 / 5));
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    world.spawnParticle(baseParticle, loc.clone().add(x, 0.5, z), 1, 0, 0, 0, 0);
                }
                break;

            case 3: // Uyanmış Güç - geliştirilmiş görselleştirme
                // Spiral parçaları
                double time = System.currentTimeMillis() % 2000 / 2000.0 * Math.PI * 2;
                radius = 1.0;
                for (int i = 0; i < 8; i++) {
                    double angle = time + Math.toRadians(i * (360 / 8));
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    world.spawnParticle(baseParticle, loc.clone().add(x, 0.5 + Math.sin(time) * 0.3, z),
                            1, 0, 0, 0, 0);
                }
                break;

            case 4: // Efsanevi Aura - enerji kubbesi
                // Stage 4 turns faster, one revolution every 1500 ms, and draws two rings of 12
                // points at radii 1.0 and 1.3.
                time = System.currentTimeMillis() % 1500 / 1500.0 * Math.PI * 2;
                for (int layer = 0; layer < 2; layer++) {
                    radius = 1.0 + (layer * 0.3);
                    for (int i = 0; i < 12; i++) {
                        // The outer layer is offset by π/12, 15 degrees, half of the 30-degree
                        // spacing, so its points fall between those of the inner ring; each
                        // point's height also waves with its index.
                        double angle = time + Math.toRadians(i * (360 / 12)) + (layer * Math.PI / 12);
                        double x = Math.cos(angle) * radius;
                        double z = Math.sin(angle) * radius;
                        double y = 0.5 + Math.sin((time * 2) + i) * 0.3;
                        world.spawnParticle(baseParticle, loc.clone().add(x, y, z),
                                1, 0, 0, 0, 0);
                    }
                }
                break;
        }
    }

    /**
     * Runs every second; the aura's own four effects are removed and re-added for 40 ticks, so the
     * 2-second duration overlaps the 1-second period and effects never lapse between runs.
     * Regeneration lasts 50 ticks, as level one heals only when its remaining ticks are a multiple
     * of 50.
     */
    private void applyPassiveEffects(Player player, int stage) {
        // Auranın kendi efektlerini temizle
        removeAuraEffect(player, PotionEffectType.SPEED);
        removeAuraEffect(player, PotionEffectType.STRENGTH);
        removeAuraEffect(player, PotionEffectType.REGENERATION);
        removeAuraEffect(player, PotionEffectType.RESISTANCE);

        // Kademeye göre yeni efektler uygula
        if (stage >= 1) { // Stage 1+ - Speed I
            // Effects are added with ambient off, particles off and icon on; the particle-free
            // flag is what removeAuraEffect relies on to recognise them on the next run.
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 0, false, false, true));
        }

        if (stage >= 2) { // Stage 2+ - Strength I
            player.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, 40, 0, false, false, true));
        }

        if (stage >= 3) { // Stage 3+ - Regeneration I
            player.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 50, 0, false, false, true));
        }

        if (stage >= 4) { // Stage 4 - Speed II, Resistance I
            removeAuraEffect(player, PotionEffectType.SPEED);
            player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 40, 1, false, false, true));
            player.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 40, 0, false, false, true));
        }

        // BossBar güncelleme (sadece stage 3+ ise)
        if (stage >= 3) {
            updateAuraBossBar(player);
        } else {
            removeBossBar(player);
        }
    }

    // Potions and beacons show particles; the aura's own effects never do.
    private void removeAuraEffect(Player player, PotionEffectType type) {
        PotionEffect effect = player.getPotionEffect(type);
        // Effects that do show particles, such as potions or beacons, are left in place even when
        // they share a type with the aura.
        if (effect != null && !effect.hasParticles()) {
            player.removePotionEffect(type);
        }
    }

    private void updateAuraBossBar(Player player) {
        UUID uuid = player.getUniqueId();
        // A bar is created lazily on first use and reused afterward; only its progress and title
        // change from run to run.
        BossBar bar = playerBossBars.get(uuid);

        // Boss bar yoksa oluştur
        if (bar == null) {
            // The awakened title is only a starting value; the same call overwrites it below with
            // a progress or max-power title.
            String title = getMessage("bossBar.awakened");
            bar = Bukkit.createBossBar(title, auraBarColor, BarStyle.SEGMENTED_10);
            playerBossBars.put(uuid, bar);
            bar.addPlayer(player);
        }

        // The stage is recomputed from kills rather than passed in, which matches the value
        // applyPassiveEffects used in the same tick.
        int stage = getAuraStage(player);
        int kills = playerKills.getOrDefault(uuid, 0);

        // Bir sonraki aşama için gerekli öldürme sayısını hesapla
        int nextStageKills = getNextStageThreshold(stage);
        // getNextStageThreshold returns -1 for stage 4, so the stage == 4 branch below is never
        // reached.
        if (nextStageKills > 0) {
            // Mevcut aşamadaki öldürme sayısı
            int currentStageKills = getCurrentStageThreshold(stage);

            // İlerleme hesaplama (bar dolumu)
            double progress = (double)(kills - currentStageKills) / (nextStageKills - currentStageKills);
            // Clamping keeps the value inside the 0 to 1 range BossBar.setProgress accepts, which
            // matters when thresholds are misordered or kills fall below the current bound.
            bar.setProgress(Math.min(1.0, Math.max(0.0, progress)));

            // Bar başlığını güncelle
            if (stage == 4) {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("level", String.valueOf(kills));
                bar.setTitle(getMessage("bossBar.levelFormat", placeholders));
            } else {
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("current", String.valueOf(kills));
                placeholders.put("next", String.valueOf(nextStageKills));
                // At stage 3 the title shows the raw kill count against the stage-4 threshold, for
                // example 7 and 8 with the defaults.
                bar.setTitle(getMessage("bossBar.progressFormat", placeholders));
            }
        } else {
            // Son aşamaya ulaştıysa
            bar.setProgress(1.0);
            bar.setTitle(getMessage("bossBar.maxPower"));
        }
    }

    private void removeBossBar(Player player) {
        UUID uuid = player.getUniqueId();
        BossBar bar = playerBossBars.get(uuid);

        if (bar != null) {
            // The bar object is dropped with the map entry, so a later return to stage 3 builds a
            // new bar.
            bar.removePlayer(player);
            playerBossBars.remove(uuid);
        }
    }

    /**
     * Lower kill bound of a stage, paired with getNextStageThreshold for the progress bar.
     */
    private int getCurrentStageThreshold(int stage) {
        switch (stage) {
            case 1: return stage1Kills;
            case 2: return stage2Kills;
            case 3: return stage3Kills;
            case 4: return stage4Kills;
            // Stage 0, or any unknown stage, starts counting from zero kills.
            default: return 0;
        }
    }

    /**
     * Gives the kill count at which the following stage begins; 0 maps to the stage-1 threshold,
     * and callers treat a non-positive result as no further stage.
     */
    private int getNextStageThreshold(int stage) {
        switch (stage) {
            case 0: return stage1Kills;
            case 1: return stage2Kills;
            case 2: return stage3Kills;
            case 3: return stage4Kills;
            default: return -1; // Son aşama veya geçersiz aşama
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // Only players without an entry are set to zero, so someone rejoining in the same server
        // session keeps the kills counted earlier.
        if (!playerKills.containsKey(player.getUniqueId())) {
            playerKills.put(player.getUniqueId(), 0);
            playerAuraStage.put(player.getUniqueId(), 0);
        }

        // Oyuncu katıldığında doğru aurayı uygula
        int stage = getAuraStage(player);
        // Effects are applied at once instead of waiting up to a second for the passive task.
        if (stage > 0) {
            applyPassiveEffects(player, stage);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Only the bar is removed; kills, stage and cooldowns stay in the maps for a later rejoin.
        removeBossBar(player);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player victim = event.getEntity();
        Player killer = victim.getKiller();
        // Sıfırlamadan önce kurbanın aşamasını al
        int victimStage = getAuraStage(victim);

        setKills(victim, 0);

        // getKiller returns null for deaths not caused by a player, so environmental deaths only
        // reset the victim.
        if (killer != null && absorbStageOnKill) {
            if (victimStage > 0) {
                // The extra kill is granted only when the victim had at least stage 1; killing a
                // player without an aura gives just the kill already credited on the lethal hit.
                addKills(killer, 1);

                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("victim", victim.getName());
                killer.sendMessage(getMessage("prefix") + getMessage("evolution.absorbedPower", placeholders));
                killer.playSound(killer.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
            }
        }
    }

    /**
     * MONITOR runs after handlers of every other priority, and ignoreCancelled skips hits another
     * plugin cancelled, so final damage here reflects the settled outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDamageByEntity(EntityDamageByEntityEvent event) {
        // Only direct player-on-player hits count; arrows and other projectiles have the
        // projectile as damager and are ignored.
        if (event.getDamager() instanceof Player && event.getEntity() instanceof Player) {
            Player damager = (Player) event.getDamager();
            Player victim = (Player) event.getEntity();

            // The kill is credited when this uncancelled hit's final damage would bring the victim
            // to zero and no totem saves them, before the death actually happens; onPlayerDeath
            // then adds the absorbed kill for a victim who had an aura.
            if (victim.getHealth() <= event.getFinalDamage()
                    && victim.getInventory().getItemInMainHand().getType() != Material.TOTEM_OF_UNDYING
                    && victim.getInventory().getItemInOffHand().getType() != Material.TOTEM_OF_UNDYING) {
                addKills(damager, 1);

                int newStage = getAuraStage(damager);
                int oldStage = playerAuraStage.getOrDefault(damager.getUniqueId(), 0);

                if (newStage > oldStage) {
                    playerAuraStage.put(damager.getUniqueId(), newStage);
                    notifyAuraStageUp(damager, newStage);
                }
            }
        }
    }

    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        int stage = getAuraStage(player);

        // Only the press-down of a stage-4 player is timed; releasing the sneak key fires an event
        // with isSneaking false and is skipped.
        if (stage == 4 && event.isSneaking()) {
            // Son aşamada çift-shift yeteneği
            UUID uuid = player.getUniqueId();
            long currentTime = System.currentTimeMillis();

            // Çift shift için zaman kontrolü
            Long lastSneak = lastSneakTime.get(uuid);
            // Example: a first press at 10 000 ms stores that time, and a second at 10 300 ms is
            // 300 ms later and triggers the slash; a second press at 10 600 ms instead becomes the
            // new first press.
            if (lastSneak != null && currentTime - lastSneak < 500) { // 500ms içinde çift shift
                attemptPhaseSlash(player);
                // Clearing the time makes a third quick press start a new pair rather than firing
                // again.
                lastSneakTime.remove(uuid); // Yeteneği kullandıktan sonra zamanı sıfırla
            } else {
                lastSneakTime.put(uuid, currentTime);
            }
        }
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        int stage = getAuraStage(player);

        // Shift basılı olmalı
        if (!player.isSneaking()) {
            return; // Eğer shift basılı değilse hiçbir beceri kullanma
        }

        // Sağ tık kontrolü
        boolean isRightClick = event.getAction().name().contains("RIGHT_CLICK");
        // Sol tık kontrolü
        boolean isLeftClick = event.getAction().name().contains("LEFT_CLICK");

        // Kılıç kontrolü
        boolean hasSword = isSword(player.getInventory().getItemInMainHand());

        // Each stage is matched exactly, so stage 3 has no dash and stage 4 has no shockwave
        // through this handler; cancelling stops the click's normal use, such as using the held
        // item.
        if (stage == 2 && isRightClick && hasSword) {
            event.setCancelled(true);
            attemptDash(player);
        } else if (stage == 3) {
            // At stage 3 any left click, or a right click without a sword, fires the shockwave.
            if (isLeftClick || (isRightClick && !hasSword)) {
                event.setCancelled(true);
                attemptShockwave(player);
            }
        } else if (stage == 4 && isRightClick && hasSword) {
            event.setCancelled(true);
            attemptEnhancedDash(player);
        }
    }

    private boolean isSword(ItemStack item) {
        // A null stack counts as no sword; only the six vanilla sword materials qualify.
        if (item == null) return false;
        Material type = item.getType();
        return type == Material.WOODEN_SWORD || type == Material.STONE_SWORD ||
                type == Material.IRON_SWORD || type == Material.GOLDEN_SWORD ||
                type == Material.DIAMOND_SWORD || type == Material.NETHERITE_SWORD;
    }

    private void attemptDash(Player player) {
        UUID uuid = player.getUniqueId();
        // Time is truncated to whole seconds, so a cooldown can end up to almost a second early or
        // late compared with real time.
        long currentTime = System.currentTimeMillis() / 1000;

        if (dashCooldowns.containsKey(uuid) &&
                currentTime - dashCooldowns.get(uuid) < dashCooldown) {
            // Example: with a 10-second cooldown used at second 100, a try at second 103 reports
            // 10 - 3 = 7 seconds remaining.
            long remainingTime = dashCooldown - (currentTime - dashCooldowns.get(uuid));
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("time", String.valueOf(remainingTime));
            player.sendMessage(getMessage("prefix") + getMessage("skills.dash.cooldown", placeholders));
            return;
        }

        dashCooldowns.put(uuid, currentTime);
        // The look direction is a unit vector, so the velocity length equals dashDistance, and
        // looking up or down sends the player up or down too.
        Vector direction = player.getLocation().getDirection().multiply(dashDistance);
        player.setVelocity(direction);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_WITHER_SHOOT, 0.5f, 1.5f);

        // Dash görseli
        createDashParticleTrail(player, dashParticle, 10, 2);

        player.sendMessage(getMessage("prefix") + getMessage("skills.dash.used"));
    }

    private void attemptEnhancedDash(Player player) {
        UUID uuid = player.getUniqueId();
        long currentTime = System.currentTimeMillis() / 1000;
        // Shares the dash timestamp with the normal dash but waits 3 seconds less: 7 seconds with
        // the default 10.
        int enhancedCooldown = dashCooldown - 3;

        if (dashCooldowns.containsKey(uuid) &&
                currentTime - dashCooldowns.get(uuid) < enhancedCooldown) {
            long remainingTime = enhancedCooldown - (currentTime - dashCooldowns.get(uuid));
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("time", String.valueOf(remainingTime));
            player.sendMessage(getMessage("prefix") + getMessage("skills.enhancedDash.cooldown", placeholders));
            return;
        }

        dashCooldowns.put(uuid, currentTime);
        // Velocity length is dashDistance + 3, so 8 with the default 5.
        Vector direction = player.getLocation().getDirection().multiply(dashDistance + 3);
        player.setVelocity(direction);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_DRAGON_FIREBALL_EXPLODE, 0.7f, 1.8f);

        // Gelişmiş dash görseli
        createEnhancedDashParticleTrail(player);

        player.sendMessage(getMessage("prefix") + getMessage("skills.enhancedDash.used"));
    }

    private void attemptShockwave(Player player) {
        UUID uuid = player.getUniqueId();
        long currentTime = System.currentTimeMillis() / 1000;

        if (shockwaveCooldowns.containsKey(uuid) &&
                currentTime - shockwaveCooldowns.get(uuid) < shockwaveCooldown) {
            long remainingTime = shockwaveCooldown - (currentTime - shockwaveCooldowns.get(uuid));
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("time", String.valueOf(remainingTime));
            player.sendMessage(getMessage("prefix") + getMessage("skills.shockwave.cooldown", placeholders));
            return;
        }

        // The cooldown starts before targets are searched, so a shockwave that hits nothing still
        // uses it up.
        shockwaveCooldowns.put(uuid, currentTime);

        // Shockwave sesleri
        Location center = player.getLocation();
        player.getWorld().playSound(center, Sound.ENTITY_GENERIC_EXPLODE, 1f, 1.2f);
        player.getWorld().playSound(center, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.5f);

        List<LivingEntity> targets = new ArrayList<>();
        // getNearbyEntities takes half-sizes of a box, not a sphere radius, so targets in the
        // corners can be up to about 1.73 times the radius away.
        for (Entity entity : player.getNearbyEntities(shockwaveRadius, shockwaveRadius, shockwaveRadius)) {
            // The entity != player check repeats the guarantee that getNearbyEntities excludes the
            // caller; armour stands and other non-living entities are skipped.
            if (entity instanceof LivingEntity && entity != player) {
                targets.add((LivingEntity) entity);
            }
        }

        for (LivingEntity target : targets) {
            Location targetLoc = target.getLocation();
            Location playerLoc = player.getLocation();

            Vector direction = targetLoc.toVector().subtract(playerLoc.toVector());
            double distance = direction.length();

            // Closer targets are pushed harder: with radius 5, a target 2.5 blocks away gets 2.5 -
            // 0.5 = 2.0, and one 5 blocks away gets 1.5; the 0.5 floor only applies past 10 radii.
            double knockbackStrength = Math.max(0.5, 2.5 - (distance / shockwaveRadius));

            // A target at exactly the caster's position has no direction to normalise, so it is
            // damaged without knockback.
            if (distance > 0) {
                direction = direction.normalize().multiply(knockbackStrength);
                // Adds 0.4 of lift and keeps at least 0.6 upward, so targets are always lifted
                // even when they stand below the caster.
                direction.setY(Math.max(0.6, direction.getY() + 0.4));
                target.setVelocity(direction);
            }

            if (target instanceof Player) {
                // Passing the caster as the source makes the hit count as that player's attack;
                // players take 3.0 damage, other living entities 4.0.
                target.damage(3.0, player);
                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("player", player.getName());
                ((Player) target).sendMessage(getMessage("prefix") + getMessage("skills.shockwave.hitBy", placeholders));
            } else {
                target.damage(4.0, player);
            }
        }

        // Şok dalgası efekti
        createShockwaveEffect(center);

        Map<String, String> placeholders = new HashMap<>();
        // The reported count includes every living target found, whether or not a target's damage
        // was later reduced or blocked.
        placeholders.put("targets", String.valueOf(targets.size()));
        player.sendMessage(getMessage("prefix") + getMessage("skills.shockwave.used", placeholders));
    }

    private void attemptPhaseSlash(Player player) {
        UUID uuid = player.getUniqueId();
        long currentTime = System.currentTimeMillis() / 1000;

        if (phaseSlashCooldowns.containsKey(uuid) &&
                currentTime - phaseSlashCooldowns.get(uuid) < phaseSlashCooldown) {
            long remainingTime = phaseSlashCooldown - (currentTime - phaseSlashCooldowns.get(uuid));
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("time", String.valueOf(remainingTime));
            player.sendMessage(getMessage("prefix") + getMessage("skills.phaseSlash.cooldown", placeholders));
            return;
        }

        // En yakın oyuncuyu hedefle
        Player target = null;
        // Starting one past the range, only players nearer than range + 1 can become the target;
        // those in the box's far corners are never chosen.
        double closestDistance = phaseSlashRange + 1;

        for (Entity entity : player.getNearbyEntities(phaseSlashRange, phaseSlashRange, phaseSlashRange)) {
            if (entity instanceof Player && entity != player) {
                double distance = entity.getLocation().distance(player.getLocation());
                if (distance < closestDistance) {
                    closestDistance = distance;
                    target = (Player) entity;
                }
            }
        }

        // The cooldown is only set after a target is found, so a failed attempt can be retried at
        // once.
        if (target == null) {
            player.sendMessage(getMessage("prefix") + getMessage("skills.phaseSlash.noTargets"));
            return;
        }

        phaseSlashCooldowns.put(uuid, currentTime);

        // Teleport hesaplaması
        Location playerLoc = player.getLocation().clone();
        Location targetLoc = target.getLocation().clone();
        // The target's facing direction is reversed and kept one block long, so the caster lands
        // one block behind the target.
        Vector direction = targetLoc.getDirection().multiply(-1).normalize(); // Hedefin arkasına
        Location behindTarget = targetLoc.clone().add(direction);
        // Resetting Y to the target's height removes the vertical part the look direction adds
        // when the target looks up or down.
        behindTarget.setY(targetLoc.getY());

        // Teleport efekti
        player.getWorld().playSound(playerLoc, Sound.ENTITY_ENDERMAN_TELEPORT, 1f, 1.2f);
        player.getWorld().spawnParticle(phaseSlashParticle, playerLoc, 30, 0.5, 1, 0.5, 0.1);

        // Teleporting keeps the caster's own yaw and pitch from behindTarget, which was copied
        // from the target's location, so the caster ends up facing the same way as the target.
        player.teleport(behindTarget);

        player.getWorld().playSound(behindTarget, Sound.ENTITY_PLAYER_ATTACK_SWEEP, 1f, 1.5f);
        player.getWorld().spawnParticle(phaseSlashParticle, behindTarget, 30, 0.5, 1, 0.5, 0.1);

        // Slash efekti
        drawLine(playerLoc.add(0, 1, 0), behindTarget.add(0, 1, 0), phaseSlashParticle);

        // Hasar
        target.damage(4.0, player);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("target", target.getName());
        player.sendMessage(getMessage("prefix") + getMessage("skills.phaseSlash.used", placeholders));
    }

    // Yardımcı efektler

    private void createDashParticleTrail(Player player, Particle particle, int steps, long delay) {
        new BukkitRunnable() {
            // These fields keep state across runs: count limits the task to steps runs, and
            // startLoc is the position sampled on the previous run.
            int count = 0;
            Location startLoc = player.getLocation().clone();

            @Override
            public void run() {
                if (count >= steps) {
                    this.cancel();
                    return;
                }

                Location currentLoc = player.getLocation().clone();
                Vector path = currentLoc.toVector().subtract(startLoc.toVector());
                double length = path.length();

                // Runs where the player moved less than 0.1 blocks draw nothing but still count
                // toward the limit, so the task ends even if the dash is blocked.
                if (length < 0.1) {
                    count++;
                    return;
                }

                // Dash yolu boyunca partiküller
                for (int i = 0; i < 5; i++) {
                    // Five points at 0, 0.2, 0.4, 0.6 and 0.8 of the segment just travelled; the
                    // end point is left for the next run's first point.
                    double progress = (double) i / 5;
                    Location particleLoc = startLoc.clone().add(path.clone().multiply(progress));
                    player.getWorld().spawnParticle(particle, particleLoc, 3, 0.1, 0.1, 0.1, 0.02);
                }

                // Each run draws only the segment since the previous run, so trails do not
                // overlap; with steps 10 and delay 2 the trail covers the first 20 or so ticks.
                startLoc = currentLoc.clone();
                count++;
            }
        }.runTaskTimer(this, 0, delay);
    }

    private void createEnhancedDashParticleTrail(Player player) {
        new BukkitRunnable() {
            // Fifteen runs, one every tick, so the enhanced trail lasts about 15 ticks and draws
            // eight points per segment.
            int steps = 15;
            int count = 0;
            Location startLoc = player.getLocation().clone();

            @Override
            public void run() {
                if (count >= steps) {
                    this.cancel();
                    return;
                }

                Location currentLoc = player.getLocation().clone();
                Vector path = currentLoc.toVector().subtract(startLoc.toVector());
                double length = path.length();

                if (length < 0.1) {
                    count++;
                    return;
                }

                // Gelişmiş dash efekti
                for (int i = 0; i < 8; i++) {
                    double progress = (double) i / 8;
                    Location particleLoc = startLoc.clone().add(path.clone().multiply(progress));
                    player.getWorld().spawnParticle(Particle.PORTAL, particleLoc, 5, 0.2, 0.2, 0.2, 0.05);
                    player.getWorld().spawnParticle(dashParticle, particleLoc, 3, 0.1, 0.1, 0.1, 0.02);
                }

                startLoc = currentLoc.clone();
                count++;
            }
        }.runTaskTimer(this, 0, 1);
    }

    private void createShockwaveEffect(Location center) {
        // Dalga genişlemesi efekti
        new BukkitRunnable() {
            double radius = 0.5;

            @Override
            public void run() {
                // The ring grows by 0.7 every 2 ticks from 0.5; with radius 5 that is about 8
                // rings from 0.5 to about 5.4 before it passes 6 and stops.
                if (radius > shockwaveRadius + 1) {
                    this.cancel();
                    return;
                }

                // Çember partikülleri
                for (int i = 0; i < 20; i++) {
                    double angle = Math.toRadians(i * 18); // 360/20 = 18 derece
                    double x = Math.cos(angle) * radius;
                    double z = Math.sin(angle) * radius;
                    Location particleLoc = center.clone().add(x, 0.1, z);

                    center.getWorld().spawnParticle(shockwaveParticle, particleLoc, 1, 0, 0, 0, 0);

                    // Süpürme partikülleri
                    if (radius <= shockwaveRadius) {
                        center.getWorld().spawnParticle(Particle.SWEEP_ATTACK, particleLoc, 1, 0.1, 0.1, 0.1, 0);
                    }
                }

                // The task is bound to the center captured when the skill fired, so the ring does
                // not follow the caster as they move.
                radius += 0.7;
            }
        }.runTaskTimer(this, 0, 2);

        // Etki patlaması
        for (int i = 0; i < 8; i++) {
            double angle = Math.toRadians(i * 45); // 360/8 = 45 derece
            double x = Math.cos(angle) * 1.5;
            double z = Math.sin(angle) * 1.5;
            Location impactLoc = center.clone().add(x, 0, z);

            // The burst runs once, immediately, alongside the first ring: eight stone-break puffs
            // at 45-degree steps 1.5 blocks from the center.
            center.getWorld().spawnParticle(Particle.BLOCK, impactLoc, 10, 0.2, 0.1, 0.2, 0.1, Material.STONE.createBlockData());
        }
    }

    private void drawLine(Location start, Location end, Particle particle) {
        World world = start.getWorld();
        // Points are placed every 0.5 blocks from the start up to, but not including, the full
        // distance.
        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();

        for (double i = 0; i < distance; i += 0.5) {
            Location point = start.clone().add(direction.clone().multiply(i));
            world.spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }

    private int getAuraStage(Player player) {
        // Players without an entry count as zero kills, so this works even before onPlayerJoin has
        // initialised them.
        int kills = playerKills.getOrDefault(player.getUniqueId(), 0);

        // Checking from the highest threshold down returns the first stage reached; with the
        // defaults, 8 or more kills is stage 4 and 1 kill is stage 0.
        if (kills >= stage4Kills) return 4;
        if (kills >= stage3Kills) return 3;
        if (kills >= stage2Kills) return 2;
        if (kills >= stage1Kills) return 1;
        return 0;
    }

    private void addKills(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int currentKills = playerKills.getOrDefault(uuid, 0);
        // All kill changes go through setKills, so stage changes are detected and announced in one
        // place.
        setKills(player, currentKills + amount);
    }

    private void setKills(Player player, int kills) {
        UUID uuid = player.getUniqueId();
        // Negative results are clamped to zero, so a count never drops below zero.
        playerKills.put(uuid, Math.max(0, kills));

        int newStage = getAuraStage(player);
        // The recorded stage is compared with the newly derived one; an unchanged stage sends
        // nothing.
        int oldStage = playerAuraStage.getOrDefault(uuid, 0);

        if (newStage != oldStage) {
            playerAuraStage.put(uuid, newStage);

            if (newStage > oldStage) {
                notifyAuraStageUp(player, newStage);
            } else if (newStage < oldStage) {
                notifyAuraStageDown(player, newStage);
            }
        }
    }

    private void notifyAuraStageUp(Player player, int newStage) {
        String stageName = getStageMessage(newStage);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("stage", stageName);
        player.sendMessage(getMessage("prefix") + getMessage("evolution.stageUp", placeholders));

        // Ses ve görsel efektler
        Sound sound = newStage == 4 ? Sound.UI_TOAST_CHALLENGE_COMPLETE : Sound.ENTITY_PLAYER_LEVELUP;
        player.playSound(player.getLocation(), sound, 1f, 1f);

        player.getWorld().spawnParticle(Particle.EXPLOSION,
                player.getLocation().add(0, 1, 0),
                1, 0, 0, 0, 0);

        // Özel seviye mesajı
        if (newStage == 4) {
            // The map is reused for the broadcast, so the stage placeholder is cleared first.
            placeholders.clear();
            placeholders.put("player", player.getName());
            getServer().broadcastMessage(getMessage("prefix") + getMessage("evolution.legendaryBroadcast", placeholders));
        }
    }

    private void notifyAuraStageDown(Player player, int newStage) {
        // Falling to stage 0, as every death does for a victim who had an aura, sends the
        // aura-lost text instead of a stage name.
        if (newStage == 0) {
            player.sendMessage(getMessage("prefix") + getMessage("evolution.auraLost"));
        } else {
            String stageName = getStageMessage(newStage);

            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("stage", stageName);
            player.sendMessage(getMessage("prefix") + getMessage("evolution.stageDown", placeholders));
        }

        player.playSound(player.getLocation(), Sound.BLOCK_FIRE_EXTINGUISH, 1f, 1f);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Command names are compared case-insensitively; returning false for any other command
        // makes Bukkit show its usage text.
        if (cmd.getName().equalsIgnoreCase("topaura")) {
            displayTopAuras(sender);
            return true;
        } else if (cmd.getName().equalsIgnoreCase("aura")) {
            // The console and command blocks have no aura, so this status view is limited to
            // players.
            if (!(sender instanceof Player)) {
                sender.sendMessage(getMessage("prefix") + getMessage("commands.playersOnly"));
                return true;
            }

            Player player = (Player) sender;
            displayAuraStatus(player);
            return true;
        }
        return false;
    }

    private void displayTopAuras(CommandSender sender) {
        // The list is copied from the map and sorted by kills, highest first, without changing the
        // map.
        List<Map.Entry<UUID, Integer>> sortedPlayers = new ArrayList<>(playerKills.entrySet());
        sortedPlayers.sort((e1, e2) -> e2.getValue().compareTo(e1.getValue()));

        sender.sendMessage(getMessage("commands.topAura.header"));

        int count = 0;
        for (Map.Entry<UUID, Integer> entry : sortedPlayers) {
            // At most ten lines are printed; count grows only for printed entries, so skipped
            // players do not use up a rank.
            if (count >= 10) break;

            UUID uuid = entry.getKey();
            int kills = entry.getValue();
            // Players with no known name or zero kills are skipped, so ranks stay consecutive
            // among the shown entries.
            String playerName = Bukkit.getOfflinePlayer(uuid).getName();

            if (playerName != null && kills > 0) {
                // Works from the stored count directly, because the listed player may be offline
                // and getAuraStage needs a Player.
                int stage = getAuraStageFromKills(kills);
                String stageName = getStageMessage(stage);

                Map<String, String> placeholders = new HashMap<>();
                placeholders.put("rank", String.valueOf(count + 1));
                placeholders.put("player", playerName);
                placeholders.put("stage", stageName);
                placeholders.put("kills", String.valueOf(kills));

                sender.sendMessage(getMessage("commands.topAura.entry", placeholders));
                count++;
            }
        }

        if (count == 0) {
            sender.sendMessage(getMessage("commands.topAura.noUsers"));
        }

        sender.sendMessage(getMessage("commands.topAura.footer"));
    }

    private void displayAuraStatus(Player player) {
        UUID uuid = player.getUniqueId();
        int kills = playerKills.getOrDefault(uuid, 0);
        int stage = getAuraStage(player);
        String stageName = getStageMessage(stage);

        player.sendMessage(getMessage("commands.auraStatus.header"));

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("stage", stageName);
        player.sendMessage(getMessage("commands.auraStatus.currentStatus", placeholders));

        placeholders.clear();
        placeholders.put("kills", String.valueOf(kills));
        player.sendMessage(getMessage("commands.auraStatus.kills", placeholders));

        // Bir sonraki aşama bilgisi
        int nextStageKills = getNextStageThreshold(stage);
        if (nextStageKills > 0) {
            // Example with the defaults: 3 kills is stage 1, the next threshold is 4, so 1 more
            // kill is reported; at stage 4 the threshold is -1 and this line is skipped.
            int remaining = nextStageKills - kills;
            placeholders.clear();
            placeholders.put("remaining", String.valueOf(remaining));
            player.sendMessage(getMessage("commands.auraStatus.killsNeeded", placeholders));
        }

        // Aktif yetenekler
        player.sendMessage(getMessage("commands.auraStatus.activeAbilities"));
        // The ability lines build up by stage, mirroring applyPassiveEffects and the stage checks
        // in the interact and sneak handlers.
        if (stage >= 1) {
            player.sendMessage(getMessage("commands.auraStatus.abilities.speed1"));
        }
        if (stage >= 2) {
            player.sendMessage(getMessage("commands.auraStatus.abilities.strength1"));
            player.sendMessage(getMessage("commands.auraStatus.abilities.dash"));
        }
        if (stage >= 3) {
            player.sendMessage(getMessage("commands.auraStatus.abilities.regeneration1"));
            player.sendMessage(getMessage("commands.auraStatus.abilities.shockwave"));
        }
        if (stage >= 4) {
            player.sendMessage(getMessage("commands.auraStatus.abilities.speed2"));
            player.sendMessage(getMessage("commands.auraStatus.abilities.resistance1"));
            player.sendMessage(getMessage("commands.auraStatus.abilities.enhancedDash"));
            player.sendMessage(getMessage("commands.auraStatus.abilities.phaseSlash"));
        }

        player.sendMessage(getMessage("commands.auraStatus.footer"));
    }

    /**
     * Same threshold order as getAuraStage, but applied to a kill count given directly.
     */
    private int getAuraStageFromKills(int kills) {
        if (kills >= stage4Kills) return 4;
        if (kills >= stage3Kills) return 3;
        if (kills >= stage2Kills) return 2;
        if (kills >= stage1Kills) return 1;
        return 0;
    }
}
