// Stand-in for the Paper server API (not the real one): a mob or player with health and potion effects.
package org.bukkit.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public class LivingEntity extends Entity implements ProjectileSource {
    public static final double MAX_HEALTH = 20.0;
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = MAX_HEALTH;

    public LivingEntity(Location location, String name, UUID uuid) {
        super(location, name, uuid);
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        if (health < 0 || health > MAX_HEALTH) {
            throw new IllegalArgumentException("Health must be between 0 and " + MAX_HEALTH + ", not " + health);
        }
        this.health = health;
        if (health == 0) {
            die();
        }
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Any attribute reads 20 here; Paper returns its own value, or null.
        return new AttributeInstance(MAX_HEALTH);
    }

    @Override
    public boolean isDead() {
        return health <= 0 || super.isDead();
    }

    public void damage(double amount) {
        damage(amount, null);
    }

    /** A hit from an entity first goes out as an event; a cancelled one does nothing, else its final damage lands. */
    public void damage(double amount, Entity source) {
        if (isDead()) {
            return;
        }
        if (source != null) {
            EntityDamageByEntityEvent event = Bukkit.getPluginManager().callEvent(new EntityDamageByEntityEvent(source, this, amount));
            if (event.isCancelled()) {
                return;
            }
            amount = event.getFinalDamage();
        }
        // No hurt cooldown here; Paper ignores weaker hits for half a second.
        setHealth(Math.max(0, Math.min(MAX_HEALTH, health - amount)));
    }

    /** A dead mob leaves the world; a player overrides this and stays. */
    protected void die() {
        remove();
    }

    public Location getEyeLocation() {
        // 1.62 is a player's eye height; Paper varies it by mob.
        return getLocation().add(0, 1.62, 0);
    }

    /** A stronger effect, or an equal one that lasts longer, replaces the one running; a weaker one is dropped. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect running = effects.get(effect.getType());
        if (running == null || effect.getAmplifier() > running.getAmplifier()
                || effect.getAmplifier() == running.getAmplifier() && effect.getDuration() > running.getDuration()) {
            effects.put(effect.getType(), effect);
        }
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return effects.values();
    }

    public <T extends AbstractArrow> T launchProjectile(Class<T> type) {
        Arrow arrow = new Arrow(getEyeLocation(), this);
        arrow.setVelocity(getLocation().getDirection().multiply(3));
        return type.cast(arrow);
    }

    /** One server tick: effects run down, and fire hurts once a second unless fire resistance is on. */
    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
        if (getFireTicks() > 0 && getFireTicks() % 20 == 0 && !hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
            damage(1);
        }
    }
}
