/*
 * Turns the mod's key presses into server packets at the end of each client tick. Keys are read
 * with while loops, so every press queued in a tick is handled. Except for web shot and the
 * wall-crawl toggle, each key sends its packet only when SkillClientState reports the matching
 * skill, and presses without the skill are used up and dropped. While the player is transformed,
 * the wall-crawl key works as a hold-to-charge key: a press sends a charge-press packet, and
 * trackChargeKey sends the release when holding stops. Static fields keep riding state, form and
 * player UUID from the last tick, so that queued transform presses can be thrown away when any of
 * them changes.
 */
package fensator.client;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.network.C2SBeastChargePressPacket;
import fensator.network.C2SBeastChargeReleasePacket;
import fensator.network.C2SEmpoweredAttackPacket;
import fensator.network.C2SKneelPacket;
import fensator.network.C2SNecromancyCastPacket;
import fensator.network.C2SNecromancyContractPacket;
import fensator.network.C2SNecromancyRiderPacket;
import fensator.network.C2SNecromancyStrikePacket;
import fensator.network.C2SQueenBeastTransformPacket;
import fensator.network.C2SQueenSniffPacket;
import fensator.network.C2SSoulfireBallPacket;
import fensator.network.C2SSoulfireBladePacket;
import fensator.network.C2SSoulfireLongswordPacket;
import fensator.network.C2SSoulfireSteedPacket;
import fensator.network.C2SWallCrawlTogglePacket;
import fensator.network.C2SWebShotPacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.QueenSkills;

@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft", value = Dist.CLIENT)
public final class HungryCraftClientEvents {
    /**
     * chargeWasDown is true while a beast charge is being held; the previous-tick fields let the
     * code spot changes from one tick to the next.
     */
    private static boolean chargeWasDown;
    private static boolean wasRiding;
    private static boolean wasBeast;
    private static UUID transformPlayer;

    private HungryCraftClientEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            boolean riding = minecraft.f_91074_.m_20159_();
            boolean beast = QueenBeastState.isTransformed(minecraft.f_91074_);
            // Queued transform presses are drained while riding, on any change in riding or form,
            // and whenever the player's UUID differs from the last one seen. A null
            // transformPlayer never equals a UUID, so this also holds on the first tick with a
            // player.
            if (riding || wasRiding != riding || wasBeast != beast
                    || !minecraft.f_91074_.m_20148_().equals(transformPlayer)) {
                // discard transform presses queued across riding/form/player changes
                while (HungryCraftKeyMappings.BEAST_TRANSFORM.m_90859_()) {
                }
            }
            wasRiding = riding;
            wasBeast = beast;
            transformPlayer = minecraft.f_91074_.m_20148_();
        } else {
            // Cleared when there is no player, so the next player's first tick is treated as a
            // change.
            wasBeast = false;
            wasRiding = false;
            transformPlayer = null;
        }
        // A held charge is still released when a screen opens.
        if (minecraft.f_91074_ != null && minecraft.f_91080_ != null && minecraft.m_91403_() != null) {
            trackChargeKey(minecraft);
        }
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null || minecraft.m_91403_() == null) {
            return;
        }

        // No skill check here: one web-shot packet is sent for each queued press.
        while (HungryCraftKeyMappings.WEB_SHOT.m_90859_()) {
            HungryCraftNetwork.sendToServer(new C2SWebShotPacket());
        }
        while (HungryCraftKeyMappings.SOULFIRE_BALL.m_90859_()) {
            if (SkillClientState.has(QueenSkills.SOULFIRE_BALL)) {
                HungryCraftNetwork.sendToServer(new C2SSoulfireBallPacket());
            }
        }
        while (HungryCraftKeyMappings.SOULFIRE_BLADE.m_90859_()) {
            if (SkillClientState.has(QueenSkills.SOULFIRE_BLADE)) {
                HungryCraftNetwork.sendToServer(new C2SSoulfireBladePacket());
            }
        }
        while (HungryCraftKeyMappings.SOULFIRE_STEED.m_90859_()) {
            if (SkillClientState.has(QueenSkills.SOULFIRE_STEED)) {
                HungryCraftNetwork.sendToServer(new C2SSoulfireSteedPacket());
            }
        }
        while (HungryCraftKeyMappings.SOULFIRE_LONGSWORD.m_90859_()) {
            if (SkillClientState.has(QueenSkills.SOULFIRE_LONGSWORD)) {
                HungryCraftNetwork.sendToServer(new C2SSoulfireLongswordPacket());
            }
        }
        // Presses are still used up while SoulfireRidingCombatClient.consumesEmpoweredKey() is
        // true, but no packet is sent for them.
        while (HungryCraftKeyMappings.EMPOWERED_ATTACK.m_90859_()) {
            if (!SoulfireRidingCombatClient.consumesEmpoweredKey()
                    && SkillClientState.has(QueenSkills.QUEEN_STANCE)) {
                HungryCraftNetwork.sendToServer(new C2SEmpoweredAttackPacket());
            }
        }
        // The same key charges while transformed with QUEEN_BEAST and toggles wall crawling
        // otherwise, and the toggle has no skill check.
        while (HungryCraftKeyMappings.WALL_CRAWL.m_90859_()) {
            if (QueenBeastState.isTransformed(minecraft.f_91074_) && SkillClientState.has(QueenSkills.QUEEN_BEAST)) {
                HungryCraftNetwork.sendToServer(new C2SBeastChargePressPacket());
                chargeWasDown = true;
            } else {
                HungryCraftNetwork.sendToServer(new C2SWallCrawlTogglePacket());
            }
        }
        // Runs after the wall-crawl loop, so a press this tick has already set chargeWasDown. If
        // the key was pressed and let go within the same tick, down is false here, and a release
        // is sent straight after the press.
        trackChargeKey(minecraft);
        // Presses made while riding, or without QUEEN_BEAST, are used up and dropped so they do
        // not fire later.
        while (HungryCraftKeyMappings.BEAST_TRANSFORM.m_90859_()) {
            if (minecraft.f_91074_.m_20159_()) {
                continue;
            }
            if (!SkillClientState.has(QueenSkills.QUEEN_BEAST)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SQueenBeastTransformPacket());
        }
        while (HungryCraftKeyMappings.SNIFF.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.QUEEN_SNIFF)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SQueenSniffPacket());
        }
        while (HungryCraftKeyMappings.KNEEL.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.KNEEL)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SKneelPacket());
        }
        while (HungryCraftKeyMappings.NECROMANCY_IV.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.NECROMANCY_IV)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SNecromancyCastPacket());
        }
        // Contract requires NECROMANCY_I, strike requires NECROMANCY_II, rider requires
        // NECROMANCY_III, and the cast key above requires NECROMANCY_IV.
        while (HungryCraftKeyMappings.NECROMANCY_CONTRACT.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.NECROMANCY_I)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SNecromancyContractPacket());
        }
        while (HungryCraftKeyMappings.NECROMANCY_STRIKE.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.NECROMANCY_II)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SNecromancyStrikePacket());
        }
        while (HungryCraftKeyMappings.NECROMANCY_RIDER.m_90859_()) {
            if (!SkillClientState.has(QueenSkills.NECROMANCY_III)) {
                continue;
            }
            HungryCraftNetwork.sendToServer(new C2SNecromancyRiderPacket());
        }
    }

    /**
     * down needs all of these: transformed form, a null f_91080_, the QUEEN_BEAST skill and the
     * key held. A release is sent only when the state goes from true to false: if the key is held
     * on tick 1 and not on tick 2, tick 2 sends the release, and tick 3 sends nothing.
     */
    private static void trackChargeKey(Minecraft minecraft) {
        boolean down = QueenBeastState.isTransformed(minecraft.f_91074_) && minecraft.f_91080_ == null
                && SkillClientState.has(QueenSkills.QUEEN_BEAST)
                && HungryCraftKeyMappings.WALL_CRAWL.m_90857_();
        if (!down && chargeWasDown) {
            HungryCraftNetwork.sendToServer(new C2SBeastChargeReleasePacket());
        }
        chargeWasDown = down;
    }
}
