// Stand-in for Better Combat's net.bettercombat.api.AttackHand: the attack a player starts, with its hand and weapon.
package net.bettercombat.api;

import net.minecraft.world.item.ItemStack;

public record AttackHand(WeaponAttributes.Attack attack, ComboState combo, boolean isOffHand, ItemStack itemStack) {
}
