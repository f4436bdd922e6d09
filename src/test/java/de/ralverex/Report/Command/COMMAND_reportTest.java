/*
 * Puts one player into all three shared static collections, fires onLeave for them and expects
 * every collection to be empty afterwards.
 */
package de.ralverex.Report.Command;

import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralverex.Report.Main.Report;

import java.lang.reflect.Proxy;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;

import org.junit.jupiter.api.Test;

// A rejoining player is a new object, so what onLeave drops is only seen in the maps themselves.
class COMMAND_reportTest {

    @Test
    void leaveDropsThePendingReportAndStaffMembership() {
        // Equals is identity and every other call returns the identity hash, which is all the maps
        // and the list need to find and remove the player.
        ProxiedPlayer alice = (ProxiedPlayer) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{ProxiedPlayer.class},
                (proxy, method, args) -> method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy));
        COMMAND_report.canConfirm.put(alice, alice);
        COMMAND_report.Reason.put(alice, "hacking");
        Report.canRead.add(alice);

        new COMMAND_report(null).onLeave(new PlayerDisconnectEvent(alice));

        // Emptiness holds only if no earlier test in the same JVM left entries behind.
        assertTrue(COMMAND_report.canConfirm.isEmpty());
        assertTrue(COMMAND_report.Reason.isEmpty());
        assertTrue(Report.canRead.isEmpty());
    }
}
