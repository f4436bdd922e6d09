// A stand-in for the BungeeCord proxy, which no registry serves; it is not the proxy. It loads
// ./plugins and takes console lines in place of clients: "join <name> [<server>]", "chat <name> <text>",
// "quit <name>". A player's messages are printed as "[<name>] <text>", a click's command in braces.
package net.md_5.bungee;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.PostLoginEvent;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class BungeeCord extends ProxyServer {

    private final PluginManager pluginManager;
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();

    public BungeeCord() {
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
    }

    public static void main(String[] args) throws Exception {
        BungeeCord bungee = new BungeeCord();
        File plugins = bungee.getPluginsFolder();
        plugins.mkdirs();
        bungee.pluginManager.detectPlugins(plugins);
        bungee.pluginManager.loadPlugins();
        bungee.pluginManager.enablePlugins();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split(" ", 3);
            if (words[0].equals("join") && words.length > 1) {
                ProxiedPlayer player = player(words[1], words.length > 2 ? words[2] : null);
                bungee.players.put(words[1], player);
                System.out.println(words[1] + " joined with UUID " + player.getUniqueId());
                bungee.pluginManager.callEvent(new PostLoginEvent(player, null, (result, error) -> { }));
            } else if (words[0].equals("chat") && words.length == 3 && bungee.players.containsKey(words[1])) {
                if (words[2].startsWith("/")) {
                    bungee.pluginManager.dispatchCommand(bungee.players.get(words[1]), words[2].substring(1));
                }
            } else if (words[0].equals("quit") && words.length == 2 && bungee.players.containsKey(words[1])) {
                bungee.pluginManager.callEvent(new PlayerDisconnectEvent(bungee.players.get(words[1])));
                bungee.players.remove(words[1]);
            }
        }
        System.exit(0);
    }

    private static ProxiedPlayer player(String name, String serverName) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerInfo info = stand(ServerInfo.class, (proxy, m, a) -> m.getName().equals("getName") ? serverName : unsupported());
        Server server = stand(Server.class, (proxy, m, a) -> m.getName().equals("getInfo") ? info : unsupported());
        return stand(ProxiedPlayer.class, (proxy, m, a) -> {
            switch (m.getName()) {
                case "getName": case "toString": return name;
                case "getUniqueId": return uuid;
                case "getServer": return serverName == null ? null : server; // not yet on a server
                case "equals": return proxy == a[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "sendMessage": break;
                default: return unsupported();
            }
            StringBuilder text = new StringBuilder();
            if (a[0] instanceof String) {
                text.append(a[0]);
            } else {
                for (BaseComponent component : (BaseComponent[]) a[0]) {
                    text.append(component.toLegacyText());
                    if (component.getClickEvent() != null) {
                        text.append(" {").append(component.getClickEvent().getValue()).append('}');
                    }
                }
            }
            System.out.println("[" + name + "] " + ChatColor.stripColor(text.toString()));
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> T stand(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static <T> T unsupported() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Logger getLogger() {
        return Logger.getLogger("BungeeCord");
    }

    @Override
    public Collection<ProxiedPlayer> getPlayers() {
        return players.values();
    }

    @Override
    public ProxiedPlayer getPlayer(String name) {
        // Names match exactly as typed here, whereas BungeeCord looks players up ignoring case.
        return players.get(name);
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public File getPluginsFolder() {
        return new File("plugins");
    }

    @Override
    public Collection<String> getDisabledCommands() {
        // Always empty here; BungeeCord returns the disabled commands from its config.yml, so this
        // stub never blocks a command.
        return Collections.emptyList();
    }

    @Override
    public ProxyConfig getConfig() {
        // Only isLogCommands answers, always false; BungeeCord's config returns every setting from
        // config.yml, while here any other getter throws.
        return stand(ProxyConfig.class, (proxy, m, a) -> m.getName().equals("isLogCommands") ? false : unsupported());
    }

    // Nothing of the proxy below is called by the plug-in or by the PluginManager.
    public String getName() { return unsupported(); }
    /**
     * These throw UnsupportedOperationException, whereas BungeeCord answers them; for example,
     * getPlayer(UUID) finds an online player and getOnlineCount counts them.
     */
    public String getVersion() { return unsupported(); }
    public String getTranslation(String name, Object... args) { return unsupported(); }
    public ProxiedPlayer getPlayer(UUID uuid) { return unsupported(); }
    public Map<String, ServerInfo> getServers() { return unsupported(); }
    public ServerInfo getServerInfo(String name) { return unsupported(); }
    public ConfigurationAdapter getConfigurationAdapter() { return unsupported(); }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { unsupported(); }
    public ReconnectHandler getReconnectHandler() { return unsupported(); }
    public void setReconnectHandler(ReconnectHandler handler) { unsupported(); }
    public void stop() { unsupported(); }
    public void stop(String reason) { unsupported(); }
    public void registerChannel(String channel) { unsupported(); }
    public void unregisterChannel(String channel) { unsupported(); }
    public Collection<String> getChannels() { return unsupported(); }
    public String getGameVersion() { return unsupported(); }
    public int getProtocolVersion() { return unsupported(); }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return unsupported(); }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return unsupported(); }
    public CommandSender getConsole() { return unsupported(); }
    public TaskScheduler getScheduler() { return unsupported(); }
    public int getOnlineCount() { return unsupported(); }
    public void broadcast(String message) { unsupported(); }
    public void broadcast(BaseComponent... message) { unsupported(); }
    public void broadcast(BaseComponent message) { unsupported(); }
    public Collection<ProxiedPlayer> matchPlayer(String name) { return unsupported(); }
    public Title createTitle() { return unsupported(); }
    public Unsafe unsafe() { return unsupported(); }
}
