/*
 * Turns admin and player subcommands into calls on the parkour service, the session manager and
 * the hologram service, and replies through message keys from the message service. Most editing
 * subcommands check access and validate the targeted block or the parkour's existence. They then
 * change data through the parkour service and redraw every hologram with refreshAll before
 * confirming. A parkour must have a start before its end, checkpoints or reset point can be set.
 * The created flag returned by setStart, setEnd or setReset decides whether sendCreatedMessage
 * seeds default holograms. The leave, reset and lastcheckpoint subcommands act only on a player
 * with an active session.
 */
package me.velveto.command;

import dev.rollczi.litecommands.annotations.argument.Arg;
import dev.rollczi.litecommands.annotations.command.Command;
import dev.rollczi.litecommands.annotations.context.Context;
import dev.rollczi.litecommands.annotations.execute.Execute;
import dev.rollczi.litecommands.annotations.join.Join;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.velveto.VelveToPlugin;
import me.velveto.parkour.HologramService;
import me.velveto.parkour.ParkourDefinition;
import me.velveto.parkour.ParkourService;
import me.velveto.parkour.ParkourSessionManager;
import me.velveto.util.MessageService;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

/**
 * Every subcommand of /velveto (alias /parkour). Each handler first checks access, which the
 * config can override, and does nothing else when access is denied.
 */
@Command(name = "velveto", aliases = {"parkour"})
public class ParkourCommand {

    // Used only for config reads and for reloadConfig.
    private final VelveToPlugin plugin;
    private final ParkourService parkourService;
    private final ParkourSessionManager sessionManager;
    private final MessageService messageService;
    private final HologramService hologramService;

    public ParkourCommand(VelveToPlugin plugin,
                          ParkourService parkourService,
                          ParkourSessionManager sessionManager,
                          MessageService messageService,
                          HologramService hologramService) {
        this.plugin = plugin;
        this.parkourService = parkourService;
        this.sessionManager = sessionManager;
        this.messageService = messageService;
        this.hologramService = hologramService;
    }

    @Execute(name = "setstart")
    public void setStart(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "setstart", "velveto.admin")) {
            return;
        }

        // Start and end plates must be light weighted pressure plates; any other block, or none in
        // range, yields null and a hint message.
        Block target = getTargetBlock(player, Material.LIGHT_WEIGHTED_PRESSURE_PLATE);
        if (target == null) {
            messageService.send(player, "messages.look_at_start_plate", Map.of());
            return;
        }

        // The display name is read after setStart, so it is available even when this call created
        // the parkour; the returned flag is what sendCreatedMessage acts on.
        boolean created = parkourService.setStart(name, target.getLocation());
        String displayName = parkourService.getOrCreate(name).getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.start_set", Map.of("parkour", displayName));
        sendCreatedMessage(player, name, displayName, created);
    }

    @Execute(name = "setend")
    public void setEnd(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "setend", "velveto.admin")) {
            return;
        }

        // Both the parkour and its start location must exist; otherwise the reply uses the typed
        // name, since no display name is known.
        ParkourDefinition existing = parkourService.find(name).orElse(null);
        if (existing == null || existing.getStartLocation() == null) {
            messageService.send(player, "messages.add_start_first", Map.of("parkour", name));
            return;
        }

        Block target = getTargetBlock(player, Material.LIGHT_WEIGHTED_PRESSURE_PLATE);
        if (target == null) {
            messageService.send(player, "messages.look_at_end_plate", Map.of());
            return;
        }

        boolean created = parkourService.setEnd(name, target.getLocation());
        // The definition fetched before setEnd supplies the display name.
        String displayName = existing.getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.end_set", Map.of("parkour", displayName));
        sendCreatedMessage(player, name, displayName, created);
    }

    @Execute(name = "addcheckpoint")
    public void addCheckpoint(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "addcheckpoint", "velveto.admin")) {
            return;
        }

        ParkourDefinition existing = parkourService.find(name).orElse(null);
        if (existing == null || existing.getStartLocation() == null) {
            messageService.send(player, "messages.add_start_first", Map.of("parkour", name));
            return;
        }

        // Checkpoints use heavy weighted plates, which keeps them apart from the light plates used
        // for start and end.
        Block target = getTargetBlock(player, Material.HEAVY_WEIGHTED_PRESSURE_PLATE);
        if (target == null) {
            messageService.send(player, "messages.look_at_checkpoint_plate", Map.of());
            return;
        }

        // The index returned by the service is shown to the player as the checkpoint number.
        int index = parkourService.addCheckpoint(name, target.getLocation());
        String displayName = existing.getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.checkpoint_added",
                Map.of("parkour", displayName, "number", String.valueOf(index)));
    }

    @Execute(name = "setreset")
    public void setReset(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "setreset", "velveto.admin")) {
            return;
        }

        ParkourDefinition existing = parkourService.find(name).orElse(null);
        if (existing == null || existing.getStartLocation() == null) {
            messageService.send(player, "messages.add_start_first", Map.of("parkour", name));
            return;
        }

        // The reset point is where the player stands, not a targeted block. Cloning gives the
        // service its own Location, since Location objects are mutable. Unlike the other setters,
        // no hologram refresh follows.
        boolean created = parkourService.setReset(name, player.getLocation().clone());
        String displayName = existing.getDisplayName();
        messageService.send(player, "messages.reset_set", Map.of("parkour", displayName));
        sendCreatedMessage(player, name, displayName, created);
    }

    @Execute(name = "sethologram")
    public void changeHologram(@Context Player player,
                               @Arg("name") String name,
                               @Arg("hologram-type") String hologramType,
                               @Join("text") String text) {
        if (!hasCommandAccess(player, "sethologram", "velveto.admin")) {
            return;
        }

        // Lower-casing with Locale.ROOT accepts "Start" or "END" and avoids locale-specific case
        // rules.
        String type = hologramType.toLowerCase(Locale.ROOT);
        if (!type.equals("start") && !type.equals("end") && !type.equals("checkpoint")) {
            messageService.send(player, "messages.invalid_hologram_type", Map.of());
            return;
        }

        // Existence is checked after type validation, so a bad type is reported even for an
        // unknown parkour.
        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        // The joined text is split on a literal pipe, escaped because split takes a regex. Each
        // piece is trimmed and blank pieces are dropped: "Welcome | | Go!" becomes the two lines
        // "Welcome" and "Go!", while " | " leaves none and is rejected below.
        List<String> lines = Arrays.stream(text.split("\\|"))
                .map(String::trim)
                .filter(line -> !line.isBlank())
                .toList();
        if (lines.isEmpty()) {
            messageService.send(player, "messages.invalid_hologram_text", Map.of());
            return;
        }

        // A false result from the service is reported with the same invalid-type message.
        boolean updated = parkourService.updateCustomHologram(name, type, lines);
        if (!updated) {
            messageService.send(player, "messages.invalid_hologram_type", Map.of());
            return;
        }

        // Falls back to the typed name if the lookup finds nothing at this point.
        String displayName = parkourService.find(name).map(p -> p.getDisplayName()).orElse(name);
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.hologram_changed",
                Map.of("parkour", displayName, "type", type));
    }

    @Execute(name = "removecheckpoint")
    public void removeCheckpoint(@Context Player player,
                                 @Arg("name") String name,
                                 @Arg("checkpoint-number") int checkpointNumber) {
        if (!hasCommandAccess(player, "removecheckpoint", "velveto.admin")) {
            return;
        }

        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        // The number is passed exactly as typed and the service judges whether it is valid; a
        // false result gives the invalid-number message.
        boolean removed = parkourService.removeCheckpoint(name, checkpointNumber);
        if (!removed) {
            messageService.send(player, "messages.invalid_checkpoint_number", Map.of());
            return;
        }

        // The parkour was found above, so this lookup reads an existing entry's display name.
        String displayName = parkourService.getOrCreate(name).getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.checkpoint_removed",
                Map.of("parkour", displayName, "number", String.valueOf(checkpointNumber)));
    }

    @Execute(name = "removestart")
    public void removeStart(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "removestart", "velveto.admin")) {
            return;
        }

        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        // A false result is reported as there being no start to remove; removeend and removereset
        // follow the same pattern.
        boolean removed = parkourService.removeStart(name);
        if (!removed) {
            messageService.send(player, "messages.no_start_to_remove", Map.of());
            return;
        }

        String displayName = parkourService.getOrCreate(name).getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.start_removed", Map.of("parkour", displayName));
    }

    @Execute(name = "removeend")
    public void removeEnd(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "removeend", "velveto.admin")) {
            return;
        }

        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        boolean removed = parkourService.removeEnd(name);
        if (!removed) {
            messageService.send(player, "messages.no_end_to_remove", Map.of());
            return;
        }

        String displayName = parkourService.getOrCreate(name).getDisplayName();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.end_removed", Map.of("parkour", displayName));
    }

    @Execute(name = "removereset")
    public void removeReset(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "removereset", "velveto.admin")) {
            return;
        }

        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        boolean removed = parkourService.removeReset(name);
        if (!removed) {
            messageService.send(player, "messages.no_reset_to_remove", Map.of());
            return;
        }

        String displayName = parkourService.getOrCreate(name).getDisplayName();
        messageService.send(player, "messages.reset_removed", Map.of("parkour", displayName));
    }

    @Execute(name = "removeparkour")
    public void removeParkour(@Context Player player, @Arg("name") String name) {
        if (!hasCommandAccess(player, "removeparkour", "velveto.admin")) {
            return;
        }

        if (parkourService.find(name).isEmpty()) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        // The display name is read before removeParkour so the confirmation can still show it.
        String displayName = parkourService.find(name).map(p -> p.getDisplayName()).orElse(name);
        boolean removed = parkourService.removeParkour(name);
        if (!removed) {
            messageService.send(player, "messages.parkour_not_found", Map.of("parkour", name));
            return;
        }

        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.parkour_removed", Map.of("parkour", displayName));
    }

    @Execute(name = "leave")
    public void leave(@Context Player player) {
        // Player subcommands default to their own permission nodes instead of velveto.admin, so
        // they can be granted separately from the admin commands.
        if (!hasCommandAccess(player, "leave", "velveto.command.leave")) {
            return;
        }

        if (!sessionManager.isInParkour(player)) {
            messageService.send(player, "messages.not_in_parkour", Map.of());
            return;
        }

        sessionManager.leave(player, ParkourSessionManager.LeaveReason.CANCELLED);
    }

    @Execute(name = "reset")
    public void reset(@Context Player player) {
        if (!hasCommandAccess(player, "reset", "velveto.command.reset")) {
            return;
        }

        if (!sessionManager.isInParkour(player)) {
            messageService.send(player, "messages.not_in_parkour", Map.of());
            return;
        }

        sessionManager.teleportToReset(player);
    }

    @Execute(name = "lastcheckpoint")
    public void lastCheckpoint(@Context Player player) {
        if (!hasCommandAccess(player, "lastcheckpoint", "velveto.command.lastcheckpoint")) {
            return;
        }

        if (!sessionManager.isInParkour(player)) {
            messageService.send(player, "messages.not_in_parkour", Map.of());
            return;
        }

        sessionManager.teleportToLastCheckpoint(player);
    }

    @Execute(name = "help")
    public void help(@Context Player player) {
        if (!hasCommandAccess(player, "help", "velveto.admin")) {
            return;
        }

        // Each entry is a message key; the keys are resolved with the player and sent in this
        // order as separate chat lines.
        List<String> lines = new ArrayList<>();
        lines.add("messages.help_header");
        lines.add("messages.help_line_1");
        lines.add("messages.help_line_2");
        lines.add("messages.help_line_3");
        lines.add("messages.help_line_4");
        lines.add("messages.help_line_5");
        lines.add("messages.help_line_6");
        lines.add("messages.help_line_7");
        lines.add("messages.help_line_8");
        lines.add("messages.help_line_9");

        for (String linePath : lines) {
            player.sendMessage(messageService.component(linePath, Map.of(), player));
        }
    }

    @Execute(name = "reload")
    public void reload(@Context Player player) {
        if (!hasCommandAccess(player, "reload", "velveto.admin")) {
            return;
        }

        // The config is reloaded first so the message reload and parkour load that follow see the
        // new file. Holograms are redrawn only after the new parkour data is loaded. Active
        // sessions are not touched here.
        plugin.reloadConfig();
        messageService.reloadMessages();
        parkourService.load();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.reloaded", Map.of());
    }

    // Reads the node from permissions.commands.<key> and falls back to the given default when the
    // key is absent. A null, blank or "none" (any case) value opens the command to everyone; for
    // example, permissions.commands.leave: none lets any player run leave. On denial the player is
    // told which node is missing, and the caller must stop.
    private boolean hasCommandAccess(Player player, String commandKey, String defaultPermission) {
        String path = "permissions.commands." + commandKey;
        String permission = plugin.getConfig().getString(path, defaultPermission);
        if (permission == null || permission.isBlank() || permission.equalsIgnoreCase("none")) {
            return true;
        }
        if (player.hasPermission(permission)) {
            return true;
        }
        messageService.send(player, "messages.no_permission", Map.of("permission", permission));
        return false;
    }

    private Block getTargetBlock(Player player, Material expectedPlate) {
        // Reach comes from settings.block-target-distance, 8 blocks by default;
        // getTargetBlockExact returns null when no block is hit within that range.
        int distance = plugin.getConfig().getInt("settings.block-target-distance", 8);
        Block target = player.getTargetBlockExact(distance);
        if (target == null || target.getType() != expectedPlate) {
            return null;
        }
        return target;
    }

    // Does nothing unless the service reported a newly created parkour. Otherwise it seeds that
    // parkour's holograms with the raw holograms.start, holograms.end and holograms.checkpoint
    // lines, redraws all holograms so the new ones appear, and then announces the creation.
    private void sendCreatedMessage(Player player, String parkourKey, String displayName, boolean created) {
        if (!created) {
            return;
        }
        parkourService.ensureDefaultHolograms(
                parkourKey,
                messageService.getRawLines("holograms.start"),
                messageService.getRawLines("holograms.end"),
                messageService.getRawLines("holograms.checkpoint")
        );
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        messageService.send(player, "messages.parkour_created", Map.of("parkour", displayName));
    }
}
