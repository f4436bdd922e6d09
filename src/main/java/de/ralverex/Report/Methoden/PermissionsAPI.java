/*
 * Builds a player's permission list from MySQL and checks a requested node against it, with
 * wildcard support. getPermissionListFromPlayer reads the rows stored under the player's UUID,
 * then the groups that UUID inherits, and getPermissionListFromGroup adds each group's own rows
 * and walks its parent groups recursively. hasPermission matches against the combined list, which
 * may hold duplicates. Every query uses the shared MySQL.con, so MySQL.connect has to succeed
 * first.
 */
package de.ralverex.Report.Methoden;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PermissionsAPI {

    public static boolean hasPermission(UUID uniqueId, String perm) {
        // AVAILABLE WILDCARDS
        // *
        // group.*
        // foo.*.bar
        List<String> permissions = getPermissionListFromPlayer(uniqueId);

        // a lone * grants everything
        if (permissions.contains("*")) return true;
        // A node without a dot needs an exact, case-sensitive entry.
        if (!perm.contains(".")) return permissions.contains(perm);

        // Dotted nodes are compared segment by segment, ignoring case, and only against entries
        // with the same number of segments.
        String[] requestedSplit = perm.split("\\.");
        for (String has : permissions) {
            String[] hasSplit = has.split("\\.");
            if (requestedSplit.length == hasSplit.length) {
                for(int i = 0; i < requestedSplit.length; i++) {
                    // Example: for Bungee.Report and entry bungee.*, segment 0 matches and segment
                    // 1 of the entry is *, giving true; the first * reached grants the node, and a
                    // mismatch before that moves on to the next entry.
                    if (hasSplit[i].equalsIgnoreCase("*")) return true;
                    if (requestedSplit[i].equalsIgnoreCase(hasSplit[i])) {
                        if ((i+1) == requestedSplit.length) return true;
                    } else break;
                }
            }
        }
        return false;
    }
    /**
     * Depth first, each group's own permissions come before those of its parents, and the parents
     * are resolved by calling this method again with their list.
     */
    public static List<String> getPermissionListFromGroup(List<String> groups) throws SQLException {

        List<String> permissions = new ArrayList<>();

        for (String group : groups) {

            PreparedStatement prepState = MySQL.con.prepareStatement("SELECT permission FROM permissions WHERE name=?");
            prepState.setString(1, group);
            ResultSet rs = prepState.executeQuery();
            while (rs.next()) {
                permissions.add(rs.getString("permission"));
            }
            prepState.close();

            PreparedStatement inherState = MySQL.con.prepareStatement("SELECT parent FROM permissions_inheritance WHERE child=?");
            inherState.setString(1, group);
            ResultSet iRS = inherState.executeQuery();
            List<String> inheritance = new ArrayList<>();
            while (iRS.next()) {
                inheritance.add(iRS.getString("parent"));
            }
            inherState.close();

            if (!inheritance.isEmpty()) {
                permissions.addAll(getPermissionListFromGroup(inheritance));
            }

        }

        return permissions;

    }

    /**
     * Player rows use the UUID's string form as the name in the same tables that hold groups.
     */
    public static List<String> getPermissionListFromPlayer(UUID uniqueId) {

        List<String> permissions = new ArrayList<>();

        try {

            PreparedStatement permsState = MySQL.con.prepareStatement("SELECT permission FROM permissions WHERE name=?");
            permsState.setString(1, String.valueOf(uniqueId));
            ResultSet permsSet = permsState.executeQuery();

            while (permsSet.next()) {
                permissions.add(permsSet.getString("permission"));
            }
            permsState.close();

            PreparedStatement groupState = MySQL.con.prepareStatement("SELECT parent FROM permissions_inheritance WHERE child=?");
            groupState.setString(1, String.valueOf(uniqueId));
            ResultSet groupSet = groupState.executeQuery();
            List<String> groups = new ArrayList<>();
            while (groupSet.next()) {
                groups.add(groupSet.getString("parent"));
            }
            groupState.close();

            permissions.addAll(getPermissionListFromGroup(groups));
            return permissions;

        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Reached only after an SQLException, returning whatever was read before the failure, so
        // the player may appear to have fewer permissions.
        return permissions;
    }
}
