// Stand-in for the Paper server program: loads the plug-in and drives it from console lines, one action a line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
    private final Server server;

    /** Sets the server up in the folder, then loads the PlaceholderAPI stand-in (when asked) and the plug-in. */
    public ConsoleServer(File folder, boolean placeholderApi) throws IOException, ReflectiveOperationException {
        server = new Server(folder);
        if (placeholderApi) {
            server.getPluginManager().enablePlugin(new JavaPlugin() { }, "PlaceholderAPI");
        }
        server.getPluginManager().loadPlugin("plugin.yml");
    }

    /** Arguments: an optional server folder (target/server) and --no-placeholderapi. */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        List<String> options = List.of(args);
        String folder = options.stream().filter(option -> !option.startsWith("--")).findFirst().orElse("target/server");
        ConsoleServer console = new ConsoleServer(new File(folder), !options.contains("--no-placeholderapi"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line = in.readLine();
        while (line != null && console.run(line)) {
            line = in.readLine();
        }
        if (line == null) {
            console.run("stop");
        }
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        Player player = words.length > 1 ? server.getPlayer(words[1]) : null;
        switch (words[0]) {
            case "", "#" -> { }
            case "join" -> server.join(words[1], words.length > 2 && words[2].equals("op"));
            case "perm" -> player.addPermission(words[2]);
            case "world" -> server.createWorld(words[1]);
            case "block" -> server.getWorld(words[1]).setType(number(words[2]), number(words[3]), number(words[4]),
                    Material.valueOf(words[5]));
            case "look" -> player.lookAt(location(player.getWorld(), words, 2));
            case "move" -> move(player, location(player.getWorld(), words, 2));
            case "tp" -> print("teleported: " + player.teleport(location(server.getWorld(words[3]), words, 4),
                    PlayerTeleportEvent.TeleportCause.valueOf(words[2])));
            case "slot" -> player.getInventory().setHeldItemSlot(number(words[2]));
            case "use" -> call(words[0], new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                    player.getInventory().getItemInMainHand(), null, EquipmentSlot.HAND));
            case "swap" -> call(words[0], new PlayerSwapHandItemsEvent(player));
            case "drop" -> call(words[0], new PlayerDropItemEvent(player));
            case "pickup" -> call(words[0], new EntityPickupItemEvent(player));
            case "click" -> call(words[0], new InventoryClickEvent(player));
            case "drag" -> call(words[0], new InventoryDragEvent(player));
            case "break" -> call(words[0], new BlockBreakEvent(player));
            case "place" -> call(words[0], new BlockPlaceEvent(player));
            case "damage" -> call(words[0], new EntityDamageEvent(player));
            case "food" -> call(words[0], new FoodLevelChangeEvent(player));
            case "cmd" -> command(words[1], line.stripLeading().split(" +", 3)[2]);
            case "tab" -> print("suggestions: " + server.getCommandMap().tabComplete(player, line.stripLeading().split(" +", 3)[2]));
            case "wait" -> {
                for (int tick = 0; tick < number(words[1]); tick++) {
                    // A wait only runs scheduler tasks, one tick per step with no real time
                    // passing, while Paper also ticks worlds, entities and players.
                    server.getScheduler().tick();
                }
            }
            case "inv" -> {
                for (int slot = 0; slot < 36; slot++) {
                    if (player.getInventory().getItem(slot) != null) {
                        print("slot " + slot + ": " + player.getInventory().getItem(slot));
                    }
                }
                print("held slot: " + player.getInventory().getHeldItemSlot());
            }
            case "where" -> print(player.getName() + " is at " + player.getLocation());
            case "holograms" -> {
                for (Entity entity : server.getEntities()) {
                    if (entity instanceof ArmorStand stand) {
                        print("hologram " + stand);
                    }
                }
            }
            case "quit" -> server.quit(player);
            case "stop" -> {
                // Stopping only disables the plug-ins, and nothing saves the worlds as Paper does
                // on shutdown.
                server.getPluginManager().disablePlugins();
                return false;
            }
            default -> {
                if (!words[0].startsWith("#")) {
                    print("Unknown action: " + words[0]);
                }
            }
        }
        return true;
    }

    /**
     * The move event fires while the player still stands at the old place. A move that goes
     * through and ends on a pressure plate then steps on it, a PHYSICAL interact with no hand.
     */
    private void move(Player player, Location to) {
        PlayerMoveEvent event = new PlayerMoveEvent(player, player.getLocation(), to);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            print("move cancelled");
            return;
        }
        player.setLocation(event.getTo());
        Block block = event.getTo().getBlock();
        if (block.getType().name().endsWith("_PRESSURE_PLATE")) {
            server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.PHYSICAL, null, block, null));
        }
    }

    private void command(String senderName, String commandLine) {
        CommandSender sender = senderName.equals("console") ? server.getConsoleSender() : server.getPlayer(senderName);
        if (!server.getCommandMap().dispatch(sender, commandLine)) {
            // An unknown label is printed to standard output, where Paper sends the sender its
            // unknown-command message.
            print("Unknown command: " + commandLine);
        }
    }

    private void call(String action, Event event) {
        server.getPluginManager().callEvent(event);
        print(action + " cancelled: " + event.isCancelled());
    }

    private static Location location(World world, String[] words, int first) {
        return new Location(world, Double.parseDouble(words[first]), Double.parseDouble(words[first + 1]),
                Double.parseDouble(words[first + 2]));
    }

    private static int number(String word) {
        return Integer.parseInt(word);
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
