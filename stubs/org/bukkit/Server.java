// Stand-in for the Minecraft server: loads the plug-in from plugin.yml on the classpath, as a
// server loads it from the plug-in's jar, then plays a session read one action a line (see the
// README), and disables the plug-in at the end of input. Not the real server.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.boss.BossBar;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final File pluginsFolder;
    private final PrintStream out;
    private final World world = new World("world");
    private final Map<String, LivingEntity> knownEntities = new LinkedHashMap<>();
    private final List<BossBar> bossBars = new ArrayList<>();
    private final List<BukkitRunnable> tasks = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private long currentTick;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            print("[console] " + message);
        }
    };

    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        new Server(new File("plugins"), System.out).run(new BufferedReader(new InputStreamReader(System.in)));
    }

    public void print(String line) {
        out.println(line);
    }

    public World getWorld() {
        return world;
    }

    public Map<String, LivingEntity> getKnownEntities() {
        return knownEntities;
    }

    public List<BossBar> getBossBars() {
        return bossBars;
    }

    public List<BukkitRunnable> getTasks() {
        return tasks;
    }

    public long getCurrentTick() {
        return currentTick;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public Command getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Every online player gets the message with no permission check, and nothing is returned,
     * unlike Bukkit, which sends it to holders of the user broadcast permission and returns how
     * many received it.
     */
    public void broadcastMessage(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    /** Enables the plug-in, plays the session and disables the plug-in at its end. */
    public void run(BufferedReader session) throws IOException, ReflectiveOperationException {
        ConfigurationSection description;
        try (InputStream in = Server.class.getResourceAsStream("/plugin.yml")) {
            description = new ConfigurationSection(new Yaml().<Map<?, ?>>load(in));
        }
        // Only command names from plugin.yml are registered; aliases, usage and permissions there
        // are ignored, which a Bukkit server would honour.
        for (String name : description.getConfigurationSection("commands").getKeys(false)) {
            commands.put(name, new Command(name));
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.getString("name")));
        plugin.onEnable();
        for (String line; (line = session.readLine()) != null; ) {
            handle(line.trim());
        }
        plugin.onDisable();
    }

    /** Plays one action of a session. */
    public void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "join":
                // A rejoining name gets back its earlier Player object, with the same UUID, health
                // and effects, whereas a Bukkit server creates a new Player object for each login.
                Player joining = (Player) knownEntities.computeIfAbsent(words[1],
                        name -> new Player(name, new Location(world, 0, 64, 0, 0, 0)));
                world.getEntities().add(joining);
                pluginManager.callEvent(new PlayerJoinEvent(joining));
                break;
            case "quit":
                pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                world.getEntities().remove(player(words[1]));
                break;
            case "tp":
                knownEntities.get(words[1]).teleport(location(words, 2));
                break;
            case "hold":
                player(words[1]).getInventory().setItemInMainHand(new ItemStack(Material.valueOf(words[2].toUpperCase())));
                break;
            case "potion":
                player(words[1]).addPotionEffect(new PotionEffect(PotionEffectType.valueOf(words[2].toUpperCase()),
                        600, Integer.parseInt(words[3]), false, true, true));
                break;
            case "mob":
                LivingEntity mob = new LivingEntity(words[1], location(words, 2));
                knownEntities.put(words[1], mob);
                world.getEntities().add(mob);
                break;
            case "attack":
                knownEntities.get(words[2]).damage(Double.parseDouble(words[3]), knownEntities.get(words[1]));
                break;
            case "sneak":
                boolean sneaking = words[2].equals("on");
                pluginManager.callEvent(new PlayerToggleSneakEvent(player(words[1]), sneaking));
                player(words[1]).setSneaking(sneaking);
                break;
            case "click":
                Action action = words[2].equals("left") ? Action.LEFT_CLICK_AIR : Action.RIGHT_CLICK_AIR;
                pluginManager.callEvent(new PlayerInteractEvent(player(words[1]), action));
                break;
            case "cmd":
                CommandSender sender = words[1].equals("console") ? console : player(words[1]);
                Command command = commands.get(words[2]);
                if (command == null) {
                    print("Unknown command: " + words[2]);
                } else {
                    command.execute(sender, words[2], Arrays.copyOfRange(words, 3, words.length));
                }
                break;
            case "wait":
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    for (BukkitRunnable task : new ArrayList<>(tasks)) {
                        task.tick(currentTick);
                    }
                    tasks.removeIf(BukkitRunnable::isCancelled);
                    currentTick++;
                }
                break;
            case "info":
                info(knownEntities.get(words[1]));
                break;
            case "particles":
                print("particles: " + world.takeParticleCounts());
                break;
            default:
                print("Unknown action: " + line);
        }
    }

    private Player player(String name) {
        return (Player) knownEntities.get(name);
    }

    private Location location(String[] words, int from) {
        float yaw = words.length > from + 4 ? Float.parseFloat(words[from + 3]) : 0;
        float pitch = words.length > from + 4 ? Float.parseFloat(words[from + 4]) : 0;
        return new Location(world, Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]),
                Double.parseDouble(words[from + 2]), yaw, pitch);
    }

    private void info(LivingEntity entity) {
        String line = entity.getName() + ": health " + entity.getHealth() + ", at " + entity.getLocation()
                + ", velocity " + entity.getVelocity() + ", effects " + entity.getActivePotionEffects();
        if (entity instanceof Player) {
            String bar = "none";
            for (BossBar bossBar : bossBars) {
                if (bossBar.getPlayers().contains(entity)) {
                    bar = bossBar.toString();
                }
            }
            line += ", sneaking " + ((Player) entity).isSneaking() + ", boss bar " + bar;
        }
        print(line);
    }
}
