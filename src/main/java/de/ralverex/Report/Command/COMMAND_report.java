/*
 * Runs a two-step player report: "/report <user> <reason>" records the target and reason for the
 * reporter and sends clickable lines that run "/report confirm" or "/report deny". Confirm
 * messages the reporter and every staff player in Report.canRead, appends a numbered entry to
 * logs.yml in the plugin data folder, then drops the pending report, while deny only drops it. The
 * static maps canConfirm and Reason are both keyed by the reporting player and are filled and
 * cleared together. As a listener it also clears that state on disconnect and, on login, adds
 * players holding Bungee.Report to canRead.
 */
package de.ralverex.Report.Command;

import de.ralverex.Report.Main.Report;
import de.ralverex.Report.Methoden.PermissionsAPI;
import de.ralverex.Report.Methoden.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;
import net.md_5.bungee.event.EventHandler;

public class COMMAND_report extends Command implements Listener{
	
    /**
     * The plugin goes into a static field that the confirm branch uses to find the data folder for
     * logs.yml.
     */
    public COMMAND_report(Report pl){
        super("report");
        plugin = pl;
    }

    // reporter -> reported player, pending confirmation
    public static HashMap<ProxiedPlayer, ProxiedPlayer> canConfirm = new HashMap<>();
    /**
     * Holds the reason for each pending report; it is always one word because the filing branch
     * needs exactly two arguments, so "/report Bob flying fast" gets the usage line instead.
     */
    public static HashMap<ProxiedPlayer, String> Reason = new HashMap<>();
    public static Report plugin;

    @Override
    public void execute(CommandSender sender, String[] args){
        if(sender instanceof ProxiedPlayer) {
            ProxiedPlayer p = (ProxiedPlayer) sender;
            // A single argument is only valid as confirm or deny; any other word gets the usage
            // line.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("confirm")) {
                    if (canConfirm.containsKey(p)) {
                        Utils.reportMsgUser(p, "§ayou reported the user §e" + canConfirm.get(p) + "§c. §aReason: §e " + Reason.get(p));
                        // The server shown is where the reported player is at confirm time, not
                        // when the report was filed; "-" while the reported player is on none.
                        String server = canConfirm.get(p).getServer() == null ? "-" : canConfirm.get(p).getServer().getInfo().getName();
                        Utils.reportMsgAdmin("§cThe user §e" + p.getName() + " §creported §e" + canConfirm.get(p) + "§c. §cReason: §e" + Reason.get(p) + "§c. Server: §e"+ server);

                        // Pattern gives day.month.year hour:minute in the proxy's default time
                        // zone.
                        String currentTime = new SimpleDateFormat("dd.MM.y HH:mm").format(new Date());

                        try {
                            // The folder has to exist first, since createNewFile cannot create
                            // missing parent folders.
                            if (!plugin.getDataFolder().exists()) {
                                plugin.getDataFolder().mkdir();
                            }

                            File file = new File(plugin.getDataFolder().getPath(), "logs.yml");

                            if (!file.exists())
                                file.createNewFile();

                            Configuration log = ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);

                            // A missing counter reads as 0, so the first confirmed report is
                            // stored under Reports.1, the next under Reports.2, and Amount always
                            // holds the newest entry number.
                            int amount = log.getInt("Reports.Amount");
                            amount++;

                            log.set("Reports.Amount", amount);
                            log.set("Reports." + amount, "The user " + p.getName() + " reportet " + canConfirm.get(p) + ". Reason " + Reason.get(p)
                                    + ". Server: " + server + ", "
                                    + "Time: " + currentTime);
                            // On an IOException the trace is printed and the pending report is
                            // still cleared below, so that report is messaged but not logged.
                            ConfigurationProvider.getProvider(YamlConfiguration.class).save(log, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Removal comes last because the messages and the log entry above all read
                        // both maps.
                        canConfirm.remove(p);
                        Reason.remove(p);
                    } else {
                        Utils.reportMsgUser(p, "§c/report <User> <Reason>");
                    }
                } else if (args[0].equalsIgnoreCase("deny")) {
                    if (canConfirm.containsKey(p)) {
                        canConfirm.remove(p);
                        Reason.remove(p);
                        Utils.reportMsgUser(p, "§aYou cancelled the report");
                    } else {
                        Utils.reportMsgUser(p, "§c/report <User> <Reason>");
                    }
                } else {
                    sender.sendMessage(ChatColor.RED + "§c/report <User> <Reason>");
                }
            } else if(args.length == 2){
                // Looks the name up among online players only, so an offline or unknown name gives
                // null and the "can not report this player" reply.
                ProxiedPlayer player = ProxyServer.getInstance().getPlayer(args[0]);
                if(player != null) {
                    if(player != p) {
                        // Checks the target's permissions from the database, so a target holding
                        // Bungee.Noreport, a matching wildcard or a lone * cannot be reported.
                        if (!PermissionsAPI.hasPermission(player.getUniqueId(),"Bungee.Noreport")) {
                            // A new report from the same reporter replaces any unconfirmed earlier
                            // one, so only the latest can be confirmed.
                            canConfirm.put(p, player);
                            Reason.put(p, args[1]);

                            p.sendMessage("§care you sure to report §e" + args[0] + ". §cReason §e" + args[1]);

                            TextComponent confirm = new TextComponent("§7Click *here*");
                            confirm.setColor(ChatColor.YELLOW);
                            confirm.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/report confirm"));
                            confirm.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§eaccept").create()));

                            TextComponent deny = new TextComponent("§7Click *here*");
                            deny.setColor(ChatColor.YELLOW);
                            deny.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/report deny"));
                            deny.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§edeny").create()));

                            // Clicking either line makes the client run the matching subcommand,
                            // which comes back through the one-argument branch.
                            p.sendMessage(new BaseComponent[]{new TextComponent("§aAre you Sure? "), confirm});
                            p.sendMessage(new BaseComponent[]{new TextComponent("§ayou're not sure? "), deny});
                        }else{
                            p.sendMessage("§cYou can not report this player!");
                        }
                    }else{
                        p.sendMessage("§cYou can not report yourself!");
                    }
                }else{
                    p.sendMessage("§cYou can not report this player!");
                }
            } else {
                sender.sendMessage(ChatColor.RED + "§c/report <User> <Reason>");
            }
        }
    }
    @EventHandler
    public void onLeave(PlayerDisconnectEvent e){
        ProxiedPlayer p = e.getPlayer();
        // Drops the leaving reporter's pending report and takes them out of the staff list, so
        // admin messages stop reaching them.
        canConfirm.remove(p);
        Reason.remove(p);
        Report.canRead.remove(p);
    }
    @EventHandler
    public void onJoin(PostLoginEvent e){
        ProxiedPlayer p = e.getPlayer();
        // Staff status is decided once at login from the database; permission changes made later
        // take effect only at the next login.
        if(PermissionsAPI.hasPermission(p.getUniqueId(),"Bungee.Report")){
            // The contains check keeps a player from being added to canRead twice.
            if(!Report.canRead.contains(p)){
                Report.canRead.add(p);
            }
        }
    }
}
