package me.velveto.util;

import java.io.File;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import me.velveto.VelveToPlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Centralises MiniMessage rendering plus control-item creation for parkour participants.
 */
public class MessageService {

    public static final String ACTION_RESET = "reset";
    public static final String ACTION_LAST_CHECKPOINT = "last_checkpoint";
    public static final String ACTION_LEAVE = "leave";

    private final VelveToPlugin plugin;
    private final MiniMessage miniMessage;
    private final NamespacedKey itemActionKey;
    private FileConfiguration messagesConfig;

    public MessageService(VelveToPlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.itemActionKey = new NamespacedKey(plugin, "item-action");
        reloadMessages();
    }

    /**
     * Loads the messages file from disk.
     */
    public void reloadMessages() {
        File messagesFile = new File(plugin.getDataFolder(), "messages.yml");
        // A missing file loads as an empty configuration, and every lookup then uses its fallback
        // value.
        this.messagesConfig = YamlConfiguration.loadConfiguration(messagesFile);
    }

    /**
     * Sends a component assembled from the messages configuration to the player.
     *
     * @param player player to message
     * @param path   path to the configuration entry
     * @param placeholders placeholder values
     */
    public void send(Player player, String path, Map<String, String> placeholders) {
        player.sendMessage(component(path, placeholders, player));
    }

    /**
     * Sends an action bar component assembled from configuration.
     *
     * @param player       target player
     * @param path         configuration path
     * @param placeholders placeholder values
     */
    public void sendActionBar(Player player, String path, Map<String, String> placeholders) {
        player.sendActionBar(component(path, placeholders, player));
    }

    /**
     * Resolves a component from the configuration and substitutes placeholders.
     *
     * @param path         configuration path
     * @param placeholders placeholder values
     * @return component instance
     */
    public Component component(String path, Map<String, String> placeholders) {
        return component(path, placeholders, null);
    }

    /**
     * Resolves a component from configuration and applies PlaceholderAPI tokens when possible.
     *
     * @param path         configuration path
     * @param placeholders placeholder values
     * @param player       player used for PlaceholderAPI replacements
     * @return component instance
     */
    public Component component(String path, Map<String, String> placeholders, Player player) {
        // Never yields null: a missing path renders a red notice that names the path.
        String raw = messagesConfig.getString(path, "<red>Missing configuration: " + path + "</red>");
        String parsed = parse(raw, placeholders, player);
        return miniMessage.deserialize(parsed);
    }

    /**
     * Retrieves a multi-line component list from configuration.
     *
     * @param path         configuration path
     * @param placeholders placeholder values
     * @return list of components
     */
    public List<Component> components(String path, Map<String, String> placeholders) {
        List<String> lines = getRawLines(path);
        return componentsFromLines(lines, placeholders);
    }

    /**
     * Returns the raw MiniMessage lines for a configuration path.
     *
     * @param path configuration path
     * @return list of raw lines, or an empty list if none
     */
    public List<String> getRawLines(String path) {
        // A list entry takes precedence, and a single string is wrapped as a one-line list. A
        // missing or blank entry gives an empty list.
        List<String> lines = messagesConfig.getStringList(path);
        if (!lines.isEmpty()) {
            return lines;
        }
        String single = messagesConfig.getString(path);
        if (single == null || single.isBlank()) {
            return List.of();
        }
        return List.of(single);
    }

    /**
     * Parses a list of raw MiniMessage lines into components.
     *
     * @param lines raw lines
     * @param placeholders placeholder values
     * @return list of components
     */
    public List<Component> componentsFromLines(List<String> lines,
                                               Map<String, String> placeholders) {
        // No player is passed, so PlaceholderAPI runs here without a player context.
        return lines.stream()
                .map(line -> miniMessage.deserialize(parse(line, placeholders, null)))
                .toList();
    }

    /**
     * Applies the predefined parkour control items to a player.
     *
     * @param player player receiving the items
     */
    public void applyParkourItems(Player player) {
        ItemStack reset = createControlItem("items.reset", ACTION_RESET);
        ItemStack checkpoint = createControlItem("items.last-checkpoint", ACTION_LAST_CHECKPOINT);
        ItemStack leave = createControlItem("items.leave", ACTION_LEAVE);

        // Clears the whole hotbar (slots 0 to 8) so that only the three control items remain
        // there.
        for (int slot = 0; slot < 9; slot++) {
            player.getInventory().setItem(slot, null);
        }

        player.getInventory().setItem(3, reset);
        player.getInventory().setItem(4, checkpoint);
        player.getInventory().setItem(5, leave);
        // Selects slot 4, the last-checkpoint item, which sits between reset (3) and leave (5).
        player.getInventory().setHeldItemSlot(4);
        player.updateInventory();
    }

    /**
     * Returns the action stored in the item meta.
     *
     * @param item item potentially representing an action
     * @return action name or null
     */
    public String readAction(ItemStack item) {
        // Returns null for items with no meta and for items that lack the action tag.
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return null;
        }
        return meta.getPersistentDataContainer().get(itemActionKey, PersistentDataType.STRING);
    }

    private ItemStack createControlItem(String path, String action) {
        // A missing or unknown material name falls back to BARRIER, so a control item is still
        // created.
        Material material = Material.matchMaterial(messagesConfig.getString(path + ".material", "BARRIER"));
        if (material == null) {
            material = Material.BARRIER;
        }
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        // With no meta, the item is returned without the action tag, so readAction gives null for
        // it.
        if (meta == null) {
            return item;
        }

        // Item names and lore show in italics unless italic is explicitly set to false.
        meta.displayName(component(path + ".name", Map.of()).decoration(TextDecoration.ITALIC, false));
        List<String> loreRaw = messagesConfig.getStringList(path + ".lore");
        if (!loreRaw.isEmpty()) {
            // Lore lines are deserialized directly and get neither {key} substitution nor
            // PlaceholderAPI, unlike the name.
            meta.lore(loreRaw.stream()
                    .map(line -> miniMessage.deserialize(line).decoration(TextDecoration.ITALIC, false))
                    .toList());
        }
        meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES);
        // readAction reads this tag back through the same plugin-scoped "item-action" key.
        meta.getPersistentDataContainer().set(itemActionKey, PersistentDataType.STRING, action);
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Substitution runs on the raw text before MiniMessage parsing, so placeholder values are
     * parsed as MiniMessage along with the template.
     */
    private String apply(String text, Map<String, String> placeholders) {
        String result = text;
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String replacement = entry.getValue();
            // The "parkour" value is first wrapped in settings.parkour-name-format, so a format of
            // "<gold>{name}" with the value "Tower" puts "<gold>Tower" into the text.
            if ("parkour".equals(entry.getKey())) {
                String format = plugin.getConfig().getString("settings.parkour-name-format", "{name}");
                replacement = format.replace("{name}", entry.getValue());
            }
            result = result.replace("{" + entry.getKey() + "}", replacement);
        }
        return result;
    }

    private String parse(String raw, Map<String, String> placeholders, Player player) {
        String parsed = apply(raw, placeholders);
        if (player != null) {
            return PlaceholderAPI.setPlaceholders(player, parsed);
        }
        return PlaceholderAPI.setPlaceholders(null, parsed);
    }
}
