// Stand-in for Better Combat's net.bettercombat.api.WeaponAttributes: here only its attack entry.
package net.bettercombat.api;

public final class WeaponAttributes {
    private WeaponAttributes() {
    }

    /** One attack of a weapon: the animation it plays. */
    public record Attack(String animation) {
    }
}
