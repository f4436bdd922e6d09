/*
 * End-to-end tests of /report: run starts the proxy jar holding the classpath's BungeeCord class
 * as a separate Java process in the temp folder, writes every console line at once and closes its
 * input, which ends the proxy's read loop, then returns all it printed. Tests count the lines each
 * player was told and read plugins/Report/logs.yml for confirmed reports; Rows adds the permission
 * rows some tests need.
 */
package de.ralverex.Report.Main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralverex.Report.Rows;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

// Each test starts the stand-in proxy in a new folder with the built Report.jar and types console lines.
@ExtendWith(Rows.class)
class ReportIT {

    /**
     * The reply to any /report form that is not accepted; tests count it to see that nothing was
     * pending.
     */
    private static final String USAGE = "/report <User> <Reason>";

    @TempDir
    Path folder;

    private String run(String... lines) throws Exception {
        Files.createDirectories(folder.resolve("plugins"));
        Files.copy(Path.of("target/Report.jar"), folder.resolve("plugins/Report.jar"));
        // The jar that the BungeeCord class on the classpath was loaded from.
        String proxyJar = Path.of(BungeeCord.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        Process proxy = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-jar", proxyJar)
                .directory(folder.toFile()).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try (OutputStream in = proxy.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(UTF_8));
        }
        // All output is read before waitFor, so a full output pipe cannot stall the proxy; the
        // exit code must be 0, and the output is shown on failure.
        String out = new String(proxy.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, proxy.waitFor(), out);
        return out;
    }

    // lines told to the player that end with the text
    private static long told(String out, String player, String text) {
        // The prefix holds the player's bracketed name, so the Staff player's notice never counts
        // for Alice; colours are already stripped by the proxy's printing.
        return out.lines().filter(line -> line.startsWith("[" + player + "] ") && line.endsWith(text)).count();
    }

    private static String uuid(String name) {
        // This is the same offline UUID the proxy gives a joined player, so rows added for it
        // apply to that player.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8)).toString();
    }

    @Test
    void startConnectsWithTheCopiedDefaultConfig() throws Exception {
        String out = run();
        assertTrue(out.contains("Connect"), out);
        assertTrue(Files.exists(folder.resolve("plugins/Report/config.yml")));
    }

    @Test
    void staffJoinGetsTheNoticeWithTheServer() throws Exception {
        Rows.inherit(uuid("Staff"), "report-test-staff");
        Rows.grant("report-test-staff", "Bungee.Report");
        // Bob is on pvp while Alice and Staff are on lobby, so the notice's server is the reported
        // player's; Alice, without the permission, gets no line ending in it.
        String out = run("join Staff lobby", "join Alice lobby", "join Bob pvp",
                "chat Alice /report Bob hacking", "chat Alice /report confirm");
        assertEquals(1, told(out, "Staff", "The user Alice reported Bob. Reason: hacking. Server: pvp"), out);
        assertEquals(0, told(out, "Alice", "Server: pvp"), out);
    }

    @Test
    void reportAsksForConfirmation() throws Exception {
        String out = run("join Alice lobby", "join Bob pvp", "chat Alice /report Bob hacking");
        assertEquals(1, told(out, "Alice", "are you sure to report Bob. Reason hacking"), out);
        assertEquals(1, told(out, "Alice", "{/report confirm}"), out);
        assertEquals(1, told(out, "Alice", "{/report deny}"), out);
    }

    @Test
    void reportRefusesSelfOfflineAndExemptPlayers() throws Exception {
        Rows.inherit(uuid("Carl"), "report-test-team");
        Rows.grant("report-test-team", "bungee.*");
        // Reporting herself fails first; Bob never joined and Carl is exempt through bungee.*,
        // giving two refusals; the final confirm finds nothing pending, so usage appears once.
        String out = run("join Alice lobby", "join Carl lobby", "chat Alice /report Alice x",
                "chat Alice /report Bob x", "chat Alice /report Carl x", "chat Alice /report confirm");
        assertEquals(1, told(out, "Alice", "You can not report yourself!"), out);
        assertEquals(2, told(out, "Alice", "You can not report this player!"), out);
        assertEquals(1, told(out, "Alice", USAGE), out);
    }

    @Test
    void confirmTellsTheReporterAndNumbersTheLog() throws Exception {
        // Carl joins without a server, which the log writes as -; the third confirm has nothing
        // pending, so two reports are logged, numbered 1 and 2.
        String out = run("join Alice lobby", "join Bob pvp", "join Carl",
                "chat Alice /report Bob hacking", "chat Alice /report confirm",
                "chat Alice /report Carl spam", "chat Alice /report confirm", "chat Alice /report confirm");
        assertEquals(1, told(out, "Alice", "you reported the user Bob. Reason:  hacking"), out);
        assertEquals(1, told(out, "Alice", USAGE), out);
        Configuration logs = ConfigurationProvider.getProvider(YamlConfiguration.class).load(folder.resolve("plugins/Report/logs.yml").toFile());
        assertEquals(2, logs.getInt("Reports.Amount"));
        assertTrue(logs.getString("Reports.1").startsWith("The user Alice reportet Bob. Reason hacking. Server: pvp, Time: "));
        assertTrue(logs.getString("Reports.2").startsWith("The user Alice reportet Carl. Reason spam. Server: -, "));
    }

    @Test
    void denyDropsThePendingReport() throws Exception {
        // After one deny, the second deny and the confirm both find nothing pending, giving two
        // usage lines and no log file.
        String out = run("join Alice lobby", "join Bob pvp", "chat Alice /report Bob hacking",
                "chat Alice /report deny", "chat Alice /report deny", "chat Alice /report confirm");
        assertEquals(1, told(out, "Alice", "You cancelled the report"), out);
        assertEquals(2, told(out, "Alice", USAGE), out);
        assertFalse(Files.exists(folder.resolve("plugins/Report/logs.yml")));
    }

    @Test
    void otherArgumentsGetTheUsageLine() throws Exception {
        // No argument, a single unknown word and three arguments each get the usage line.
        String out = run("join Alice lobby", "chat Alice /report", "chat Alice /report help", "chat Alice /report Bob x y");
        assertEquals(3, told(out, "Alice", USAGE), out);
    }
}
