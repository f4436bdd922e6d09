/*
 * Checks PermissionsAPI.hasPermission against rows that Rows inserts and deletes after each test,
 * with each test using its own random player UUID. The cases cover a lone star, exact nodes
 * without dots, dotted nodes compared segment by segment, star segments, and groups reached
 * through parents.
 */
package de.ralverex.Report.Methoden;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralverex.Report.Rows;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Rows.class)
class PermissionsAPITest {

    private final UUID player = UUID.randomUUID();

    @Test
    void loneStarGrantsEverything() throws Exception {
        Rows.grant(player.toString(), "*");
        assertTrue(PermissionsAPI.hasPermission(player, "Bungee.Report"));
        assertTrue(PermissionsAPI.hasPermission(player, "anything"));
    }

    @Test
    void nodeWithoutDotIsExactAndCaseSensitive() throws Exception {
        Rows.grant(player.toString(), "Report");
        assertTrue(PermissionsAPI.hasPermission(player, "Report"));
        assertFalse(PermissionsAPI.hasPermission(player, "report"));
    }

    @Test
    void segmentsMatchCaseInsensitivelyWithTheSameCount() throws Exception {
        Rows.grant(player.toString(), "bungee.report");
        assertTrue(PermissionsAPI.hasPermission(player, "Bungee.Report"));
        assertFalse(PermissionsAPI.hasPermission(player, "Bungee.Noreport"));
        // Three segments against a two-segment grant never match.
        assertFalse(PermissionsAPI.hasPermission(player, "bungee.report.x"));
    }

    @Test
    void starSegmentGrantsTheRest() throws Exception {
        // The star grants whatever follows it only when the node has as many segments as the
        // grant: foo.*.bar covers foo.x.baz, three segments against three.
        Rows.grant(player.toString(), "foo.*.bar");
        Rows.grant(player.toString(), "bungee.*");
        assertTrue(PermissionsAPI.hasPermission(player, "foo.x.baz"));
        assertTrue(PermissionsAPI.hasPermission(player, "Bungee.Noreport"));
        // bungee.* has two segments and the node three, so there is no match.
        assertFalse(PermissionsAPI.hasPermission(player, "bungee.report.x"));
        assertFalse(PermissionsAPI.hasPermission(player, "bar.x.baz"));
    }

    @Test
    void rowsOfGroupsAndTheirParentsCount() throws Exception {
        // The player reaches report-test-staff only through report-test-mod, two steps up.
        Rows.inherit(player.toString(), "report-test-mod");
        Rows.inherit("report-test-mod", "report-test-staff");
        Rows.grant("report-test-mod", "bungee.noreport");
        Rows.grant("report-test-staff", "bungee.report");
        assertTrue(PermissionsAPI.hasPermission(player, "Bungee.Noreport"));
        assertTrue(PermissionsAPI.hasPermission(player, "Bungee.Report"));
        // A UUID with no rows gets nothing.
        assertFalse(PermissionsAPI.hasPermission(UUID.randomUUID(), "Bungee.Report"));
    }
}
