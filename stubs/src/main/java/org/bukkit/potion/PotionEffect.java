// Stand-in for the Paper server API (not the real one): an effect with its ticks left and amplifier.
package org.bukkit.potion;

public record PotionEffect(PotionEffectType getType, int getDuration, int getAmplifier, boolean isAmbient,
        boolean hasParticles, boolean hasIcon) {

    public PotionEffect withDuration(int duration) {
        return new PotionEffect(getType, duration, getAmplifier, isAmbient, hasParticles, hasIcon);
    }

    @Override
    public String toString() {
        return getType + " " + getAmplifier + " (" + getDuration + " ticks)";
    }
}
