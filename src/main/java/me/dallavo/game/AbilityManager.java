/*
 * Runs the two active abilities of each player class. useAbility checks the caster and the
 * cooldown, activate picks the branch for the class and slot, and each branch combines shared
 * helpers for potions, movement, damage and particle shapes. Many effects run over time as
 * BukkitRunnable tasks owned by the plugin; each task captures the caster and stops once the
 * caster is offline. Enemy and ally lists come from sphere searches around the caster, and
 * ClassManager's mutual trust test decides which players count as allies. Every particle amount is
 * scaled by the configured particle quality, and a cooldown starts only after a branch reports
 * success.
 */
package me.dallavo.game;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import me.dallavo.DallaVoPlugin;
import me.dallavo.PlayerClass;
import me.dallavo.util.Text;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Keeps no per-player state of its own. Cooldowns live in CooldownManager, and every timed effect
 * keeps its counters inside its own scheduled task, so two casts never share a counter.
 */
public final class AbilityManager {

    /**
     * Owns every scheduled task started here and supplies the config that particleQuality reads.
     */
    private final DallaVoPlugin plugin;
    /**
     * Supplies the caster's class, cooldown lengths and healing, and the mutual trust test that
     * nearby and nearbyAllies use to tell allies from enemies.
     */
    private final ClassManager classManager;
    /**
     * Queried with the player UUID, the class and the slot, so readiness is checked per slot.
     */
    private final CooldownManager cooldownManager;

    public AbilityManager(DallaVoPlugin plugin, ClassManager classManager, CooldownManager cooldownManager) {
        this.plugin = plugin;
        this.classManager = classManager;
        this.cooldownManager = cooldownManager;
    }

    /**
     * Returns true only when the ability fired and its cooldown was started. Dead or spectating
     * players are refused without a message. A slot other than 1 or 2, or a slot still cooling
     * down, sends a message and returns false without touching the cooldown.
     */
    public boolean useAbility(Player player, int slot) {
        if (player.isDead() || player.getGameMode() == GameMode.SPECTATOR) return false;
        if (slot != 1 && slot != 2) {
            Text.send(player, "&cUse /ability <1|2>.");
            return false;
        }
        PlayerClass cls = classManager.getClass(player);
        if (!cooldownManager.isReady(player.getUniqueId(), cls, slot)) {
            // remainingSeconds is asked twice, once for the chat line and once for the action bar,
            // so the two readings come from separate calls.
            Text.send(player, "&c" + cls.abilityName(slot) + " is cooling down for &f" + cooldownManager.remainingSeconds(player.getUniqueId(), cls, slot) + "s&c.");
            player.sendActionBar(Text.color("&c" + cls.abilityName(slot) + " cooldown: &f" + cooldownManager.remainingSeconds(player.getUniqueId(), cls, slot) + "s"));
            return false;
        }
        // A branch that finds no target returns false, so no cooldown starts and the player can
        // try again at once. The configured length is clamped with Math.max so a negative value
        // becomes 0 before it reaches CooldownManager.
        if (activate(player, cls, slot)) {
            cooldownManager.start(player.getUniqueId(), cls, slot, Math.max(0, classManager.cooldown(cls, slot)));
            Text.send(player, "&dUsed &f" + cls.abilityName(slot) + "&d.");
            player.sendActionBar(Text.color(ClassDescriptions.theme(cls) + cls.abilityName(slot) + " &7used."));
            return true;
        }
        return false;
    }

    /**
     * Every case treats slot 1 as the first ability and any other slot as the second, which relies
     * on useAbility having already limited slot to 1 or 2. The method returns false only in
     * branches that need a target and find none; every other path, including a class value with no
     * case here, reaches the final true.
     */
    private boolean activate(Player p, PlayerClass cls, int slot) {
        switch (cls) {
            case HUMAN -> {
                if (slot == 1) {
                    // Amplifiers start at zero, so potion(p, SPEED, 5, 1) gives Speed II for 100
                    // ticks.
                    potion(p, PotionEffectType.SPEED, 5, 1);
                    dash(p, 1.25, 0.15, Particle.CLOUD, Particle.END_ROD, Sound.ENTITY_PLAYER_BREATH);
                    // With damage 0 and a null effect, the two pulses 8 ticks apart only mark
                    // nearby enemies with particles and draw the rings and sound.
                    pulsingArea(p, 2, 8, 2.2, 0, null, 0, Particle.CLOUD, Particle.END_ROD, Sound.ENTITY_PLAYER_BREATH);
                } else {
                    classManager.heal(p, 4);
                    p.removePotionEffect(PotionEffectType.SLOWNESS);
                    p.removePotionEffect(PotionEffectType.WEAKNESS);
                    potion(p, PotionEffectType.REGENERATION, 4, 0);
                    burst(p, Particle.HEART, Particle.HAPPY_VILLAGER, Sound.BLOCK_BEACON_POWER_SELECT);
                }
            }
            case TANK -> {
                if (slot == 1) {
                    potion(p, PotionEffectType.RESISTANCE, 7, 1);
                    potion(p, PotionEffectType.ABSORPTION, 7, 1);
                    shieldDome(p);
                    burst(p, Particle.CRIT, Particle.ENCHANT, Sound.ITEM_SHIELD_BLOCK);
                } else {
                    // Three pulses 7 ticks apart each deal 2.1 damage and add 2 seconds of level I
                    // Slowness, because pulsingArea always uses amplifier 0. The reach grows from
                    // about 2.83 blocks to the full 5.0.
                    pulsingArea(p, 3, 7, 5.0, 2.1, PotionEffectType.SLOWNESS, 2, Particle.CLOUD, Particle.CRIT, Sound.ENTITY_IRON_GOLEM_ATTACK);
                    p.getWorld().playSound(p.getLocation(), Sound.ENTITY_IRON_GOLEM_ATTACK, 1f, .75f);
                }
            }
            case SPEEDSTER -> {
                if (slot == 1) {
                    dash(p, 2.35, .25, Particle.CLOUD, Particle.END_ROD, Sound.ENTITY_ENDERMAN_TELEPORT);
                    pulsingArea(p, 4, 3, 2.2, .8, null, 0, Particle.CLOUD, Particle.END_ROD, Sound.ENTITY_BREEZE_JUMP);
                } else {
                    potion(p, PotionEffectType.INVISIBILITY, 4, 0);
                    potion(p, PotionEffectType.SPEED, 5, 2);
                    // Glowing lasts 60 ticks with its particles hidden, so every enemy within 4.5
                    // is outlined for three seconds.
                    nearby(p, 4.5).forEach(e -> e.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 60, 0, true, false, true)));
                    pulsingArea(p, 3, 5, 4.2, 0, PotionEffectType.SLOWNESS, 2, Particle.CRIT, Particle.CLOUD, Sound.ENTITY_BREEZE_JUMP);
                    burst(p, Particle.CRIT, Particle.CLOUD, Sound.ENTITY_BREEZE_JUMP);
                }
            }
            case ASSASSIN -> {
                if (slot == 1) {
                    // Shadow Step picks the closest non-trusted living entity within 12 blocks.
                    // The caster is teleported first, and the 3.0 damage is then dealt from the
                    // new position.
                    LivingEntity target = nearestTarget(p, 12);
                    if (target == null) { Text.send(p, "&cNo target close enough for Shadow Step."); return false; }
                    p.teleport(safeBehind(p, target));
                    target.damage(3.0, p);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 60, 0, true, true, true));
                    target.getWorld().spawnParticle(Particle.SMOKE, target.getLocation().add(0,1,0), particleCount(35), .45, .55, .45, .03);
                    burst(p, Particle.SMOKE, Particle.WITCH, Sound.ENTITY_ENDERMAN_TELEPORT);
                } else {
                    LivingEntity target = nearestTarget(p, 7);
                    if (target == null) { Text.send(p, "&cNo target close enough for Death Mark."); return false; }
                    // Death Mark deals 6.5 now, and delayedTargetBurst adds 3.0 more 24 ticks
                    // later if the target is still alive and valid in the caster's world.
                    target.damage(6.5, p);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 70, 0, true, true, true));
                    target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 100, 0, true, false, true));
                    target.getWorld().spawnParticle(Particle.WITCH, target.getLocation().add(0,1,0), particleCount(45), .5, .7, .5, .035);
                    ring(target.getLocation().add(0,1,0), Particle.SMOKE, 1.2, 28);
                    delayedTargetBurst(p, target, 24, 3.0, PotionEffectType.SLOWNESS, 2, Particle.WITCH, Particle.SMOKE, Sound.ENTITY_WITHER_SHOOT);
                    p.playSound(p.getLocation(), Sound.ENTITY_WITHER_SHOOT, .65f, 1.6f);
                }
            }
            case ARCHER -> {
                if (slot == 1) {
                    // Five arrows, for i from -2 to 2, fan out 5 degrees apart around the vertical
                    // axis, so the outer ones leave 10 degrees to either side of the look
                    // direction at speed 2.75.
                    for (int i = -2; i <= 2; i++) {
                        Arrow arrow = p.launchProjectile(Arrow.class);
                        arrow.setVelocity(p.getLocation().getDirection().normalize().rotateAroundY(Math.toRadians(i * 5)).multiply(2.75));
                        arrow.setDamage(3.0);
                        // Pickup is disallowed so the volley leaves no arrows that players can
                        // collect.
                        arrow.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
                    }
                    p.getWorld().spawnParticle(Particle.CRIT, p.getEyeLocation(), particleCount(35), .25, .25, .25, .04);
                    p.getWorld().spawnParticle(Particle.ENCHANT, p.getLocation().add(0,1,0), particleCount(22), .5, .5, .5, .02);
                    // arrowRain schedules its own timer, so the rain falls after this method has
                    // already returned true.
                    arrowRain(p);
                    p.playSound(p.getLocation(), Sound.ENTITY_ARROW_SHOOT, 1f, 1.35f);
                } else {
                    dash(p, 1.75, .70, Particle.CRIT, Particle.CLOUD, Sound.ITEM_CROSSBOW_SHOOT);
                    potion(p, PotionEffectType.SLOW_FALLING, 4, 0);
                    pulsingArea(p, 2, 6, 3.0, 1.2, PotionEffectType.SLOWNESS, 1, Particle.CRIT, Particle.CLOUD, Sound.ITEM_CROSSBOW_SHOOT);
                }
            }
            case PYROMANCER -> {
                if (slot == 1) {
                    // Four pulses of 1.7 damage follow the caster, while the fire below is set
                    // only once, on enemies within 5.2 at cast time.
                    pulsingArea(p, 4, 6, 5.4, 1.7, null, 0, Particle.FLAME, Particle.LAVA, Sound.ITEM_FIRECHARGE_USE);
                    nearby(p, 5.2).forEach(e -> e.setFireTicks(70));
                    p.playSound(p.getLocation(), Sound.ITEM_FIRECHARGE_USE, 1f, .85f);
                } else {
                    // flameTrail keeps setting fire around the caster for six seconds, while the
                    // pulses add only particles and sound because their damage is 0.
                    flameTrail(p);
                    pulsingArea(p, 3, 14, 3.4, 1.0, null, 0, Particle.FLAME, Particle.SMOKE, Sound.BLOCK_FIRE_AMBIENT);
                }
            }
            case FROSTBORN -> {
                if (slot == 1) {
                    LivingEntity target = nearestTarget(p, 8);
                    if (target == null) { Text.send(p, "&cNo target close enough for Ice Prison."); return false; }
                    // The ice shell is removed 85 ticks later, slightly before the 90-tick
                    // Slowness III that is added next runs out.
                    icePrison(p, target);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 90, 2, true, true, true));
                    target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 90, 0, true, true, true));
                    delayedTargetBurst(p, target, 28, 2.5, PotionEffectType.SLOWNESS, 2, Particle.SNOWFLAKE, Particle.CLOUD, Sound.BLOCK_GLASS_BREAK);
                    p.playSound(p.getLocation(), Sound.BLOCK_GLASS_BREAK, 1f, .65f);
                } else {
                    potion(p, PotionEffectType.RESISTANCE, 7, 1);
                    potion(p, PotionEffectType.REGENERATION, 5, 0);
                    pulsingArea(p, 4, 8, 4.2, 0, PotionEffectType.SLOWNESS, 2, Particle.SNOWFLAKE, Particle.ENCHANT, Sound.BLOCK_AMETHYST_BLOCK_CHIME);
                    burst(p, Particle.SNOWFLAKE, Particle.ENCHANT, Sound.BLOCK_AMETHYST_BLOCK_CHIME);
                }
            }
            case VAMPIRE -> {
                if (slot == 1) {
                    // Blood Siphon hits every enemy within 4.8, so the heal grows with the number
                    // of targets.
                    List<LivingEntity> targets = nearby(p, 4.8);
                    if (targets.isEmpty()) { Text.send(p, "&cNo target close enough for Blood Siphon."); return false; }
                    for (LivingEntity target : targets) {
                        target.damage(3.5, p);
                        target.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, target.getLocation().add(0,1,0), particleCount(12), .35, .35, .35, .02);
                        ring(target.getLocation().add(0,.8,0), Particle.WITCH, .75, 14);
                    }
                    // The heal is 1.75 per target, capped at 6. Two targets give 3.5, while four
                    // would give 7 and are cut to 6.
                    classManager.heal(p, Math.min(6, targets.size() * 1.75));
                    // Each of the 3 cloud pulses, 10 ticks apart, heals the caster and trusted
                    // players 0.8, and deals 1.0 damage with 60 ticks of Wither to enemies.
                    lingeringCloud(p, 3, 10, 4.8, .8, 1.0, PotionEffectType.WITHER, Particle.DAMAGE_INDICATOR, Particle.WITCH, Sound.ENTITY_WITHER_HURT);
                    burst(p, Particle.HEART, Particle.WITCH, Sound.ENTITY_WITHER_HURT);
                } else {
                    potion(p, PotionEffectType.SPEED, 7, 2);
                    potion(p, PotionEffectType.REGENERATION, 6, 0);
                    pulsingArea(p, 5, 5, 3.2, 0, PotionEffectType.WEAKNESS, 2, Particle.WITCH, Particle.SMOKE, Sound.ENTITY_BAT_TAKEOFF);
                    burst(p, Particle.WITCH, Particle.SMOKE, Sound.ENTITY_BAT_TAKEOFF);
                }
            }
            case WARDEN -> {
                if (slot == 1) {
                    // lineTarget returns the closest enemy within 1.25 blocks of the look ray, up
                    // to 14 blocks ahead, so an enemy standing beside the caster may not count.
                    LivingEntity target = lineTarget(p, 14);
                    if (target == null) { Text.send(p, "&cNo target in line for Sonic Boom."); return false; }
                    target.damage(7.5, p);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 70, 0, true, true, true));
                    beam(p, target, Particle.SCULK_SOUL);
                    // getDirection gives a unit vector, so the boom particle appears two blocks in
                    // front of the eyes.
                    p.getWorld().spawnParticle(Particle.SONIC_BOOM, p.getEyeLocation().add(p.getLocation().getDirection().multiply(2)), 1);
                    delayedTargetBurst(p, target, 18, 2.5, PotionEffectType.SLOWNESS, 2, Particle.SCULK_SOUL, Particle.SMOKE, Sound.ENTITY_WARDEN_SONIC_BOOM);
                    p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_SONIC_BOOM, .85f, 1.15f);
                } else {
                    pulsingArea(p, 3, 9, 6.0, 1.2, PotionEffectType.BLINDNESS, 4, Particle.SCULK_SOUL, Particle.SMOKE, Sound.ENTITY_WARDEN_ROAR);
                    // Everyone within 5.8 gets Slowness II for 4 seconds at once, while the pulses
                    // above add 4 seconds of Blindness.
                    areaPotion(p, 5.8, PotionEffectType.SLOWNESS, 4, 1, Particle.SCULK_SOUL, Particle.SMOKE);
                    p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_ROAR, .8f, 1.2f);
                }
            }
            case ALCHEMIST -> {
                if (slot == 1) {
                    // The caster heals 6 and each trusted player within 5 heals 4, before the
                    // cloud starts its pulses.
                    classManager.heal(p, 6); potion(p, PotionEffectType.REGENERATION, 7, 1);
                    p.getWorld().spawnParticle(Particle.HEART, p.getLocation().add(0,1,0), particleCount(22), .8, .8, .8, .025);
                    ring(p.getLocation().add(0,.3,0), Particle.HAPPY_VILLAGER, 2.2, 32);
                    nearbyAllies(p, 5.0).forEach(ally -> {
                        classManager.heal(ally, 4);
                        ally.addPotionEffect(new PotionEffect(PotionEffectType.REGENERATION, 100, 0, true, true, true));
                        ally.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, ally.getLocation().add(0,1,0), particleCount(12), .4, .4, .4, .02);
                    });
                    // With enemyDamage 0 and a null effect, this cloud only heals. Its enemy loop
                    // still runs but changes nothing.
                    lingeringCloud(p, 5, 12, 5.2, 1.0, 0, null, Particle.HAPPY_VILLAGER, Particle.HEART, Sound.BLOCK_BREWING_STAND_BREW);
                } else {
                    List<LivingEntity> targets = nearby(p, 5.2);
                    // An enemy is needed only at cast time. Later pulses are centred on wherever
                    // the caster then stands and hit whoever is in range.
                    if (targets.isEmpty()) { Text.send(p, "&cNo target close enough for Toxic Cloud."); return false; }
                    lingeringCloud(p, 5, 12, 5.2, 0, .7, PotionEffectType.POISON, Particle.WITCH, Particle.CLOUD, Sound.BLOCK_BREWING_STAND_BREW);
                    areaPotion(p, 5.2, PotionEffectType.WEAKNESS, 5, 0, Particle.WITCH, Particle.CLOUD);
                }
            }
            case TEMPEST -> {
                if (slot == 1) {
                    // The target search runs in the same call as the dash, so the 3.8 radius is
                    // measured from where the caster stood when casting. This slot returns true
                    // even without a target, so the cooldown always starts.
                    dash(p, 2.05, .55, Particle.ELECTRIC_SPARK, Particle.CLOUD, Sound.ENTITY_LIGHTNING_BOLT_THUNDER);
                    LivingEntity target = nearestTarget(p, 3.8);
                    if (target != null) {
                        target.damage(4.5, p);
                        target.getWorld().spawnParticle(Particle.ELECTRIC_SPARK, target.getLocation().add(0,1,0), particleCount(24), .35, .45, .35, .03);
                        delayedTargetBurst(p, target, 10, 1.5, null, 0, Particle.ELECTRIC_SPARK, Particle.CLOUD, Sound.ENTITY_LIGHTNING_BOLT_IMPACT);
                    }
                } else {
                    pulsingArea(p, 4, 7, 5.8, 1.5, PotionEffectType.LEVITATION, 1, Particle.ELECTRIC_SPARK, Particle.CLOUD, Sound.ENTITY_LIGHTNING_BOLT_THUNDER);
                    p.getWorld().strikeLightningEffect(p.getLocation());
                }
            }
            case BERSERKER -> {
                if (slot == 1) {
                    // frontTargets keeps enemies within 3.7 blocks whose direction is within about
                    // 75 degrees of the caster's look.
                    List<LivingEntity> targets = frontTargets(p, 3.7);
                    if (targets.isEmpty()) { Text.send(p, "&cNo enemy in front of you for Rage Cleave."); return false; }
                    for (LivingEntity t : targets) {
                        t.damage(6.0, p);
                        // The push points from the caster to the target and is scaled to 0.75. Its
                        // vertical part is then replaced by a fixed 0.25 lift.
                        Vector knockback = t.getLocation().toVector().subtract(p.getLocation().toVector()).normalize().multiply(.75).setY(.25);
                        t.setVelocity(knockback);
                    }
                    p.getWorld().spawnParticle(Particle.SWEEP_ATTACK, p.getLocation().add(p.getLocation().getDirection().multiply(1.5)).add(0,1,0), particleCount(12), 1, .35, 1, .01);
                    pulsingArea(p, 2, 5, 3.8, 1.1, null, 0, Particle.CRIT, Particle.DAMAGE_INDICATOR, Sound.ENTITY_PLAYER_ATTACK_SWEEP);
                    burst(p, Particle.CRIT, Particle.DAMAGE_INDICATOR, Sound.ENTITY_PLAYER_ATTACK_SWEEP);
                } else {
                    potion(p, PotionEffectType.SPEED, 7, 1);
                    potion(p, PotionEffectType.STRENGTH, 5, 0);
                    p.getWorld().spawnParticle(Particle.DAMAGE_INDICATOR, p.getLocation().add(0,1,0), particleCount(42), .7, .8, .7, .03);
                    // The helix makes two turns over 2 blocks of height around the caster's feet.
                    helix(p.getLocation(), Particle.CRIT, 1.25, 2.0, 40);
                    pulsingArea(p, 4, 8, 3.0, 0.8, null, 0, Particle.DAMAGE_INDICATOR, Particle.CRIT, Sound.ENTITY_RAVAGER_ROAR);
                    p.playSound(p.getLocation(), Sound.ENTITY_RAVAGER_ROAR, .55f, 1.4f);
                }
            }
            case PHANTOM -> {
                if (slot == 1) {
                    dash(p, 2.45, .15, Particle.PORTAL, Particle.SMOKE, Sound.ENTITY_ENDERMAN_TELEPORT);
                    LivingEntity target = nearestTarget(p, 3.2);
                    if (target != null) {
                        target.damage(4.5, p);
                        target.getWorld().spawnParticle(Particle.WITCH, target.getLocation().add(0,1,0), particleCount(34), .45, .55, .45, .03);
                        // The delayed burst deals 1.8 damage and adds 2 seconds of Glowing, 12
                        // ticks after the dash.
                        delayedTargetBurst(p, target, 12, 1.8, PotionEffectType.GLOWING, 2, Particle.PORTAL, Particle.SMOKE, Sound.ENTITY_ENDERMAN_TELEPORT);
                    }
                } else {
                    potion(p, PotionEffectType.INVISIBILITY, 5, 0);
                    potion(p, PotionEffectType.SPEED, 5, 1);
                    nearby(p, 5.0).forEach(e -> e.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, 80, 0, true, false, true)));
                    pulsingArea(p, 4, 6, 5.0, 0, PotionEffectType.BLINDNESS, 1, Particle.SMOKE, Particle.PORTAL, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE);
                    burst(p, Particle.SMOKE, Particle.PORTAL, Sound.ENTITY_ILLUSIONER_MIRROR_MOVE);
                }
            }
            case DRUID -> {
                if (slot == 1) {
                    // areaDamage deals 3.0 damage and 4 seconds of Slowness, and it draws its area
                    // particles before returning the count. Those particles therefore appear even
                    // when the cast is then refused.
                    int count = areaDamage(p, 4.8, 3.0, PotionEffectType.SLOWNESS, 4, Particle.HAPPY_VILLAGER, Particle.CLOUD);
                    if (count == 0) { Text.send(p, "&cNo enemies close enough for Thorn Snare."); return false; }
                    nearby(p, 4.8).forEach(e -> e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 70, 0, true, true, true)));
                    pulsingArea(p, 3, 8, 4.8, .8, PotionEffectType.SLOWNESS, 2, Particle.HAPPY_VILLAGER, Particle.CLOUD, Sound.BLOCK_GRASS_BREAK);
                    p.playSound(p.getLocation(), Sound.BLOCK_GRASS_BREAK, .9f, .8f);
                } else {
                    classManager.heal(p, 5);
                    nearbyAllies(p, 5.5).forEach(a -> classManager.heal(a, 3));
                    // Each enemy within 4.2 is pushed away from the caster at 0.85 with a 0.2
                    // lift. Trusted players are left out because nearby excludes them.
                    for (LivingEntity e : nearby(p, 4.2)) e.setVelocity(e.getLocation().toVector().subtract(p.getLocation().toVector()).normalize().multiply(.85).setY(.2));
                    lingeringCloud(p, 5, 10, 5.5, .8, 0, null, Particle.HAPPY_VILLAGER, Particle.HEART, Sound.BLOCK_AZALEA_LEAVES_PLACE);
                    burst(p, Particle.HAPPY_VILLAGER, Particle.HEART, Sound.BLOCK_AZALEA_LEAVES_PLACE);
                }
            }
            case ECLIPSE_KNIGHT -> {
                if (slot == 1) {
                    LivingEntity target = lineTarget(p, 12);
                    if (target == null) { Text.send(p, "&cNo target in line for Eclipse Slash."); return false; }
                    target.damage(7.0, p);
                    target.addPotionEffect(new PotionEffect(PotionEffectType.DARKNESS, 80, 0, true, true, true));
                    beam(p, target, Particle.SCULK_SOUL);
                    target.getWorld().spawnParticle(Particle.SMOKE, target.getLocation().add(0,1,0), particleCount(40), .5, .7, .5, .03);
                    delayedTargetBurst(p, target, 16, 2.0, PotionEffectType.SLOWNESS, 2, Particle.SCULK_SOUL, Particle.PORTAL, Sound.ENTITY_WARDEN_SONIC_CHARGE);
                    p.playSound(p.getLocation(), Sound.ENTITY_WARDEN_SONIC_CHARGE, .7f, 1.25f);
                } else {
                    List<LivingEntity> targets = nearby(p, 6.0);
                    if (targets.isEmpty()) { Text.send(p, "&cNo enemies close enough for Gravity Well."); return false; }
                    // Unlike the Druid push, this vector runs from the target to the caster, so
                    // enemies are pulled in.
                    for (LivingEntity target : targets) target.setVelocity(p.getLocation().toVector().subtract(target.getLocation().toVector()).normalize().multiply(.85).setY(.25));
                    areaEffect(p, 6.0, Particle.SCULK_SOUL, Particle.PORTAL);
                    pulsingArea(p, 3, 8, 6.0, .8, PotionEffectType.SLOWNESS, 2, Particle.PORTAL, Particle.SCULK_SOUL, Sound.ENTITY_ENDERMAN_SCREAM);
                    p.playSound(p.getLocation(), Sound.ENTITY_ENDERMAN_SCREAM, .5f, .7f);
                    // A second hit lands 20 ticks later around wherever the caster is then, with a
                    // smaller 4.5 radius, and is skipped if the caster left, like the other delayed hits.
                    new BukkitRunnable() { public void run() { if (p.isOnline()) areaDamage(p, 4.5, 4.0, PotionEffectType.SLOWNESS, 2, Particle.SCULK_SOUL, Particle.SMOKE); } }.runTaskLater(plugin, 20);
                }
            }
        }
        // Reached by every branch that did not return false, which tells useAbility to start the
        // cooldown.
        return true;
    }

    /**
     * Seconds become ticks at 20 per tick-second. Every potion here has ambient, particle and icon
     * flags all set to true.
     */
    private void potion(Player p, PotionEffectType type, int seconds, int amp) {
        p.addPotionEffect(new PotionEffect(type, seconds * 20, amp, true, true, true));
    }

    /**
     * The particle clouds sit at chest height, and the ring and helix start at the feet.
     */
    private void burst(Player p, Particle main, Particle second, Sound sound) {
        Location l = p.getLocation().add(0, 1, 0);
        p.getWorld().spawnParticle(main, l, particleCount(48), .7, .7, .7, .04);
        p.getWorld().spawnParticle(second, l, particleCount(28), .55, .55, .55, .025);
        p.playSound(p.getLocation(), sound, .9f, 1f);
        ring(p.getLocation().add(0,.25,0), main, 1.45, 32);
        helix(p.getLocation(), second, 1.1, 1.8, 28);
    }

    /**
     * setY replaces the vertical part of the scaled look vector, so the lift is fixed whatever the
     * pitch. Horizontal speed still shrinks with pitch, since it is power times the cosine of the
     * pitch; looking straight down gives almost none.
     */
    private void dash(Player p, double power, double y, Particle main, Particle second, Sound sound) {
        Vector v = p.getLocation().getDirection().normalize().multiply(power);
        v.setY(y);
        p.setVelocity(v);
        Location l = p.getLocation().add(0, 1, 0);
        p.getWorld().spawnParticle(main, l, particleCount(42), .42, .42, .42, .035);
        p.getWorld().spawnParticle(second, l, particleCount(22), .35, .35, .35, .02);
        ring(p.getLocation().add(0,.2,0), main, 1.0, 24);
        p.playSound(p.getLocation(), sound, .75f, 1.35f);
    }

    private void flameTrail(Player p) {
        potion(p, PotionEffectType.SPEED, 6, 1);
        burst(p, Particle.FLAME, Particle.LAVA, Sound.ITEM_FIRECHARGE_USE);
        new BukkitRunnable() {
            int runs = 0;
            public void run() {
                // runs is compared before it is incremented, so runs 0 to 23 pass. That gives 24
                // trail ticks every 5 ticks from tick 0, covering the six seconds of Speed. The
                // 25th run cancels the task.
                if (!p.isOnline() || runs++ >= 24) { cancel(); return; }
                Location l = p.getLocation();
                l.getWorld().spawnParticle(Particle.FLAME, l, particleCount(14), .35, .12, .35, .025);
                // add changes l itself, which is why the flame particle uses l first and the smoke
                // sits 0.1 higher.
                l.getWorld().spawnParticle(Particle.SMOKE, l.add(0, .1, 0), particleCount(5), .25, .08, .25, .01);
                // Enemies within 2.1 are set on fire for 45 ticks each run, so standing in the
                // trail keeps refreshing the fire.
                for (LivingEntity e : nearby(p, 2.1)) e.setFireTicks(45);
            }
        }.runTaskTimer(plugin, 0, 5);
    }

    /**
     * Runs its first pulse at once and the rest every pulseDelay ticks. damage applies only when
     * above 0 and effect only when not null, and effectDuration is given in seconds at amplifier
     * 0. The pulses follow the caster's current position.
     */
    private void pulsingArea(Player caster, int pulses, long pulseDelay, double radius, double damage, PotionEffectType effect, int effectDuration, Particle main, Particle second, Sound sound) {
        new BukkitRunnable() {
            int pulse = 0;
            public void run() {
                // pulse is checked before it is incremented, so the task does its work exactly
                // pulses times and cancels on the next run.
                if (!caster.isOnline() || pulse >= pulses) { cancel(); return; }
                pulse++;
                // Radius grows from 35% to the full radius over the pulses
                double now = radius * (0.35 + (0.65 * pulse / pulses));
                // For a 5.4 radius over 4 pulses, the reach is 2.77, 3.65, 4.52 and then 5.4
                // blocks.
                for (LivingEntity e : nearby(caster, now)) {
                    if (damage > 0) e.damage(damage, caster);
                    if (effect != null) e.addPotionEffect(new PotionEffect(effect, effectDuration * 20, 0, true, true, true));
                    e.getWorld().spawnParticle(main, e.getLocation().add(0,1,0), particleCount(16), .35, .45, .35, .025);
                }
                // The outer ring climbs 0.1 block per pulse, and the inner ring never goes below
                // radius 1.
                ring(caster.getLocation().add(0, .2 + pulse * .1, 0), main, now, 52);
                ring(caster.getLocation().add(0, 1.1, 0), second, Math.max(1, now * .65), 36);
                caster.getWorld().spawnParticle(main, caster.getLocation().add(0,.8,0), particleCount(32), now / 3.0, .35, now / 3.0, .035);
                // Pitch rises by 0.12 each pulse, so the sound climbs as the area grows.
                caster.playSound(caster.getLocation(), sound, .55f, .85f + pulse * .12f);
            }
        }.runTaskTimer(plugin, 0, pulseDelay);
    }

    /**
     * Fires once after delay ticks. Nothing happens if the caster is offline, or if the target is
     * dead, invalid or in another world. The effect uses amplifier 0 and effectDuration in
     * seconds.
     */
    private void delayedTargetBurst(Player caster, LivingEntity target, long delay, double damage, PotionEffectType effect, int effectDuration, Particle main, Particle second, Sound sound) {
        new BukkitRunnable() {
            public void run() {
                if (!caster.isOnline() || target.isDead() || !target.isValid() || !target.getWorld().equals(caster.getWorld())) return;
                target.damage(damage, caster);
                if (effect != null) target.addPotionEffect(new PotionEffect(effect, effectDuration * 20, 0, true, true, true));
                target.getWorld().spawnParticle(main, target.getLocation().add(0,1,0), particleCount(65), .75, .8, .75, .04);
                target.getWorld().spawnParticle(second, target.getLocation().add(0,.5,0), particleCount(34), .55, .45, .55, .025);
                ring(target.getLocation().add(0,.2,0), main, 1.8, 48);
                target.getWorld().playSound(target.getLocation(), sound, .75f, 1.15f);
            }
        }.runTaskLater(plugin, delay);
    }

    /**
     * Like pulsingArea, the first pulse runs at once and the cloud follows the caster. Its radius
     * stays fixed, though, and it can heal the caster and trusted players as well as hurt enemies.
     */
    private void lingeringCloud(Player caster, int pulses, long pulseDelay, double radius, double allyHeal, double enemyDamage, PotionEffectType enemyEffect, Particle main, Particle second, Sound sound) {
        new BukkitRunnable() {
            int pulse = 0;
            public void run() {
                // The post-increment lets exactly pulses runs through. Because pulse already
                // counts the current run, the first sound is pitched at 1.04.
                if (!caster.isOnline() || pulse++ >= pulses) { cancel(); return; }
                Location center = caster.getLocation().add(0,.6,0);
                caster.getWorld().spawnParticle(main, center, particleCount(42), radius / 2.5, .35, radius / 2.5, .035);
                caster.getWorld().spawnParticle(second, center, particleCount(22), radius / 3.0, .45, radius / 3.0, .02);
                ring(caster.getLocation().add(0,.15,0), main, radius, 48);
                if (allyHeal > 0) {
                    // The caster is healed directly on every pulse, since nearbyAllies may not
                    // include the caster.
                    classManager.heal(caster, allyHeal);
                    nearbyAllies(caster, radius).forEach(a -> { classManager.heal(a, allyHeal); a.getWorld().spawnParticle(Particle.HEART, a.getLocation().add(0,1,0), particleCount(5), .25,.25,.25,.01); });
                }
                for (LivingEntity e : nearby(caster, radius)) {
                    if (enemyDamage > 0) e.damage(enemyDamage, caster);
                    // The enemy effect always lasts 60 ticks at amplifier 0, whatever the caller
                    // asked for elsewhere.
                    if (enemyEffect != null) e.addPotionEffect(new PotionEffect(enemyEffect, 60, 0, true, true, true));
                }
                caster.playSound(caster.getLocation(), sound, .35f, 1f + pulse * .04f);
            }
        }.runTaskTimer(plugin, 0, pulseDelay);
    }

    private void shieldDome(Player p) {
        // Trusted players within 5 get 100 ticks of Resistance I, while enemies within 4.5 get 80
        // ticks of Weakness.
        for (Player ally : nearbyAllies(p, 5.0)) {
            ally.addPotionEffect(new PotionEffect(PotionEffectType.RESISTANCE, 100, 0, true, true, true));
            ally.getWorld().spawnParticle(Particle.ENCHANT, ally.getLocation().add(0,1,0), particleCount(18), .35,.45,.35,.02);
        }
        for (LivingEntity e : nearby(p, 4.5)) e.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 80, 0, true, true, true));
        // Four rings stack from 0.25 to 1.6 blocks high and widen from 2.0 to 2.75 blocks, which
        // draws the dome.
        for (int layer = 0; layer < 4; layer++) ring(p.getLocation().add(0,.25 + layer * .45,0), Particle.ENCHANT, 2.0 + layer * .25, 48);
    }

    private void arrowRain(Player p) {
        // The rain aims at the block within 24 blocks that the player looks at, or else at the
        // point 10 blocks along the look direction. The Location is fixed here, so the rain keeps
        // falling there even if the player moves.
        Location target = p.getTargetBlockExact(24) == null ? p.getLocation().add(p.getLocation().getDirection().multiply(10)) : p.getTargetBlockExact(24).getLocation();
        target.getWorld().spawnParticle(Particle.ENCHANT, target.clone().add(0, 4, 0), particleCount(50), 2, .3, 2, .03);
        new BukkitRunnable() {
            int arrows = 0;
            public void run() {
                // The first arrow spawns 8 ticks after the cast and the rest follow every 3 ticks.
                // The task cancels on the run after the ninth arrow.
                if (!p.isOnline() || arrows >= 9) { cancel(); return; }
                // Arrows 0..8 fill a 3x3 grid centred on the target: the X offset comes from
                // arrows % 3 and the Z offset from arrows / 3, so arrow 0 spawns at (-1.2, 7, -1.2).
                Location spawn = target.clone().add((arrows % 3 - 1) * 1.2, 7.0, (arrows / 3 - 1) * 1.2);
                arrows++;
                // Each arrow spawns 7 blocks above its grid spot, falling straight down at speed
                // 1.4 with a spread of 0.2.
                Arrow a = spawn.getWorld().spawnArrow(spawn, new Vector(0, -1.8, 0), 1.4f, .2f);
                // Setting the shooter credits the caster with hits from arrows the world spawned.
                a.setShooter(p);
                a.setDamage(1.7);
                a.setPickupStatus(AbstractArrow.PickupStatus.DISALLOWED);
                spawn.getWorld().spawnParticle(Particle.CRIT, spawn, particleCount(8), .15,.15,.15,.01);
            }
        }.runTaskTimer(plugin, 8, 3);
    }

    /**
     * Damages and applies the effect, at amplifier 0, to every enemy in the sphere, draws the area
     * visuals, and returns how many enemies were hit.
     */
    private int areaDamage(Player p, double radius, double damage, PotionEffectType effect, int seconds, Particle main, Particle second) {
        List<LivingEntity> targets = nearby(p, radius);
        for (LivingEntity e : targets) { e.damage(damage, p); if (effect != null) e.addPotionEffect(new PotionEffect(effect, seconds * 20, 0, true, true, true)); }
        areaEffect(p, radius, main, second);
        return targets.size();
    }

    /**
     * Same as areaDamage without damage, with the amplifier chosen by the caller. It returns the
     * number of enemies affected.
     */
    private int areaPotion(Player p, double radius, PotionEffectType effect, int seconds, int amp, Particle main, Particle second) {
        List<LivingEntity> targets = nearby(p, radius);
        for (LivingEntity e : targets) e.addPotionEffect(new PotionEffect(effect, seconds * 20, amp, true, true, true));
        areaEffect(p, radius, main, second);
        return targets.size();
    }

    /**
     * Draws visuals only: clouds spread to about a third of the radius, and rings at the full
     * radius and at 62 percent of it, but never less than 1.
     */
    private void areaEffect(Player p, double radius, Particle main, Particle second) {
        Location c = p.getLocation().add(0, .8, 0);
        p.getWorld().spawnParticle(main, c, particleCount(78), radius / 3.0, .45, radius / 3.0, .04);
        p.getWorld().spawnParticle(second, c, particleCount(34), radius / 3.4, .35, radius / 3.4, .025);
        ring(p.getLocation().add(0,.1,0), main, radius, 52);
        ring(p.getLocation().add(0,1.1,0), second, Math.max(1, radius * .62), 36);
    }

    private void icePrison(Player p, LivingEntity target) {
        // Snapping to the block position makes every offset land on a whole block around the
        // target's feet.
        Location base = target.getLocation().getBlock().getLocation();
        List<BlockState> changed = new ArrayList<>();
        // Four blocks beside the feet, four beside the head and one at two blocks up make a shell
        // around a standing target.
        int[][] offsets = {{1,0,0},{-1,0,0},{0,0,1},{0,0,-1},{1,1,0},{-1,1,0},{0,1,1},{0,1,-1},{0,2,0}};
        for (int[] o : offsets) {
            Block b = base.clone().add(o[0], o[1], o[2]).getBlock();
            // Only passable, non-liquid blocks are replaced, and each state is saved before the
            // change so it can be put back.
            if (b.isPassable() && !b.isLiquid()) {
                changed.add(b.getState());
                // Physics is off, so placing the ice does not update neighbouring blocks. The top
                // block gets packed ice and the walls get blue ice.
                b.setType(o[1] == 2 ? Material.PACKED_ICE : Material.BLUE_ICE, false);
            }
        }
        target.getWorld().spawnParticle(Particle.SNOWFLAKE, target.getLocation().add(0,1,0), particleCount(85), .8,1.0,.8, .03);
        target.getWorld().spawnParticle(Particle.CLOUD, target.getLocation().add(0,.4,0), particleCount(30), .55,.4,.55, .02);
        ring(target.getLocation().add(0,.15,0), Particle.SNOWFLAKE, 1.5, 42);
        beam(p, target, Particle.SNOWFLAKE);
        new BukkitRunnable() {
            public void run() {
                // A saved state is restored only if its block is still one of the two ices, so a
                // block changed in the meantime is left alone. update(true, false) forces the old
                // type back without physics.
                for (BlockState state : changed) {
                    Material type = state.getBlock().getType();
                    if (type == Material.BLUE_ICE || type == Material.PACKED_ICE) state.update(true, false);
                }
            }
        }.runTaskLater(plugin, 85);
    }

    private void ring(Location center, Particle particle, double radius, int points) {
        // The count never drops below 8. At quality 0.25 a 24-point ring would round to 6 points
        // and is raised to 8.
        points = Math.max(8, particleCount(points));
        for (int i = 0; i < points; i++) {
            // The points are spaced evenly around a horizontal circle at the centre's height.
            double angle = 2 * Math.PI * i / points;
            Location point = center.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius);
            center.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }

    private void helix(Location center, Particle particle, double radius, double height, int points) {
        points = Math.max(10, particleCount(points));
        for (int i = 0; i < points; i++) {
            double progress = (double) i / points;
            // The angle sweeps 4 pi, so the helix makes two full turns. Height runs from 0.1 to
            // just under height plus 0.1.
            double angle = progress * Math.PI * 4;
            Location point = center.clone().add(Math.cos(angle) * radius, progress * height + .1, Math.sin(angle) * radius);
            point.getWorld().spawnParticle(particle, point, 1, 0, 0, 0, 0);
        }
    }

    private void beam(Player shooter, LivingEntity target, Particle particle) {
        Location eye = shooter.getEyeLocation();
        Vector direction = target.getEyeLocation().toVector().subtract(eye.toVector()).normalize().multiply(.65);
        Location current = eye.clone();
        // Steps are 0.65 blocks apart and capped at 32, so the beam reaches at most about 20.8
        // blocks. A target 10 blocks away gives 15 steps.
        int steps = Math.min(32, (int)(eye.distance(target.getEyeLocation()) / .65));
        for (int i = 0; i < steps; i++) {
            current.add(direction);
            current.getWorld().spawnParticle(particle, current, 2, .05,.05,.05,.005);
        }
    }

    /**
     * getNearbyEntities searches a box, so the last filter trims it to a sphere measured between
     * foot positions. The caster and players with mutual trust are removed, which leaves every
     * other living entity as an enemy.
     */
    private List<LivingEntity> nearby(Player p, double radius) {
        return p.getNearbyEntities(radius, radius, radius).stream()
                .filter(e -> e instanceof LivingEntity)
                .map(e -> (LivingEntity) e)
                .filter(e -> !e.equals(p))
                .filter(e -> !(e instanceof Player player && classManager.mutuallyTrust(p.getUniqueId(), player.getUniqueId())))
                .filter(e -> e.getLocation().distanceSquared(p.getLocation()) <= radius * radius)
                .toList();
    }

    private List<LivingEntity> frontTargets(Player p, double radius) {
        // Both vectors are unit length, so a dot above 0.25 means the angle is under about 75.5
        // degrees. Pitch counts as well, so looking up can drop enemies standing level with the
        // caster.
        Vector front = p.getLocation().getDirection().normalize();
        return nearby(p, radius).stream()
                .filter(e -> e.getLocation().toVector().subtract(p.getLocation().toVector()).normalize().dot(front) > .25)
                .toList();
    }

    /**
     * Keeps only players with mutual trust inside the sphere, the same set that nearby removes.
     */
    private List<Player> nearbyAllies(Player p, double radius) {
        return p.getNearbyEntities(radius, radius, radius).stream()
                .filter(e -> e instanceof Player)
                .map(e -> (Player) e)
                .filter(ally -> classManager.mutuallyTrust(p.getUniqueId(), ally.getUniqueId()))
                .filter(ally -> ally.getLocation().distanceSquared(p.getLocation()) <= radius * radius)
                .toList();
    }

    private LivingEntity nearestTarget(Player p, double radius) {
        // Returns the enemy with the smallest squared foot distance, or null when none is in
        // range.
        return nearby(p, radius).stream().min(Comparator.comparingDouble(e -> e.getLocation().distanceSquared(p.getLocation()))).orElse(null);
    }

    private LivingEntity lineTarget(Player p, double range) {
        Vector look = p.getEyeLocation().getDirection().normalize();
        Location eyeLocation = p.getEyeLocation();
        LivingEntity best = null;
        // Starting at range squared means only enemies closer than range can win.
        double bestDistance = range * range;
        for (LivingEntity target : nearby(p, range)) {
            Vector to = target.getEyeLocation().toVector().subtract(eyeLocation.toVector());
            double dot = to.dot(look);
            // look has unit length, so dot is the distance along the ray. Enemies behind the eyes
            // or further than range along the ray are skipped.
            if (dot < 0 || dot > range) continue;
            // The perpendicular distance from the ray: a target 5 blocks ahead and 1 block aside
            // gives dot 5 and lateral 1, so it is accepted.
            double lateral = to.clone().subtract(look.clone().multiply(dot)).length();
            // Among targets on the ray, the winner is the one closest by foot distance, not by
            // distance along the ray.
            double distance = target.getLocation().distanceSquared(p.getLocation());
            if (lateral <= 1.25 && distance < bestDistance) {
                best = target;
                bestDistance = distance;
            }
        }
        return best;
    }

    private Location safeBehind(Player p, LivingEntity target) {
        // Steps 1.35 blocks back along the target's facing. That facing includes pitch, so a
        // target looking down puts the spot higher.
        Location behind = target.getLocation().subtract(target.getLocation().getDirection().normalize().multiply(1.35));
        behind.setYaw(p.getLocation().getYaw());
        behind.setPitch(p.getLocation().getPitch());
        // Both the feet block and the head block must be passable before the spot behind is used.
        if (behind.getBlock().isPassable() && behind.clone().add(0, 1, 0).getBlock().isPassable()) return behind;
        // Fall back to the target's own position when the spot behind it is blocked
        Location fallback = target.getLocation().add(0,.1,0);
        fallback.setYaw(p.getLocation().getYaw());
        fallback.setPitch(p.getLocation().getPitch());
        return fallback;
    }

    private int particleCount(int base) {
        // Scales base by the quality and rounds, never below 1. A base of 48 at quality 0.5 gives
        // 24, and a base of 1 at 0.25 still gives 1.
        return Math.max(1, (int) Math.round(base * particleQuality()));
    }

    private double particleQuality() {
        // Read on every call, so a config change takes effect on the next particle. The result is
        // kept between 0.25 and 3.0, with 1.0 when the key is absent.
        double quality = plugin.getConfig().getDouble("settings.particle-quality", 1.0D);
        if (quality < 0.25D) return 0.25D;
        return Math.min(quality, 3.0D);
    }
}
