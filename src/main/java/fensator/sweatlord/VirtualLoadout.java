/*
 * Wraps one SweatlordSteveEntity and routes its hand changes through the MAINHAND and OFFHAND
 * slots, so skills ask for a role such as sword, axe, bow or combat grip instead of naming items.
 * The four public constants name the roles that skills switch between. Every equip helper funnels
 * into equipMain or equipOffhand, which build a new stack with stackOf on each call. The query
 * methods read the mob's current stacks back.
 */
package fensator.sweatlord;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import fensator.entity.SweatlordSteveEntity;

/**
 * Centralizes SweatLord's loadout rules so skills do not each know about Steve's
 * particular slots.
 */
public final class VirtualLoadout {
	public static final Item DEFAULT_MELEE = Items.f_42388_;
	public static final Item SHIELD_BREAKER = Items.f_42433_;
	public static final Item WATER_BUCKET = Items.f_42447_;
	public static final Item EMPTY_BUCKET = Items.f_42446_;

	/**
	 * The entity whose slots every method reads or writes; fixed at construction.
	 */
	private final SweatlordSteveEntity mob;

	public VirtualLoadout(SweatlordSteveEntity mob) {
		this.mob = mob;
	}

	public void equipMain(Item item) {
		// A fresh stack per call, so separate equip calls never hand the same ItemStack instance
		// to two slots.
		this.mob.m_8061_(EquipmentSlot.MAINHAND, stackOf(item));
	}

	public void equipOffhand(Item item) {
		this.mob.m_8061_(EquipmentSlot.OFFHAND, stackOf(item));
	}

	public void emptyMain() {
		// Passes the shared ItemStack.f_41583_ constant instead of building a stack with stackOf.
		this.mob.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
	}

	public void emptyOffhand() {
		this.mob.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
	}

	public void equipSword() {
		equipMain(DEFAULT_MELEE);
	}

	public void equipAxe() {
		equipMain(SHIELD_BREAKER);
	}

	public void equipWaterBucket() {
		equipMain(WATER_BUCKET);
	}

	public void equipEmptyBucket() {
		equipMain(EMPTY_BUCKET);
	}

	public void equipBow() {
		equipMain(Items.f_42411_);
	}

	public void equipTrident() {
		equipMain(Items.f_42713_);
	}

	public void equipEggs() {
		equipMain(Items.f_42521_);
	}

	public void equipEnderPearl() {
		equipMain(Items.f_42584_);
	}

	public void equipGoldenApple(boolean enchanted) {
		equipMain(enchanted ? Items.f_42437_ : Items.f_42436_);
	}

	/** Sword in the main hand and a shield in the off hand. */
	public void equipCombatGrip() {
		equipSword();
		equipOffhand(Items.f_42740_);
	}

	/**
	 * Reads the live main-hand stack, so the answer reflects any change made since the last equip
	 * call.
	 */
	public boolean mainHandIs(Item item) {
		return this.mob.m_21205_().m_150930_(item);
	}

	/**
	 * Checks only the off hand, the slot that equipCombatGrip fills.
	 */
	public boolean hasShield() {
		return this.mob.m_21206_().m_150930_(Items.f_42740_);
	}

	/**
	 * Returns whatever m_21205_ yields; no copy is taken here.
	 */
	public ItemStack mainHand() {
		return this.mob.m_21205_();
	}

	/**
	 * Public so code outside this class can build the same single-item stack the equip methods
	 * use.
	 */
	public static ItemStack stackOf(Item item) {
		return new ItemStack(item);
	}
}
