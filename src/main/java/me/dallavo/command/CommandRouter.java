/*
 * Routes the plugin's slash commands and their tab completion to the game managers. onCommand
 * picks a handler by the command's lowercased name, and each handler checks the sender type,
 * permission and argument count. Each handler then parses its arguments with shared helpers that
 * report bad input to the sender, calls a manager, and sends a colored reply through Text. Every
 * handler returns true, even after an error it has reported itself, so only an unknown command
 * name returns false. Setting toggles, particle quality and the default class are written to the
 * plugin config and saved at once, while onTabComplete mirrors the same argument shapes and
 * filters candidates by the word being typed.
 */
package me.dallavo.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.game.AbilityManager;
import me.dallavo.game.ClassDescriptions;
import me.dallavo.game.ClassEventManager;
import me.dallavo.game.ClassManager;
import me.dallavo.game.DallaVoEvent;
import me.dallavo.game.CooldownManager;
import me.dallavo.game.DataStore;
import me.dallavo.game.GuiManager;
import me.dallavo.game.ItemFactory;
import me.dallavo.game.WorldObjectiveManager;
import me.dallavo.game.WorldObjectiveType;
import me.dallavo.util.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * One instance serves as both executor and tab completer, so the argument positions suggested in
 * onTabComplete must stay in step with the positions the handlers read.
 */
public final class CommandRouter implements CommandExecutor, TabCompleter {
    /**
     * Maps the short names typed after /settings toggle to their config paths. Toggling,
     * printSettings and tab completion all read this map, so a new entry shows up in all three at
     * once. Map.ofEntries gives no fixed iteration order, so the printed list and the suggestions
     * may appear in any order.
     */
    private static final Map<String, String> SETTING_KEYS = Map.ofEntries(
            Map.entry("random-class-on-first-join", "settings.random-class-on-first-join"),
            Map.entry("friendly-fire-trust-disabled", "settings.friendly-fire-trust-disabled"),
            Map.entry("command-input", "settings.ability-inputs.command"),
            Map.entry("swap-offhand", "settings.ability-inputs.swap-offhand"),
            Map.entry("offhand-right-click", "settings.ability-inputs.offhand-right-click"),
            Map.entry("offhand-sneak-swap", "settings.ability-inputs.offhand-sneak-swap"),
            Map.entry("sneak-right-click", "settings.ability-inputs.sneak-right-click"),
            Map.entry("class-events", "settings.class-events.enabled"),
            Map.entry("class-events-auto", "settings.class-events.auto-start"),
            Map.entry("world-objectives", "settings.world-objectives.enabled"),
            Map.entry("world-objectives-auto", "settings.world-objectives.auto-start")
    );
    /**
     * The plugin and managers come in through the constructor and are only called from here, never
     * replaced.
     */
    private final DallaVoPlugin plugin;
    private final ClassManager classManager;
    private final ClassEventManager classEventManager;
    private final WorldObjectiveManager worldObjectiveManager;
    private final CooldownManager cooldownManager;
    private final ItemFactory itemFactory;
    private final GuiManager guiManager;
    private final AbilityManager abilityManager;
    private final DataStore dataStore;

    public CommandRouter(DallaVoPlugin plugin, ClassManager classManager, ClassEventManager classEventManager,
            WorldObjectiveManager worldObjectiveManager, CooldownManager cooldownManager, ItemFactory itemFactory,
            GuiManager guiManager, AbilityManager abilityManager, DataStore dataStore) {
        this.plugin = plugin;
        this.classManager = classManager;
        this.classEventManager = classEventManager;
        this.worldObjectiveManager = worldObjectiveManager;
        this.cooldownManager = cooldownManager;
        this.itemFactory = itemFactory;
        this.guiManager = guiManager;
        this.abilityManager = abilityManager;
        this.dataStore = dataStore;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Switching on the registered command name rather than the typed label sends aliases to
        // the same handler. The default returns false, which is the only false result and lets the
        // server show the command's usage.
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "ability" -> ability(sender, args);
            case "classinfo" -> classInfo(sender, args);
            case "classadmin" -> classAdmin(sender, args);
            case "trust" -> trust(sender, args);
            case "legendaries" -> openPlayerGui(sender, GuiType.LEGENDARIES);
            case "items" -> openPlayerGui(sender, GuiType.ITEMS);
            case "cooldown" -> cooldown(sender, args);
            case "recipes" -> openPlayerGui(sender, GuiType.RECIPES);
            case "settings" -> settings(sender, args);
            case "events" -> events(sender, args);
            case "withdraw" -> withdraw(sender);
            case "objectives" -> objectives(sender, args);
            default -> false;
        };
    }

    private boolean ability(CommandSender sender, String[] args) {
        // The config gate is checked before the sender type, so when the input is off even the
        // console sees the disabled message. A missing key counts as enabled.
        if (!plugin.getConfig().getBoolean("settings.ability-inputs.command", true)) {
            Text.send(sender, "&cThe /ability input is disabled. Use the configured combat inputs instead.");
            return true;
        }
        Player player = requirePlayer(sender);
        if (player == null) return true;
        // Only the exact strings "1" and "2" pass, so the parseInt below can't throw. Input such
        // as "01" or " 1" is rejected here with the usage text.
        if (args.length != 1 || !(args[0].equals("1") || args[0].equals("2"))) {
            Text.send(player, "&cUse /ability <1|2>.");
            return true;
        }
        abilityManager.useAbility(player, Integer.parseInt(args[0]));
        return true;
    }

    private boolean classInfo(CommandSender sender, String[] args) {
        PlayerClass playerClass;
        // With a class argument any sender, the console included, can look up a class. Without one
        // the caller must be a player and their own class is shown.
        if (args.length >= 1) {
            playerClass = parseClass(sender, args[0]);
            if (playerClass == null) return true;
        } else {
            Player player = requirePlayer(sender);
            if (player == null) return true;
            playerClass = classManager.getClass(player);
        }
        printClassInfo(sender, playerClass);
        return true;
    }

    private boolean classAdmin(CommandSender sender, String[] args) {
        // All /classadmin subcommands need dallavo.admin. The tab completer hides them from
        // senders without it.
        if (!sender.hasPermission("dallavo.admin")) {
            Text.send(sender, "&cYou do not have permission.");
            return true;
        }
        if (args.length == 0) {
            Text.send(sender, "&cUse /classadmin <setclass|setdamage|setcooldown|reload|info>.");
            return true;
        }
        // The subcommand is matched case-insensitively, while names and numbers after it are read
        // as typed.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "setclass" -> {
                if (args.length != 3) {
                    Text.send(sender, "&cUse /classadmin setclass <player> <class>.");
                    return true;
                }
                // getPlayerExact needs the full, exact name of an online player, so offline
                // players and partial names end up in the "must be online" branch.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    Text.send(sender, "&cThat player must be online.");
                    return true;
                }
                PlayerClass playerClass = parseClass(sender, args[2]);
                if (playerClass == null) return true;
                classManager.setClass(target, playerClass, true);
                Text.send(sender, "&aSet " + target.getName() + " to " + playerClass.displayName() + ".");
            }
            case "reroll" -> {
                if (args.length != 2) {
                    Text.send(sender, "&cUse /classadmin reroll <player>.");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    Text.send(sender, "&cThat player must be online.");
                    return true;
                }
                PlayerClass playerClass = classManager.randomClass();
                classManager.setClass(target, playerClass, true);
                Text.send(sender, "&aRerolled " + target.getName() + " to " + playerClass.displayName() + ".");
            }
            case "givecatalyst" -> {
                if (args.length < 2 || args.length > 3) {
                    Text.send(sender, "&cUse /classadmin givecatalyst <player> [amount].");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    Text.send(sender, "&cThat player must be online.");
                    return true;
                }
                // When the amount isn't a number, parseInt has already told the sender and returns
                // -1. The check below then also fires, so the sender gets both messages. Without
                // an amount the default is one item.
                int amount = args.length == 3 ? parseInt(sender, args[2]) : 1;
                if (amount < 1) {
                    Text.send(sender, "&cAmount must be 1 or higher.");
                    return true;
                }
                // Caps the stack at 64: an amount of 100 gives 64, and the confirmation reports
                // the capped count, not the requested one.
                int safeAmount = Math.min(64, amount);
                ItemStack catalyst = itemFactory.classCatalyst();
                catalyst.setAmount(safeAmount);
                target.getInventory().addItem(catalyst);
                Text.send(sender, "&aGave " + safeAmount + " Class Catalyst item(s) to " + target.getName() + ".");
            }
            case "giverandomizer" -> {
                if (args.length < 2 || args.length > 3) {
                    Text.send(sender, "&cUse /classadmin giverandomizer <player> [amount].");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    Text.send(sender, "&cThat player must be online.");
                    return true;
                }
                int amount = args.length == 3 ? parseInt(sender, args[2]) : 1;
                if (amount < 1) {
                    Text.send(sender, "&cAmount must be 1 or higher.");
                    return true;
                }
                ItemStack randomizer = itemFactory.randomizer();
                // The same 64 cap as the catalyst applies here, but the confirmation below does
                // not state the count.
                randomizer.setAmount(Math.min(64, amount));
                target.getInventory().addItem(randomizer);
                Text.send(sender, "&aGave Class Randomizer item(s) to " + target.getName() + ".");
            }
            case "givepotion" -> {
                if (args.length < 3 || args.length > 4) {
                    Text.send(sender, "&cUse /classadmin givepotion <player> <class> [amount].");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    Text.send(sender, "&cThat player must be online.");
                    return true;
                }
                PlayerClass playerClass = parseClass(sender, args[2]);
                if (playerClass == null) return true;
                // The amount sits in the fourth argument here because the class takes the third.
                // For example, "givepotion Alex mage 3" reads 3 from args[3].
                int amount = args.length == 4 ? parseInt(sender, args[3]) : 1;
                if (amount < 1) {
                    Text.send(sender, "&cAmount must be 1 or higher.");
                    return true;
                }
                ItemStack potion = itemFactory.classPotion(playerClass);
                potion.setAmount(Math.min(64, amount));
                target.getInventory().addItem(potion);
                Text.send(sender, "&aGave " + playerClass.displayName() + " essence potion(s) to " + target.getName() + ".");
            }
            case "setdamage" -> {
                if (args.length != 4) {
                    Text.send(sender, "&cUse /classadmin setdamage <class> <incoming|outgoing> <multiplier>.");
                    return true;
                }
                PlayerClass playerClass = parseClass(sender, args[1]);
                if (playerClass == null) return true;
                // The damage type is compared case-insensitively, but args[2] is passed on and
                // printed exactly as typed. So "Incoming" reaches setDamageMultiplier with that
                // casing.
                if (!(args[2].equalsIgnoreCase("incoming") || args[2].equalsIgnoreCase("outgoing"))) {
                    Text.send(sender, "&cDamage type must be incoming or outgoing.");
                    return true;
                }
                double value = parseDouble(sender, args[3]);
                // NaN is the parse-failure sentinel from parseDouble, and the error has already
                // been sent. Any other number, negative or zero included, is passed on unchanged.
                if (Double.isNaN(value)) return true;
                classManager.setDamageMultiplier(playerClass, args[2], value);
                Text.send(sender, "&aUpdated " + playerClass.displayName() + " " + args[2] + " damage multiplier to " + value + ".");
            }
            case "setcooldown" -> {
                if (args.length != 4) {
                    Text.send(sender, "&cUse /classadmin setcooldown <class> <1|2> <seconds>.");
                    return true;
                }
                PlayerClass playerClass = parseClass(sender, args[1]);
                if (playerClass == null) return true;
                int slot = parseInt(sender, args[2]);
                int seconds = parseInt(sender, args[3]);
                // && binds tighter than ||, so this reads as "slot is neither 1 nor 2, or seconds
                // is negative". Input that is not a number becomes -1 and fails it too. For
                // example, slot 3 with 5 seconds is rejected, while slot 2 with 0 seconds is
                // accepted.
                if (slot != 1 && slot != 2 || seconds < 0) {
                    Text.send(sender, "&cAbility must be 1 or 2 and seconds must be 0 or higher.");
                    return true;
                }
                classManager.setCooldown(playerClass, slot, seconds);
                Text.send(sender, "&aUpdated " + playerClass.displayName() + " ability " + slot + " cooldown to " + seconds + "s.");
            }
            case "setdefault" -> {
                if (args.length != 2) {
                    Text.send(sender, "&cUse /classadmin setdefault <class>.");
                    return true;
                }
                PlayerClass playerClass = parseClass(sender, args[1]);
                if (playerClass == null) return true;
                // Stores the class's config key, not its display name, and saves at once so the
                // choice survives a restart.
                plugin.getConfig().set("settings.default-class", playerClass.configKey());
                plugin.saveConfig();
                Text.send(sender, "&aDefault class set to " + playerClass.displayName() + ".");
            }
            case "reload" -> {
                plugin.reloadPluginConfig();
                Text.send(sender, "&aClass SMP config reloaded.");
            }
            case "info" -> {
                // With a name argument it looks up that online player. Without one it falls back
                // to the sender when they are a player. The console must name an online player.
                Player target = args.length > 1 ? Bukkit.getPlayerExact(args[1]) : (sender instanceof Player p ? p : null);
                if (target == null) {
                    Text.send(sender, "&cUse /classadmin info <online-player> from console.");
                    return true;
                }
                PlayerClass playerClass = classManager.getClass(target);
                Text.send(sender, "&d" + target.getName() + " is &f" + playerClass.displayName() + "&d.");
            }
            default -> Text.send(sender, "&cUse /classadmin <setclass|setdamage|setcooldown|reload|info>.");
        }
        return true;
    }

    private boolean trust(CommandSender sender, String[] args) {
        // Trust lists are kept per player UUID, so every trust subcommand needs a player sender.
        Player player = requirePlayer(sender);
        if (player == null) return true;
        if (args.length == 0) {
            Text.send(player, "&cUse /trust <add|list|remove>.");
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "add" -> {
                if (args.length != 2) {
                    Text.send(player, "&cUse /trust add <player>.");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[1]);
                // Adding needs an online player by exact name and refuses the sender themselves.
                if (target == null || target.equals(player)) {
                    Text.send(player, "&cChoose an online player other than yourself.");
                    return true;
                }
                dataStore.addTrust(player.getUniqueId(), target.getUniqueId());
                Text.send(player, "&aTrusted " + target.getName() + ".");
            }
            case "remove" -> {
                if (args.length != 2) {
                    Text.send(player, "&cUse /trust remove <player>.");
                    return true;
                }
                // Removal resolves the name through getOfflinePlayer, so trust can be removed from
                // someone who is not online, unlike adding.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                dataStore.removeTrust(player.getUniqueId(), target.getUniqueId());
                Text.send(player, "&aRemoved trust for " + target.getName() + ".");
            }
            case "list" -> {
                var names = new ArrayList<String>();
                for (var uuid : dataStore.trusted(player.getUniqueId())) {
                    OfflinePlayer target = Bukkit.getOfflinePlayer(uuid);
                    // A trusted UUID whose player has no known name is listed by its UUID string,
                    // so no entry drops out of the list.
                    names.add(target.getName() == null ? uuid.toString() : target.getName());
                }
                // Names are joined with a gray comma and a white name colour, so each entry keeps
                // the same colouring.
                Text.send(player, names.isEmpty() ? "&7You have not trusted anyone." : "&dTrusted: &f" + String.join("&7, &f", names));
            }
            default -> Text.send(player, "&cUse /trust <add|list|remove>.");
        }
        return true;
    }

    private boolean cooldown(CommandSender sender, String[] args) {
        // Resetting cooldowns is an admin action whether it targets the sender or another player.
        if (!sender.hasPermission("dallavo.admin")) {
            Text.send(sender, "&cYou do not have permission.");
            return true;
        }
        Player target;
        // With no argument a player resets their own cooldowns. The console has no "self", so it
        // falls to the usage message unless it names a player.
        if (args.length == 0 && sender instanceof Player player) {
            target = player;
        } else if (args.length == 1) {
            target = Bukkit.getPlayerExact(args[0]);
        } else {
            Text.send(sender, "&cUse /cooldown [player].");
            return true;
        }
        if (target == null) {
            Text.send(sender, "&cThat player must be online.");
            return true;
        }
        cooldownManager.reset(target.getUniqueId());
        Text.send(sender, "&aReset cooldowns for " + target.getName() + ".");
        // When an admin resets their own cooldowns, the confirmation above is enough, so the
        // target notice is only sent to someone else.
        if (!target.equals(sender)) Text.send(target, "&aYour ability cooldowns were reset.");
        return true;
    }

    private boolean settings(CommandSender sender, String[] args) {
        if (args.length == 0) {
            // Without arguments, admin players get the settings GUI and everyone else, the console
            // included, gets the text listing.
            if (sender instanceof Player player && player.hasPermission("dallavo.admin")) {
                guiManager.openSettings(player);
            } else {
                printSettings(sender);
            }
            return true;
        }
        // "view" is read-only, so it is handled before the permission check and open to anyone.
        if (args[0].equalsIgnoreCase("view")) {
            printSettings(sender);
            return true;
        }
        if (!sender.hasPermission("dallavo.admin")) {
            Text.send(sender, "&cYou do not have permission.");
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "toggle" -> {
                if (args.length != 2) {
                    Text.send(sender, "&cUse /settings toggle <setting>.");
                    return true;
                }
                // The lookup is lowercased because every key in SETTING_KEYS is lowercase, so
                // "Class-Events" finds the same entry as "class-events".
                String key = SETTING_KEYS.get(args[1].toLowerCase(Locale.ROOT));
                if (key == null) {
                    Text.send(sender, "&cUnknown setting. Options: " + String.join(", ", SETTING_KEYS.keySet()));
                    return true;
                }
                // Flips the current value, with a missing key read as true. So the first toggle of
                // an unset setting writes false.
                boolean updated = !plugin.getConfig().getBoolean(key, true);
                plugin.getConfig().set(key, updated);
                plugin.saveConfig();
                Text.send(sender, "&aUpdated " + args[1].toLowerCase(Locale.ROOT) + " to " + updated + ".");
            }
            case "particle-quality" -> {
                if (args.length != 2) {
                    Text.send(sender, "&cUse /settings particle-quality <0.25-3.0>.");
                    return true;
                }
                double value = parseDouble(sender, args[1]);
                if (Double.isNaN(value)) return true;
                // Clamps to the range 0.25 to 3.0: 5 is stored as 3.0, 0.1 as 0.25, and 1.5 is
                // kept.
                double clamped = Math.max(0.25, Math.min(3.0, value));
                plugin.getConfig().set("settings.particle-quality", clamped);
                plugin.saveConfig();
                Text.send(sender, "&aParticle quality set to " + clamped + ".");
            }
            default -> Text.send(sender, "&cUse /settings [view|toggle|particle-quality].");
        }
        return true;
    }

    private boolean events(CommandSender sender, String[] args) {
        // Status is the default with no arguments, and status and list need no permission.
        // Starting and stopping events are admin-only below.
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            DallaVoEvent active = classEventManager.activeEvent();
            Text.send(sender, active == null ? "&7No class event is active." : "&dActive event: &f" + active.displayName() + " &7(" + classEventManager.remainingSeconds() + "s)");
            return true;
        }
        if (args[0].equalsIgnoreCase("list")) {
            Text.send(sender, "&dEvents: &f" + classEventManager.eventList());
            return true;
        }
        if (!sender.hasPermission("dallavo.admin")) {
            Text.send(sender, "&cYou do not have permission.");
            return true;
        }
        if (args[0].equalsIgnoreCase("stop")) {
            classEventManager.stop(true);
            Text.send(sender, "&aStopped the active class event.");
            return true;
        }
        if (args[0].equalsIgnoreCase("start")) {
            if (args.length < 2) {
                Text.send(sender, "&cUse /events start <event> [seconds].");
                return true;
            }
            DallaVoEvent event = DallaVoEvent.parse(args[1]).orElse(null);
            if (event == null) {
                Text.send(sender, "&cUnknown event. Options: " + classEventManager.eventList());
                return true;
            }
            // An explicit duration wins over the configured one, which defaults to 180 seconds.
            // Input that is not a number becomes -1 and is caught by the minimum below, as is an
            // input such as 5.
            int duration = args.length >= 3 ? parseInt(sender, args[2])
                    : plugin.getConfig().getInt("settings.class-events.duration-seconds", 180);
            if (duration < 10) {
                Text.send(sender, "&cEvent duration must be at least 10 seconds.");
                return true;
            }
            // No confirmation is sent here, so any announcement comes from the event manager.
            classEventManager.start(event, duration, true);
            return true;
        }
        Text.send(sender, "&cUse /events <status|list|start|stop>.");
        return true;
    }

    private boolean withdraw(CommandSender sender) {
        Player player = requirePlayer(sender);
        if (player == null) return true;
        // The item factory is handed to the class manager, which does the whole withdrawal and any
        // reply.
        classManager.withdrawClass(player, itemFactory);
        return true;
    }

    private boolean objectives(CommandSender sender, String[] args) {
        // Mirrors events(): status is the default, and status and list are open to everyone.
        if (args.length == 0 || args[0].equalsIgnoreCase("status")) {
            if (!worldObjectiveManager.isActive()) {
                Text.send(sender, "&7No world objective is active.");
            } else {
                Text.send(sender, "&dActive objective: &f" + worldObjectiveManager.activeType().displayName()
                        + " &7" + worldObjectiveManager.progressPercent() + "% &8| &7"
                        + worldObjectiveManager.remainingSeconds() + "s left");
            }
            return true;
        }
        if (args[0].equalsIgnoreCase("list")) {
            Text.send(sender, "&dObjectives: &f" + worldObjectiveManager.objectiveList());
            return true;
        }
        if (!sender.hasPermission("dallavo.admin")) {
            Text.send(sender, "&cYou do not have permission.");
            return true;
        }
        if (args[0].equalsIgnoreCase("stop")) {
            worldObjectiveManager.stop(true);
            Text.send(sender, "&aStopped the active world objective.");
            return true;
        }
        if (args[0].equalsIgnoreCase("start")) {
            // Unlike /events start, no duration is taken, so exactly one objective name is
            // required.
            if (args.length != 2) {
                Text.send(sender, "&cUse /objectives start <objective>.");
                return true;
            }
            WorldObjectiveType type = WorldObjectiveType.parse(args[1]).orElse(null);
            if (type == null) {
                Text.send(sender, "&cUnknown objective. Options: " + worldObjectiveManager.objectiveList());
                return true;
            }
            // No confirmation is sent here, so any message comes from the objective manager.
            worldObjectiveManager.start(type);
            return true;
        }
        if (args[0].equalsIgnoreCase("sethere")) {
            // The player check comes before the argument check, so the console gets "Only players"
            // even with a malformed command. The location is read from the sender.
            Player player = requirePlayer(sender);
            if (player == null) return true;
            if (args.length != 2) {
                Text.send(sender, "&cUse /objectives sethere <objective>.");
                return true;
            }
            WorldObjectiveType type = WorldObjectiveType.parse(args[1]).orElse(null);
            if (type == null) {
                Text.send(sender, "&cUnknown objective. Options: " + worldObjectiveManager.objectiveList());
                return true;
            }
            worldObjectiveManager.setLocation(type, player.getLocation());
            Text.send(sender, "&aSet " + type.displayName() + " location to your current block.");
            return true;
        }
        Text.send(sender, "&cUse /objectives <status|list|start|stop|sethere>.");
        return true;
    }

    private boolean openPlayerGui(CommandSender sender, GuiType type) {
        Player player = requirePlayer(sender);
        // Every GUI is opened for the sender, so none of them can run from the console.
        if (player == null) return true;
        // Only the items GUI needs dallavo.admin. Legendaries and recipes are open to any player.
        if (type == GuiType.ITEMS && !player.hasPermission("dallavo.admin")) {
            Text.send(player, "&cYou do not have permission.");
            return true;
        }
        switch (type) {
            case LEGENDARIES -> guiManager.openLegendaries(player);
            case ITEMS -> guiManager.openItems(player);
            case RECIPES -> guiManager.openRecipes(player);
            case SETTINGS -> guiManager.openSettings(player);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Suggests 1 and 2 for whichever argument is being typed, since filter only looks at the
        // last one.
        if (name.equals("ability")) return filter(List.of("1", "2"), args);
        if (name.equals("classinfo")) return args.length == 1 ? filter(classNames(), args) : List.of();
        if (name.equals("trust")) {
            if (args.length == 1) return filter(List.of("add", "list", "remove"), args);
            // Names are offered for both add and remove, but only online ones. A trusted offline
            // player can still be removed by typing the name.
            if (args.length == 2 && (args[0].equalsIgnoreCase("add") || args[0].equalsIgnoreCase("remove"))) return filter(onlineNames(), args);
        }
        if (name.equals("cooldown")) return args.length == 1 ? filter(onlineNames(), args) : List.of();
        if (name.equals("settings")) {
            if (args.length == 1) return filter(List.of("view", "toggle", "particle-quality"), args);
            // Suggests the same short setting names that the toggle lookup accepts.
            if (args[0].equalsIgnoreCase("toggle") && args.length == 2) return filter(new ArrayList<>(SETTING_KEYS.keySet()), args);
            if (args[0].equalsIgnoreCase("particle-quality") && args.length == 2) return filter(List.of("0.5", "1.0", "1.25", "1.5", "2.0"), args);
        }
        if (name.equals("events")) {
            if (args.length == 1) return filter(List.of("status", "list", "start", "stop"), args);
            // Event suggestions use each event's config key, which is the form offered for
            // DallaVoEvent.parse. The next branch offers sample durations for the optional third
            // argument.
            if (args[0].equalsIgnoreCase("start") && args.length == 2) return filter(Arrays.stream(DallaVoEvent.values()).map(DallaVoEvent::configKey).toList(), args);
            if (args[0].equalsIgnoreCase("start") && args.length == 3) return filter(List.of("60", "120", "180", "300"), args);
        }
        if (name.equals("objectives")) {
            if (args.length == 1) return filter(List.of("status", "list", "start", "stop", "sethere"), args);
            if ((args[0].equalsIgnoreCase("start") || args[0].equalsIgnoreCase("sethere")) && args.length == 2) {
                return filter(Arrays.stream(WorldObjectiveType.values()).map(WorldObjectiveType::configKey).toList(), args);
            }
        }
        if (name.equals("classadmin")) {
            // Non-admins get no suggestions at all for /classadmin, matching the permission check
            // in classAdmin.
            if (!sender.hasPermission("dallavo.admin")) return List.of();
            if (args.length == 1) return filter(List.of("setclass", "reroll", "givecatalyst", "givepotion", "giverandomizer", "setdamage", "setcooldown", "setdefault", "reload", "info"), args);
            if (args[0].equalsIgnoreCase("setclass")) {
                if (args.length == 2) return filter(onlineNames(), args);
                if (args.length == 3) return filter(classNames(), args);
            }
            if ((args[0].equalsIgnoreCase("reroll") || args[0].equalsIgnoreCase("givecatalyst")
                    || args[0].equalsIgnoreCase("givepotion")
                    || args[0].equalsIgnoreCase("giverandomizer")) && args.length == 2) {
                return filter(onlineNames(), args);
            }
            if (args[0].equalsIgnoreCase("givepotion") && args.length == 3) {
                return filter(classNames(), args);
            }
            // The order matters: givepotion at three arguments has already returned class names
            // above, so for it these amount suggestions appear only at the fourth argument. For
            // givecatalyst and giverandomizer they appear at the third.
            if ((args[0].equalsIgnoreCase("givecatalyst")
                    || args[0].equalsIgnoreCase("giverandomizer")
                    || args[0].equalsIgnoreCase("givepotion"))
                    && (args.length == 3 || args.length == 4)) {
                return filter(List.of("1", "4", "8", "16"), args);
            }
            if (args[0].equalsIgnoreCase("setdefault") && args.length == 2) return filter(classNames(), args);
            if (args[0].equalsIgnoreCase("setdamage")) {
                if (args.length == 2) return filter(classNames(), args);
                if (args.length == 3) return filter(List.of("incoming", "outgoing"), args);
            }
            if (args[0].equalsIgnoreCase("setcooldown")) {
                if (args.length == 2) return filter(classNames(), args);
                if (args.length == 3) return filter(List.of("1", "2"), args);
            }
            if (args[0].equalsIgnoreCase("info") && args.length == 2) return filter(onlineNames(), args);
        }
        // Anything not matched above, such as a third /trust argument, gets an empty list rather
        // than null.
        return List.of();
    }

    private Player requirePlayer(CommandSender sender) {
        // Returns null after telling a non-player sender, and callers simply return true so no
        // usage message follows.
        if (sender instanceof Player player) return player;
        Text.send(sender, "&cOnly players can use this command.");
        return null;
    }

    private PlayerClass parseClass(CommandSender sender, String input) {
        // Returns null after listing the valid classes, so callers just stop with return true.
        PlayerClass playerClass = PlayerClass.parse(input).orElse(null);
        if (playerClass == null) Text.send(sender, "&cUnknown class. Options: " + classManager.classList());
        return playerClass;
    }

    // Returns NaN after telling the sender when the input is not a number.
    private double parseDouble(CommandSender sender, String input) {
        try {
            return Double.parseDouble(input);
        } catch (NumberFormatException exception) {
            Text.send(sender, "&cThat number is invalid.");
            return Double.NaN;
        }
    }

    // Returns -1 after telling the sender when the input is not a number.
    private int parseInt(CommandSender sender, String input) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException exception) {
            Text.send(sender, "&cThat number is invalid.");
            return -1;
        }
    }

    private List<String> onlineNames() {
        // Lists the names of players online at the moment of the tab press.
        return Bukkit.getOnlinePlayers().stream().map(Player::getName).toList();
    }

    private List<String> classNames() {
        // Offers the lowercased enum constant names, which are the forms suggested for class
        // arguments.
        return Arrays.stream(PlayerClass.values()).map(pc -> pc.name().toLowerCase(Locale.ROOT)).toList();
    }

    private void printClassInfo(CommandSender sender, PlayerClass playerClass) {
        // Cooldowns and damage multipliers are read live from the class manager, so changes made
        // with setcooldown or setdamage show up at once.
        Text.send(sender, "&8====================");
        Text.send(sender, ClassDescriptions.theme(playerClass) + "&l" + playerClass.displayName() + " &7Class");
        Text.send(sender, ClassDescriptions.accent(playerClass) + "Passive: &f" + ClassDescriptions.passive(playerClass));
        Text.send(sender, "&7Ability 1: &f" + ClassDescriptions.abilityOne(playerClass) + " &8(" + classManager.cooldown(playerClass, 1) + "s)");
        Text.send(sender, "&7Ability 2: &f" + ClassDescriptions.abilityTwo(playerClass) + " &8(" + classManager.cooldown(playerClass, 2) + "s)");
        Text.send(sender, "&7Damage: &f" + classManager.outgoingMultiplier(playerClass) + "x out &8| &f" + classManager.incomingMultiplier(playerClass) + "x in");
        Text.send(sender, "&8====================");
    }

    private void printSettings(CommandSender sender) {
        Text.send(sender, "&8====================");
        Text.send(sender, "&dClass SMP Settings");
        // Prints each toggleable setting under the same short name that /settings toggle accepts.
        for (var entry : SETTING_KEYS.entrySet()) {
            Text.send(sender, "&7" + entry.getKey() + ": &f" + plugin.getConfig().getBoolean(entry.getValue()));
        }
        // Particle quality is not a boolean, so it is printed on its own line with a default of
        // 1.0.
        Text.send(sender, "&7particle-quality: &f" + plugin.getConfig().getDouble("settings.particle-quality", 1.0));
        Text.send(sender, "&7classes: &f" + classManager.classList());
        Text.send(sender, "&8====================");
    }

    /**
     * Matches against the last argument, lowercased on both sides. For example, with args ["add",
     * "St"] the prefix is "st", which keeps "Steve" and drops "alex". No arguments means an empty
     * prefix, which keeps every value.
     */
    private List<String> filter(List<String> values, String[] args) {
        String prefix = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        return values.stream().filter(value -> value.toLowerCase(Locale.ROOT).startsWith(prefix)).toList();
    }

    /**
     * Picks which GUI openPlayerGui opens. The only permission check is on ITEMS.
     */
    private enum GuiType {
        LEGENDARIES,
        ITEMS,
        RECIPES,
        SETTINGS
    }
}
