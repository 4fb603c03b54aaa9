package me.dallavo.listener;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.game.AbilityManager;
import me.dallavo.game.ClassDescriptions;
import me.dallavo.game.ClassEventManager;
import me.dallavo.game.ClassManager;
import me.dallavo.game.GuiManager;
import me.dallavo.game.ItemFactory;
import me.dallavo.util.Text;

import org.bukkit.Particle;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Joins server events to the managers: first joins, menu clicks, the class items, the combat inputs
 * and every hit between entities.
 */
public final class ClassListener implements Listener {
    private final DallaVoPlugin plugin;
    private final ClassManager classManager;
    private final ClassEventManager classEventManager;
    private final ItemFactory itemFactory;
    private final GuiManager guiManager;
    private final AbilityManager abilityManager;

    public ClassListener(DallaVoPlugin plugin, ClassManager classManager, ClassEventManager classEventManager,
            ItemFactory itemFactory, GuiManager guiManager, AbilityManager abilityManager) {
        this.plugin = plugin;
        this.classManager = classManager;
        this.classEventManager = classEventManager;
        this.itemFactory = itemFactory;
        this.guiManager = guiManager;
        this.abilityManager = abilityManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        classManager.assignOnJoin(event.getPlayer(), itemFactory);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        guiManager.handleClick(event);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) {
            return;
        }
        Player player = event.getPlayer();
        ItemStack item = event.getItem();
        boolean mainHand = event.getHand() == EquipmentSlot.HAND;
        // The class menu spends the catalyst only when a class is picked, so nothing is taken here.
        if (mainHand && itemFactory.isClassCatalyst(item)) {
            event.setCancelled(true);
            guiManager.openClassSelect(player);
            return;
        }
        if (itemFactory.isRandomizer(item)) {
            event.setCancelled(true);
            // The event holds the live stack, so this uses up one from the hand.
            item.setAmount(item.getAmount() - 1);
            roll(player);
            return;
        }
        // A main hand right-click without sneaking casts nothing. The off hand casts ability 1
        // whether or not the player sneaks.
        if (mainHand && player.isSneaking() && inputEnabled("sneak-right-click")) {
            abilityManager.useAbility(player, 2);
        } else if (!mainHand && inputEnabled("offhand-right-click")) {
            abilityManager.useAbility(player, 1);
        }
    }

    @EventHandler
    public void onSwapHands(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        // Sneaking picks ability 2 and standing picks ability 1; 0 means the input for that
        // posture is switched off.
        int slot = player.isSneaking() ? (inputEnabled("offhand-sneak-swap") ? 2 : 0) : (inputEnabled("swap-offhand") ? 1 : 0);
        // With the matching input switched off the key keeps its normal swap.
        if (slot != 0) {
            event.setCancelled(true);
            abilityManager.useAbility(player, slot);
        }
    }

    @EventHandler
    public void onConsume(PlayerItemConsumeEvent event) {
        PlayerClass drunk = itemFactory.classFromPotion(event.getItem());
        if (drunk == null) {
            return;
        }
        Player player = event.getPlayer();
        // The old class is bottled before the new one is set; swapping the order would give back a
        // potion of the class just drunk.
        player.getInventory().addItem(itemFactory.classPotion(classManager.getClass(player)));
        classManager.setClass(player, drunk, true);
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // The attacker is a player who struck directly or who shot the arrow; any other source
        // leaves it null, so no class multiplier, passive or healing applies.
        Player attacker = event.getDamager() instanceof Player player ? player
                : event.getDamager() instanceof Arrow arrow && arrow.getShooter() instanceof Player shooter ? shooter : null;
        Player victim = event.getEntity() instanceof Player player ? player : null;
        // All three checks must hold: both sides are players, each trusts the other, and the
        // setting is on. A missing setting counts as on. The early return also skips the Phantom
        // speed and the Vampire healing.
        if (attacker != null && victim != null && classManager.mutuallyTrust(attacker.getUniqueId(), victim.getUniqueId())
                && plugin.getConfig().getBoolean("settings.friendly-fire-trust-disabled", true)) {
            event.setCancelled(true);
            return;
        }
        double damage = event.getDamage();
        PlayerClass attackerClass = attacker == null ? null : classManager.getClass(attacker);
        if (attackerClass != null) {
            // Outgoing multipliers apply before the hit passive, so the passive scales the
            // multiplied value. For example, 4 damage with a class multiplier of 2 and an event
            // multiplier of 1 becomes 8 before the passive.
            damage *= classManager.outgoingMultiplier(attackerClass) * classEventManager.outgoingMultiplier(attackerClass);
            damage = attackerPassive(attacker, attackerClass, event, damage);
        }
        if (victim != null) {
            PlayerClass victimClass = classManager.getClass(victim);
            // Incoming multipliers apply whenever the victim is a player, even when the attacker
            // is a mob and is null. Example: 8 outgoing times 0.5 incoming gives 4.
            damage *= classManager.incomingMultiplier(victimClass) * classEventManager.incomingMultiplier(victimClass);
            if (victimClass == PlayerClass.PHANTOM) {
                victim.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, 30, 1, true, false, true));
            }
        }
        event.setDamage(damage);
        // Healing follows the damage actually dealt, with every multiplier applied, capped per hit.
        if (attackerClass == PlayerClass.VAMPIRE) {
            // Example: a 20 damage hit would heal 3, but the cap makes it 1.5; a 4 damage hit
            // heals 0.6.
            classManager.heal(attacker, Math.min(1.5, damage * 0.15));
        }
    }

    /**
     * The hit-time passives that ClassDescriptions.passive promises; the timed ones run in
     * ClassManager.tickPassives. Melee means the player struck directly rather than by arrow.
     */
    private double attackerPassive(Player attacker, PlayerClass attackerClass, EntityDamageByEntityEvent event, double damage) {
        // The attacker is only ever the damager itself or an arrow's shooter, so not melee means
        // an arrow.
        boolean melee = event.getDamager() == attacker;
        LivingEntity target = event.getEntity() instanceof LivingEntity living ? living : null;
        if (!melee) {
            // The Archer bonus applies only to arrows, and no other class has an arrow passive.
            return attackerClass == PlayerClass.ARCHER ? damage * 1.15 : damage;
        }
        switch (attackerClass) {
            case ASSASSIN -> {
                // Behind means the attacker stands on the side the victim faces away from.
                if (event.getEntity().getLocation().getDirection().setY(0).dot(attacker.getLocation().toVector()
                        .subtract(event.getEntity().getLocation().toVector()).setY(0)) < 0) {
                    return damage * 1.3;
                }
            }
            // The fire is raised to at least 60 ticks and never cut short when the target already
            // burns longer.
            case PYROMANCER -> event.getEntity().setFireTicks(Math.max(event.getEntity().getFireTicks(), 60));
            case FROSTBORN -> {
                if (target != null) {
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 40, 0, true, true, true));
                }
            }
            default -> {
            }
        }
        return damage;
    }

    /**
     * The randomizer's visible roll: a few random class names flash on the action bar for about a
     * second, then the rolled class is set and the old one comes back as a potion.
     */
    private void roll(Player player) {
        // The task runs every 4 ticks, so five flashes and the landing run span 20 ticks.
        new BukkitRunnable() {
            private int flashes = 0;

            @Override
            public void run() {
                // Runs 0 to 4 each flash a name; the sixth run falls through and lands.
                if (flashes++ < 5) {
                    PlayerClass shown = classManager.randomClass();
                    player.sendActionBar(Text.color(ClassDescriptions.theme(shown) + "&l" + shown.displayName()));
                    return;
                }
                cancel();
                // The old class is read when the roll lands, so a change during the roll is what comes back.
                player.getInventory().addItem(itemFactory.classPotion(classManager.getClass(player)));
                // The result is drawn fresh, so the last flashed name is not the outcome.
                PlayerClass rolled = classManager.randomClass();
                classManager.setClass(player, rolled, true);
                classManager.ring(player, Particle.END_ROD);
                Text.send(player, "&dThe randomizer chose &f" + rolled.displayName() + "&d.");
            }
        }.runTaskTimer(plugin, 0L, 4L);
    }

    private boolean inputEnabled(String name) {
        // A missing key counts as on, as it does for the command input and the settings menu.
        return plugin.getConfig().getBoolean("settings.ability-inputs." + name, true);
    }
}
