// Stand-in for the Paper server API: one server in a folder, with its worlds, players, entities, plug-ins and scheduler.
package org.bukkit;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Keeps worlds, players and entities in maps for one test server; building one registers it with
 * Bukkit and creates "world", and quit fires its event before removing the player.
 */
public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandMap commandMap = new CommandMap();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final CommandSender console = message -> System.out.println("[console] " + plain(message));

    /** Sets up a server in the folder with the world "world", and makes it the one Bukkit serves. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        createWorld("world");
    }

    public static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    public File getFolder() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public CommandMap getCommandMap() {
        return commandMap;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Player getPlayer(String name) {
        // In this stub the name must match exactly, case included, while the real server also
        // matches case-insensitively and by name prefix.
        return players.get(name);
    }

    public Player getPlayer(UUID uuid) {
        return entities.get(uuid) instanceof Player player ? player : null;
    }

    public Entity getEntity(UUID uuid) {
        return entities.get(uuid);
    }

    public Collection<Entity> getEntities() {
        return entities.values();
    }

    public void addEntity(Entity entity) {
        entities.put(entity.getUniqueId(), entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUniqueId());
    }

    /** A player joins in the world "world" at 0 64 0. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, op, new Location(getWorld("world"), 0, 64, 0));
        players.put(name, player);
        addEntity(player);
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player.getName());
        removeEntity(player);
    }
}
