/*
 * On first start copies the bundled config.yml into the data folder, reads the MySQL settings from
 * it and connects, then registers one COMMAND_report object both as the /report command and as a
 * listener. canRead is shared with that class, whose disconnect handler also removes players from
 * it.
 */
package de.ralverex.Report.Main;

import de.ralverex.Report.Command.COMMAND_report;
import de.ralverex.Report.Methoden.MySQL;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Report extends Plugin {

    // online players with Bungee.Report, filled at login; only they get the staff notices
    public static List<ProxiedPlayer> canRead = new ArrayList<>();

    @Override
    public void onEnable() {
        try {
            File file = new File(getDataFolder(), "config.yml");
            // An existing config.yml is never overwritten, so edited settings survive restarts.
            if (!file.exists()) {
                getDataFolder().mkdir();
                try (InputStream in = getResourceAsStream("config.yml")) {
                    Files.copy(in, file.toPath());
                }
            }
            Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
            MySQL.connect(config.getString("MySQL.host"), config.getString("MySQL.database"), config.getString("MySQL.user"), config.getString("MySQL.password"));
        } catch (IOException e) {
            // A failed copy or load is only printed; the command is still registered below.
            e.printStackTrace();
        }

        COMMAND_report report = new COMMAND_report(this);
        getProxy().getPluginManager().registerCommand(this, report);
        getProxy().getPluginManager().registerListener(this, report);
    }
}
