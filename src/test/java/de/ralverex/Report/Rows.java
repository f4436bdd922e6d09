/*
 * A JUnit extension: beforeAll connects the shared MySQL connection with the config.yml on the
 * test classpath, grant and inherit insert rows and remember the name each is keyed by, and
 * afterEach deletes every row of those names from both tables.
 */
package de.ralverex.Report;

import de.ralverex.Report.Methoden.MySQL;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

// Connects to the default config.yml's database; the rows a test adds are removed after it.
public class Rows implements BeforeAllCallback, AfterEachCallback {

    /**
     * Static, so rows added in any test are tracked until the next afterEach; a name added twice
     * is deleted twice, which is harmless.
     */
    private static final List<String> names = new ArrayList<>();

    @Override
    public void beforeAll(ExtensionContext context) throws IOException {
        Configuration config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(Rows.class.getResourceAsStream("/config.yml"));
        MySQL.connect(config.getString("MySQL.host"), config.getString("MySQL.database"), config.getString("MySQL.user"), config.getString("MySQL.password"));
    }

    public static void grant(String name, String permission) throws SQLException {
        run("INSERT INTO permissions (name, permission) VALUES (?, ?)", name, permission);
        names.add(name);
    }

    public static void inherit(String child, String parent) throws SQLException {
        run("INSERT INTO permissions_inheritance (child, parent) VALUES (?, ?)", child, parent);
        // Only the child is remembered, so a parent group's rows are removed only if that group
        // was also passed to grant or inherit.
        names.add(child);
    }

    @Override
    public void afterEach(ExtensionContext context) throws SQLException {
        for (String name : names) {
            // Deletes by name, so rows under that name that existed before the test are removed as
            // well.
            run("DELETE FROM permissions WHERE name=?", name);
            run("DELETE FROM permissions_inheritance WHERE child=?", name);
        }
        names.clear();
    }

    private static void run(String sql, String... values) throws SQLException {
        try (PreparedStatement statement = MySQL.con.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                statement.setString(i + 1, values[i]);
            }
            statement.executeUpdate();
        }
    }
}
