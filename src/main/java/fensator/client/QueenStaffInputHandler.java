/*
 * Turns right-button presses made while holding the queen scepter into a finished selection-box
 * drag, a hold or a click. A press stores its tick, hand and cursor point in shared static fields.
 * The end-of-tick handler cancels the press if the scepter, player or level is gone or a screen
 * opens, and arms it once it lasts long enough. Release measures the duration, resets the fields
 * and dispatches to QueenStaffAbility.
 */
package fensator.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.brood.QueenCommandRay;
import fensator.registry.HungryCraftItems;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class QueenStaffInputHandler {
	/**
	 * Presses of 8 ticks or more count as holds, so a release after 7 ticks is a click and one
	 * after 8 is a hold.
	 */
	public static final int HOLD_THRESHOLD_TICKS = 8;
	private static final boolean DEBUG_INPUT = true;
	private static final String ACTION_ARMED = "HOLD_ARMED";
	private static boolean pressed;
	private static boolean holdArmed;
	private static int pressTick;
	@Nullable private static InteractionHand pressHand;
	@Nullable private static Vec3 pressPoint;

	private QueenStaffInputHandler() {
	}

	@SubscribeEvent
	public static void onMouseButton(InputEvent.MouseButton.Pre event) {
		// 1 = right mouse button
		if (event.getButton() != 1) return;
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		ClientLevel level = client.f_91073_;
		if (player == null || level == null || client.f_91080_ != null) return;

		// 1 = press
		if (event.getAction() == 1) {
			InteractionHand hand = scepterHand(player);
			if (hand == null) {
				// A press without the scepter in either hand also drops any earlier unfinished
				// press.
				clear();
				return;
			}
			pressed = true;
			holdArmed = false;
			pressTick = player.f_19797_;
			pressHand = hand;
			// The cursor point is captured when the button goes down, so a click acts there even
			// if the cursor moves before release.
			pressPoint = QueenCommandRay.cursorPoint(player);
			return;
		}

		// 0 = release
		if (event.getAction() == 0 && pressed) release(player, level);
	}

	@SubscribeEvent
	public static void onClientTick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !pressed) return;
		Minecraft client = Minecraft.m_91087_();
		LocalPlayer player = client.f_91074_;
		if (player == null || client.f_91073_ == null || client.f_91080_ != null
				|| scepterHand(player) == null) {
			clear();
			return;
		}

		int duration = player.f_19797_ - pressTick;
		// The holdArmed check makes arming and its log happen once per press; release decides from
		// its own duration, not from this flag.
		if (!holdArmed && duration >= HOLD_THRESHOLD_TICKS) {
			holdArmed = true;
			if (DEBUG_INPUT) log(duration, ACTION_ARMED);
		}
	}

	/** Returns true when this client press has already become a hold. */
	public static boolean isHoldArmed() {
		return pressed && holdArmed;
	}

	private static void release(LocalPlayer player, ClientLevel level) {
		InteractionHand hand = pressHand;
		Vec3 point = pressPoint;
		int duration = player.f_19797_ - pressTick;
		// State is copied into locals and cleared before dispatch, so callbacks already see
		// isHoldArmed return false.
		clear();
		if (hand == null) return;

		// A finished box drag takes precedence over both hold and click, whatever the duration.
		if (BroodSelectionBoxClient.finishDrag(player, level)) {
			if (DEBUG_INPUT) log(duration, "SELECT_BOX");
			return;
		}

		if (duration >= HOLD_THRESHOLD_TICKS) {
			QueenStaffAbility.onHoldRelease(hand);
			if (DEBUG_INPUT) log(duration, "HOLD");
		} else {
			QueenStaffAbility.onClick(hand, point);
			if (DEBUG_INPUT) log(duration, "CLICK");
		}
	}

	private static void clear() {
		pressed = false;
		holdArmed = false;
		pressTick = 0;
		pressHand = null;
		pressPoint = null;
	}

	@Nullable
	private static InteractionHand scepterHand(LocalPlayer player) {
		// Hands are checked in enum order, so when both hands hold a scepter the main hand is
		// used.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.m_21120_(hand);
			if (stack.m_150930_(HungryCraftItems.QUEEN_SCEPTER.get())) return hand;
		}
		return null;
	}

	private static void log(int duration, String action) {
		FensaTor.LOGGER.info(
				"QueenStaff input: duration = {} ticks, action = {}", duration, action);
	}
}
