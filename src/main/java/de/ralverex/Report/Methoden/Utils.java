/*
 * Sends chat lines behind a shared prefix, either to a single player or to each online player
 * currently in Report.canRead.
 */
package de.ralverex.Report.Methoden;

import de.ralverex.Report.Main.Report;

import net.md_5.bungee.BungeeCord;
import net.md_5.bungee.api.connection.ProxiedPlayer;

public class Utils {

    public static void reportMsgAdmin(String msg){
        for(ProxiedPlayer p : BungeeCord.getInstance().getPlayers()){
            // Players outside canRead are skipped, so only staff who logged in with Bungee.Report
            // see admin messages.
            if(Report.canRead.contains(p)){
                p.sendMessage(prefix()+msg);
            }
        }
    }

    public static void reportMsgUser(ProxiedPlayer p, String msg){
        p.sendMessage(prefix()+msg);
    }

    private static String prefix(){
        return "§9Report §8• §r";
    }
}
