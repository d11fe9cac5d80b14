/*
 * Boots the parkour plugin: it writes default config.yml and messages.yml, refuses to run without
 * PlaceholderAPI, then builds the message, storage, parkour, hologram and session services and
 * wires them into one event listener and one LiteCommands command tree. Parkour data is loaded
 * before the first hologram refresh, and the two periodic tasks start only after that. The
 * services are kept in fields so onDisable can shut sessions down, stop the refresh task, clear
 * holograms and unregister commands.
 */
package me.velveto;

import dev.rollczi.litecommands.LiteCommands;
import dev.rollczi.litecommands.argument.ArgumentKey;
import dev.rollczi.litecommands.bukkit.LiteBukkitFactory;
import dev.rollczi.litecommands.bukkit.LiteBukkitMessages;
import dev.rollczi.litecommands.suggestion.SuggestionResult;

import me.velveto.command.ParkourCommand;
import me.velveto.command.ParkourInvalidUsageHandler;
import me.velveto.parkour.HologramService;
import me.velveto.parkour.ParkourListener;
import me.velveto.parkour.ParkourService;
import me.velveto.parkour.ParkourSessionManager;
import me.velveto.parkour.ParkourStorage;
import me.velveto.util.MessageService;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class VelveToPlugin extends JavaPlugin {

    private LiteCommands<CommandSender> liteCommands;
    private ParkourService parkourService;
    private ParkourSessionManager sessionManager;
    private HologramService hologramService;
    private MessageService messageService;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // With replace set to false, an edited messages.yml already on disk is kept.
        saveResource("messages.yml", false);

        // Disabling here still runs onDisable while every service field is null, which is why
        // onDisable null-checks each one.
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") == null) {
            getLogger().severe("PlaceholderAPI is missing. Simple Parkour will be disabled.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        messageService = new MessageService(this);
        ParkourStorage storage = new ParkourStorage(this);
        parkourService = new ParkourService(storage);
        hologramService = new HologramService(this);
        sessionManager = new ParkourSessionManager(this, parkourService, messageService);

        parkourService.load();
        hologramService.refreshAll(parkourService.getAllParkours(), messageService);
        // Negative config values are clamped to zero, and seconds become server ticks at 20 per
        // second: the default 20 gives 400 ticks.
        long fallbackRefreshSeconds = Math.max(0L, getConfig().getLong("settings.hologram-fallback-refresh-seconds", 20L));
        hologramService.startFallbackRefreshTask(parkourService, messageService, fallbackRefreshSeconds * 20L);
        sessionManager.startActionBarTask();

        getServer().getPluginManager().registerEvents(
                new ParkourListener(this, parkourService, sessionManager, messageService),
                this
        );

        // Native permissions are off because each handler runs its own config-driven access check.
        // Tab completion for any "name" argument offers display names of parkours that have a
        // start location, sorted case-insensitively. "hologram-type" offers the three types
        // changeHologram accepts.
        liteCommands = LiteBukkitFactory.builder()
                .settings(settings -> settings
                        .fallbackPrefix("velveto")
                        .nativePermissions(false)
                )
                .commands(new ParkourCommand(this, parkourService, sessionManager, messageService, hologramService))
                .argumentSuggester(String.class, ArgumentKey.of("name"), (invocation, argument, context) -> parkourService.getAllParkours().stream()
                        .filter(parkour -> parkour.getStartLocation() != null)
                        .map(parkour -> parkour.getDisplayName())
                        .sorted(String.CASE_INSENSITIVE_ORDER)
                        .collect(SuggestionResult.collector()))
                .argumentSuggestion(String.class, ArgumentKey.of("hologram-type"), SuggestionResult.of("start", "end", "checkpoint"))
                .message(LiteBukkitMessages.PLAYER_ONLY, "<red>This command can only be used by a player.</red>")
                .message(LiteBukkitMessages.PLAYER_NOT_FOUND, input -> "<red>Player not found: <white>" + input + "</white></red>")
                .invalidUsage(new ParkourInvalidUsageHandler())
                .build();
    }

    @Override
    public void onDisable() {
        // Sessions are shut down first, while holograms and commands still exist.
        if (sessionManager != null) {
            sessionManager.shutdown();
        }

        if (hologramService != null) {
            // The periodic refresh is stopped before the clear, so no later run of it follows the
            // clear.
            hologramService.stopFallbackRefreshTask();
            hologramService.clearAll();
        }

        if (liteCommands != null) {
            liteCommands.unregister();
        }
    }
}
