/*
 * Plays scripted sessions against the AuraKills plug-in and checks the text the Server prints.
 * Each test builds a session of one action per line and may first write a config.yml into a
 * temporary plugins folder. It then calls run, which starts a new Server on an in-memory stream,
 * plays the session to its end and returns the whole log. Config variants come from text
 * replacement on the config.yml resource, and server and out keep the last run so that a test can
 * send more actions after the plug-in is disabled.
 */
package com.privelor.aurakills;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each test plays a session in the stand-in server, which loads AuraKills from plugin.yml. */
class AuraKillsTest {

    /**
     * Twenty damage equals the 20.0 health a joined player shows in info, so each such line is one
     * lethal hit from A on V.
     */
    private static final String KILL = "attack A V 20\n";

    @TempDir
    Path plugins;
    private Server server;
    private ByteArrayOutputStream out;

    /**
     * With a null config nothing is written, so the plug-in finds whatever an earlier run of the
     * same test left, or an empty folder on the first run.
     */
    private String run(String config, String session) throws Exception {
        if (config != null) {
            // writeString does not create parent folders, and this folder name must equal the name
            // in plugin.yml, from which Server derives the plug-in's data folder.
            Files.createDirectories(plugins.resolve("AuraKills"));
            Files.writeString(plugins.resolve("AuraKills/config.yml"), config);
        }
        out = new ByteArrayOutputStream();
        server = new Server(plugins.toFile(), new PrintStream(out, true, UTF_8));
        server.run(new BufferedReader(new StringReader(session)));
        return out.toString(UTF_8);
    }

    private String run(String session) throws Exception {
        return run(null, session);
    }

    /**
     * String.replace swaps every occurrence, and a from that does not appear leaves the file
     * unchanged, so a mistyped key quietly tests the defaults.
     */
    private static String config(String from, String to) throws IOException {
        return new String(AuraKillsTest.class.getResourceAsStream("/config.yml").readAllBytes(), UTF_8)
                .replace(from, to);
    }

    /** A joins with V and kills V the given number of times. */
    private static String withKills(int kills) {
        return "join A\njoin V\n" + KILL.repeat(kills);
    }

    private static int count(String text, String part) {
        // split takes a regular expression, and the limit -1 keeps trailing empty pieces, so
        // pieces minus one is the match count: "ab x ab" split on "ab" gives "", " x ", "", which
        // is 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    void startWritesConfigAndStopEmptiesBossBars() throws Exception {
        String log = run(withKills(6) + "wait 20\ninfo A\n");
        assertTrue(Files.exists(plugins.resolve("AuraKills/config.yml")));
        assertTrue(log.startsWith("[INFO] AuraKills has been enabled!"));
        assertTrue(log.contains("boss bar '§b6/8 kills'"));
        assertTrue(log.strip().endsWith("[INFO] AuraKills has been disabled!"));
        // The session is over and the plug-in disabled, yet handle still works, and its info line
        // shows that disabling took A off every boss bar.
        server.handle("info A");
        assertTrue(out.toString(UTF_8).strip().endsWith("boss bar none"));
    }

    @Test
    void settingsAndMessagesComeFromConfig() throws Exception {
        // Lowering the first threshold from 2 to 1 lets one kill reach the stage that shows 3 base
        // particles, as two kills do in auraParticlesFollowTheStage; renaming stageUp leaves that
        // message without a key.
        String config = config("kills: 2", "kills: 1").replace("base: END_ROD", "base: PORTAL")
                .replace("stageUp:", "renamed:");
        String log = run(config, withKills(1) + "particles\nwait 1\nparticles\n");
        assertTrue(log.contains("[A] §5[Aura] §r§cMissing message: evolution.stageUp"));
        assertTrue(log.contains("particles: {PORTAL=3}"));
        assertFalse(log.contains("&"));
    }

    @Test
    void invalidParticleOrColourFallsBack() throws Exception {
        // PORTAL is valid, yet with one bad particle name every particle type falls back, so six
        // kills show END_ROD=8, not PORTAL.
        String config = config("base: END_ROD", "base: PORTAL").replace("dash: SMOKE", "dash: NOPE")
                .replace("color: PURPLE", "color: NOPE");
        String log = run(config, withKills(6) + "particles\nwait 1\nparticles\nwait 20\ninfo A\n");
        assertTrue(log.contains("[WARNING] Invalid particle type in config. Using defaults."));
        assertTrue(log.contains("[WARNING] Invalid boss bar color in config. Using PURPLE."));
        assertTrue(log.contains("particles: {END_ROD=8}"));
        assertTrue(log.contains("PURPLE SEGMENTED_10"));
    }

    @Test
    void onlyTheLethalHitCreditsAKillAndThresholdsRaiseTheStage() throws Exception {
        // Three 5-damage hits leave V at 5 health, and with the totem the fourth does not count,
        // so A still has 0 kills. Four evolutions need eight kills (at 2, 4, 6 and 8), so the
        // 5-damage hit after the command must be a credited kill besides the seven full ones.
        String log = run("join A\njoin V\n" + "attack A V 5\n".repeat(3)
                + "hold V totem_of_undying\nattack A V 5\ncmd A aura\n"
                + "attack A V 5\n" + KILL.repeat(7));
        assertTrue(log.contains("[A] §7Kills: §f0"));
        assertEquals(4, count(log, "Your aura evolved"));
        assertTrue(log.contains("evolved: §fFaint Aura"));
        assertTrue(log.contains("[A] sound ENTITY_PLAYER_LEVELUP"));
        assertTrue(log.contains("[A] sound UI_TOAST_CHALLENGE_COMPLETE"));
        assertTrue(log.contains("[V] §5[Aura] §r§6A has reached the Legendary Aura!"));
        assertTrue(log.contains("[console] §5[Aura] §r§6A has reached the Legendary Aura!"));
    }

    @Test
    void deathResetsTheVictimAndTheKillerAbsorbsAnAura() throws Exception {
        // A's first death lets V absorb A's aura, after which A has nothing left to absorb. V's 3
        // kills are its two kills plus one from absorbing, since turning absorbStage off leaves 2.
        String session = withKills(4) + "attack V A 20\nattack V A 20\ncmd V aura\n";
        String log = run(session);
        assertTrue(log.contains("[A] §5[Aura] §r§cYou lost your aura!"));
        assertEquals(1, count(log, "You absorbed the aura of A!"));
        assertTrue(log.contains("[V] §7Kills: §f3"));

        log = run(config("absorbStage: true", "absorbStage: false"), session);
        assertFalse(log.contains("absorbed"));
        assertTrue(log.contains("[V] §7Kills: §f2"));

        // With the first threshold at zero, A's death with 4 kills reports a weakening to Faint
        // Aura rather than a loss.
        log = run(config("kills: 2", "kills: 0"), withKills(4) + "attack V A 20\n");
        assertTrue(log.contains("[A] §5[Aura] §r§cYour aura weakened: §fFaint Aura"));
    }

    @Test
    void passiveEffectsAndBossBarFollowTheStage() throws Exception {
        String log = run(withKills(6) + "wait 20\ninfo A\n" + KILL + "wait 20\ninfo A\n" + KILL
                + "potion V strength 1\nwait 20\ninfo A\ninfo V\n");
        // Bar progress runs across the stage from 6 to 8 kills: 6 gives 0.0, 7 gives (7 - 6) / (8
        // - 6) = 0.5, and 8 shows MAX POWER at 1.0.
        assertTrue(log.contains("effects [SPEED 0, STRENGTH 0, REGENERATION 0], sneaking false, "
                + "boss bar '§b6/8 kills' 0.0"));
        assertTrue(log.contains("boss bar '§b7/8 kills' 0.5"));
        assertTrue(log.contains("effects [STRENGTH 0, REGENERATION 0, SPEED 1, RESISTANCE 0], "
                + "sneaking false, boss bar '§6MAX POWER' 1.0"));
        assertTrue(log.contains("V: health 20.0, at 0.0 64.0 0.0 yaw 0 pitch 0, velocity 0.00,0.00,0.00, "
                + "effects [STRENGTH 1], sneaking false, boss bar none"));
    }

    @Test
    void auraParticlesFollowTheStage() throws Exception {
        // takeParticleCounts empties the counts, so each first particles line clears what earlier
        // steps left, and the next line reports only the wait between them.
        String log = run(withKills(2) + "particles\nwait 1\nparticles\n" + KILL.repeat(2)
                + "particles\nwait 5\nparticles\n" + KILL.repeat(2) + "particles\nwait 5\nparticles\n"
                + KILL.repeat(2) + "particles\nwait 5\nparticles\n");
        // The closing newline makes each check match a whole map holding END_ROD alone, at 2, 4, 6
        // and 8 kills in turn.
        assertTrue(log.contains("particles: {END_ROD=3}\n"));
        assertTrue(log.contains("particles: {END_ROD=5}\n"));
        assertTrue(log.contains("particles: {END_ROD=8}\n"));
        assertTrue(log.contains("particles: {END_ROD=24}\n"));
    }

    @Test
    void dashNeedsSneakAndSwordAndHasACooldown() throws Exception {
        String log = run(withKills(4) + "hold A diamond_sword\nclick A right\nsneak A on\nhold A stick\n"
                + "click A right\ninfo A\nhold A diamond_sword\nclick A right\ninfo A\nclick A right\n");
        assertEquals(1, count(log, "Dash!"));
        assertTrue(log.contains("velocity 0.00,0.00,0.00"));
        assertTrue(log.contains("velocity 0.00,0.00,5.00"));
        assertTrue(log.contains("[world] sound ENTITY_WITHER_SHOOT"));
        assertTrue(log.matches("(?s).*Dash is ready in (9|10)s.*"));
    }

    @Test
    void shockwaveHitsPlayersAndCreaturesInRadius() throws Exception {
        // V is sent far away so that only B at distance 2 and Z at 3 are hit, while F at 9 lies
        // outside the radius.
        String log = run(withKills(6) + "tp V 50 64 50\njoin B\ntp B 2 64 0\nmob Z 0 64 3\nmob F 0 64 9\n"
                + "sneak A on\nclick A left\ninfo B\ninfo Z\ninfo F\nparticles\nwait 20\nparticles\nclick A right\n");
        assertTrue(log.contains("[A] §5[Aura] §r§eShockwave hit 2 targets!"));
        assertTrue(log.contains("B: health 17.0, at 2.0 64.0 0.0 yaw 0 pitch 0, velocity 2.10,0.60,0.00"));
        assertTrue(log.contains("[B] §5[Aura] §r§cYou were hit by the shockwave of A!"));
        assertTrue(log.contains("Z: health 16.0"));
        assertTrue(log.contains("F: health 20.0"));
        assertTrue(log.contains("BLOCK=80}"));
        assertTrue(log.contains("EXPLOSION=160, SWEEP_ATTACK=140}"));
        assertTrue(log.matches("(?s).*Shockwave is ready in (14|15)s.*"));
    }

    @Test
    void enhancedDashIsStrongerWithAShorterCooldown() throws Exception {
        String log = run(withKills(8) + "hold A iron_sword\nsneak A on\nclick A right\ninfo A\nclick A right\n");
        assertTrue(log.contains("[A] §5[Aura] §r§5Enhanced Dash!"));
        assertTrue(log.contains("velocity 0.00,0.00,8.00"));
        assertTrue(log.matches("(?s).*Enhanced Dash is ready in (6|7)s.*"));
    }

    @Test
    void phaseSlashStrikesTheNearestPlayerFromBehind() throws Exception {
        String twice = "sneak A on\nsneak A off\nsneak A on\nsneak A off\n";
        // Two sneak presses in a row trigger the slash; V at 30 blocks is out of range, while B at
        // 5 blocks is within it.
        String log = run(withKills(8) + "tp V 0 64 30\n" + twice + "join B\ntp B 0 64 5\n" + twice
                + "info A\ninfo B\n" + twice);
        assertTrue(log.contains("[A] §5[Aura] §r§cNo targets in range."));
        assertTrue(log.contains("[A] §5[Aura] §r§5Phase Slash struck B!"));
        // B faces +z with yaw 0, so its back is toward -z and A lands one block behind it, at z 4.
        assertTrue(log.contains("A: health 20.0, at 0.0 64.0 4.0"));
        assertTrue(log.contains("B: health 16.0"));
        assertTrue(log.matches("(?s).*Phase Slash is ready in (19|20)s.*"));
    }

    @Test
    void auraShowsStatusToPlayersOnly() throws Exception {
        String log = run(withKills(4) + "cmd A aura\ncmd console aura\n");
        assertTrue(log.contains("[A] §7Stage: §aActive Aura\n[A] §7Kills: §f4\n[A] §7Kills to next stage: §f2\n"
                + "[A] §7Abilities:\n[A] §f- Speed I\n[A] §f- Strength I\n[A] §f- Dash"));
        assertFalse(log.contains("Regeneration"));
        assertTrue(log.contains("[console] §5[Aura] §r§cOnly players can use this command."));
    }

    @Test
    void topAuraListsAtMostTenWithKills() throws Exception {
        StringBuilder session = new StringBuilder("join V\ncmd console topaura\n");
        for (int i = 1; i <= 11; i++) {
            session.append("join P" + i + "\n" + ("attack P" + i + " V 20\n").repeat(i));
        }
        // P11 quits before the second listing yet stays first, and P1 with 1 kill is left out
        // because the list stops at ten.
        String log = run(session + "quit P11\ncmd console topaura\n");
        assertTrue(log.contains("[console] §6=== Top Auras ===\n[console] §7Nobody has any kills yet."));
        assertTrue(log.contains("[console] §e#1 §fP11 §7- §6Legendary Aura §7(11 kills)"));
        assertTrue(log.contains("[console] §e#10 §fP2 §7- §fFaint Aura §7(2 kills)\n[console] §6====="));
    }

    @Test
    void rejoiningKeepsKillsAndQuittingRemovesOnlyTheBossBar() throws Exception {
        String log = run(withKills(6) + "wait 20\nquit A\ninfo A\njoin A\ninfo A\ncmd A aura\njoin N\ncmd N aura\n");
        // After quitting, A keeps its effects but sees no boss bar; on rejoining, the bar returns
        // with the same 6 kills.
        assertTrue(log.contains("effects [SPEED 0, STRENGTH 0, REGENERATION 0], sneaking false, boss bar none"));
        assertTrue(log.contains("boss bar '§b6/8 kills' 0.0"));
        assertTrue(log.contains("[A] §7Kills: §f6"));
        assertTrue(log.contains("[N] §7Kills: §f0"));
    }
}
