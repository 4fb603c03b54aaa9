/*
 * Starts the plugin. It writes the default config and lore files, then builds the game managers in
 * dependency order. It registers one event listener and routes a fixed list of commands to a
 * shared router. Finally it starts four repeating scheduler tasks that drive passives, class
 * events, world objectives and the HUD. The managers are made once per enable and held in fields.
 * On disable, only the DataStore is saved.
 */
package me.dallavo;

import java.util.Iterator;
import java.util.List;

import me.dallavo.command.CommandRouter;
import me.dallavo.game.AbilityManager;
import me.dallavo.game.ClassEventManager;
import me.dallavo.game.ClassManager;
import me.dallavo.game.CooldownManager;
import me.dallavo.game.DataStore;
import me.dallavo.game.GuiManager;
import me.dallavo.game.ItemFactory;
import me.dallavo.game.WorldObjectiveManager;
import me.dallavo.listener.ClassListener;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class DallaVoPlugin extends JavaPlugin {
    private DataStore dataStore;
    private ClassManager classManager;
    private CooldownManager cooldownManager;
    private ClassEventManager classEventManager;
    private ItemFactory itemFactory;
    private GuiManager guiManager;
    private AbilityManager abilityManager;
    private WorldObjectiveManager worldObjectiveManager;

    @Override
    public void onEnable() {
        // saveDefaultConfig and saveResource with false leave existing files alone. copyDefaults
        // followed by saveConfig then writes any default keys missing from the server's config.yml
        // back to disk.
        saveDefaultConfig();
        saveResource("lore.yml", false);
        getConfig().options().copyDefaults(true);
        saveConfig();
        // Order matters: each constructor receives managers built above it. ItemFactory needs
        // ClassManager, and WorldObjectiveManager and GuiManager need ItemFactory.
        dataStore = new DataStore(this);
        cooldownManager = new CooldownManager();
        classManager = new ClassManager(this, dataStore);
        classEventManager = new ClassEventManager(this, classManager);
        itemFactory = new ItemFactory(this, classManager);
        worldObjectiveManager = new WorldObjectiveManager(this, itemFactory);
        guiManager = new GuiManager(this, classManager, itemFactory);
        abilityManager = new AbilityManager(this, classManager, cooldownManager);
        itemFactory.registerRecipes();

        ClassListener listener = new ClassListener(this, classManager, classEventManager, itemFactory, guiManager, abilityManager);
        Bukkit.getPluginManager().registerEvents(listener, this);

        CommandRouter router = new CommandRouter(this, classManager, classEventManager, worldObjectiveManager, cooldownManager, itemFactory, guiManager, abilityManager, dataStore);
        for (String commandName : List.of("ability", "classinfo", "classadmin", "trust", "legendaries", "items", "cooldown", "recipes", "settings", "events", "withdraw", "objectives")) {
            // getCommand returns null for a name not declared in plugin.yml. Such a command is
            // skipped instead of stopping the enable.
            PluginCommand command = getCommand(commandName);
            if (command != null) {
                command.setExecutor(router);
                command.setTabCompleter(router);
            }
        }

        // Periods are in ticks, so at 20 ticks per second passives, objectives and the HUD run
        // every second and class events every two seconds. Each task's first run waits one period.
        Bukkit.getScheduler().runTaskTimer(this, classManager::tickPassives, 20L, 20L);
        Bukkit.getScheduler().runTaskTimer(this, classEventManager::tick, 40L, 40L);
        Bukkit.getScheduler().runTaskTimer(this, worldObjectiveManager::tick, 20L, 20L);
        Bukkit.getScheduler().runTaskTimer(this, () -> classManager.tickHud(cooldownManager), 20L, 20L);
        getLogger().info("Class SMP enabled with " + PlayerClass.values().length + " classes.");
    }

    @Override
    public void onDisable() {
        // Guards the case where onEnable failed before the store was assigned.
        if (dataStore != null) {
            dataStore.save();
        }
    }

    /**
     * Re-reads config.yml and the lore through ItemFactory. Managers are not rebuilt and scheduled
     * tasks are not restarted.
     */
    public void reloadPluginConfig() {
        reloadConfig();
        itemFactory.reloadLore();
    }
}
