package fensator.ability;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.player.QueenDataCapability;

/**
 * Passive physiology of the spider queen.
 *
 * In the dark she gets a hidden night vision managed by the mod, which is refreshed while she
 * stays in the dark and removed once she is in brighter light. Her sensitivity to the light is
 * handled by {@link QueenLightSensitivity}. An inherent armor modifier is added to her armor
 * attribute.
 *
 * Everything is recomputed once a second for a queen and cleaned up for any other player.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenPhysiology {
    /** Ticks between two recomputations of the passive state. */
    public static final int CHECK_INTERVAL_TICKS = 20;

    /** Light level at or below which the managed night vision is applied. */
    public static final int DARKEST_LIGHT_LEVEL = 7;

    public static final int BRIGHTEST_LIGHT_LEVEL = 12;

    /** Duration of the managed night vision in ticks (20 seconds). */
    private static final int EFFECT_DURATION_TICKS = 400;

    /** The night vision is refreshed once fewer than this many ticks remain. */
    private static final int EFFECT_REFRESH_BELOW_TICKS = 300;

    /** Stable id of the permanent inherent armor modifier. */
    private static final UUID INHERENT_ARMOR_MODIFIER_ID = UUID.fromString("7d4f0d2a-0e64-4a2f-9c3c-6b4f1f2a5e10");
    private static final String INHERENT_ARMOR_MODIFIER_NAME = "spider_queen_inherent_armor";

    /** Armor points of the inherent armor. */
    private static final double INHERENT_ARMOR = 7.0;

    private QueenPhysiology() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        Player player = event.player;
        if (event.phase != TickEvent.Phase.END || player.m_9236_().m_5776_()) {
            return;
        }
        // Every player is checked once a second, so a player who stops being a queen loses all of
        // it within a second.
        if (player.f_19797_ % CHECK_INTERVAL_TICKS != 0) {
            return;
        }

        if (QueenDataCapability.isQueen(player)) {
            // Read once so the night vision and the sensitivity judge the same light level.
            int lightLevel = lightLevelAt(player);
            updateLightVision(player, lightLevel);
            QueenLightSensitivity.update(player, lightLevel);
            updateArmor(player);
        } else {
            // Only instances matching the managed signature are removed, so a non-queen's own
            // night vision stays.
            clear(player);
        }
    }

    /** Brightness at the queen's position, sky and block light combined. */
    private static int lightLevelAt(Player player) {
        return player.m_9236_().m_46803_(player.m_20183_());
    }

    /** Night vision at or below {@link #DARKEST_LIGHT_LEVEL}, nothing above it. */
    public static MobEffect lightVisionEffect(int lightLevel) {
        // Null above level 7, meaning no night vision is wanted.
        if (lightLevel <= DARKEST_LIGHT_LEVEL) {
            return MobEffects.f_19611_;
        }
        return null;
    }

    public static void updateLightVision(Player player, int lightLevel) {
        MobEffect wanted = lightVisionEffect(lightLevel);
        // Runs first. When nothing is wanted the hidden night vision goes, and when night vision
        // is wanted nothing is removed.
        discardUnwantedEffect(player, wanted, MobEffects.f_19611_);
        if (wanted == MobEffects.f_19611_) {
            refreshEffect(player, wanted, EFFECT_DURATION_TICKS, EFFECT_REFRESH_BELOW_TICKS);
        }
    }

    public static void updateArmor(Player player) {
        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        // The id check keeps the modifier from being added again every second. The fixed id is how
        // both this check and clear find it.
        if (armor == null || armor.m_22111_(INHERENT_ARMOR_MODIFIER_ID) != null) {
            return;
        }
        armor.m_22118_(new AttributeModifier(
                INHERENT_ARMOR_MODIFIER_ID,
                INHERENT_ARMOR_MODIFIER_NAME,
                INHERENT_ARMOR,
                AttributeModifier.Operation.ADDITION));
    }

    /** Cleans up the managed night vision, the light sensitivity and the inherent armor modifier. */
    public static void clear(Player player) {
        removeManagedEffect(player, MobEffects.f_19611_);
        QueenLightSensitivity.clear(player);

        AttributeInstance armor = player.m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22111_(INHERENT_ARMOR_MODIFIER_ID) != null) {
            armor.m_22120_(INHERENT_ARMOR_MODIFIER_ID);
        }
    }

    /**
     * Removes the managed effect when it is not the wanted one; an instance of the same effect
     * from another source is left alone.
     */
    private static void discardUnwantedEffect(Player player, MobEffect wanted, MobEffect managed) {
        if (managed == wanted) {
            return;
        }
        removeManagedEffect(player, managed);
    }

    private static void refreshEffect(Player player, MobEffect effect, int durationTicks, int refreshBelowTicks) {
        MobEffectInstance current = player.m_21124_(effect);
        // Refreshes once 300 or fewer ticks remain. With checks 20 ticks apart, a queen staying in
        // the dark keeps roughly 280 ticks or more. A missing instance leads to applying the hidden
        // one, while a foreign instance is left alone.
        if (current != null && (!isManagedEffect(current, effect) || !current.m_267633_(refreshBelowTicks))) {
            return;
        }
        player.m_7292_(hiddenEffectInstance(effect, durationTicks));
    }

    private static void removeManagedEffect(Player player, MobEffect effect) {
        MobEffectInstance current = player.m_21124_(effect);
        if (current != null && isManagedEffect(current, effect)) {
            player.m_21195_(effect);
        }
    }

    private static MobEffectInstance hiddenEffectInstance(MobEffect effect, int durationTicks) {
        return new MobEffectInstance(effect, durationTicks, 0, false, false, false);
    }

    /** An instance applied by the mod: amplifier 0, not ambient, no particles and no icon. */
    private static boolean isManagedEffect(MobEffectInstance instance, MobEffect effect) {
        // Exactly what hiddenEffectInstance creates. The light sensitivity's effects show an icon
        // and so never match.
        return instance.m_19544_() == effect
                && !instance.m_19571_()
                && !instance.m_19572_()
                && !instance.m_19575_()
                && instance.m_19564_() == 0;
    }
}
