/*
 * Combines the owner's Queen skill and visceral armor attribute into the core's armor value.
 */
package fensator.stomach;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;

import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftAttributes;

/** Sets a stomach core's armor from its owner's visceral armor and keeps its armor toughness at zero. */
public final class StomachCoreArmorPolicy {
    public static final double NO_VISCERAL_ARMOR = 0.0D;

    private StomachCoreArmorPolicy() {}

    /**
     * Runs on the core's own server; the owner is looked up among online players, so an offline
     * owner yields fallback armor.
     */
    public static void refresh(StomachCoreEntity core) {
        set(core, Attributes.f_22284_, visceralArmorOf(ownerOf(core)));
        set(core, Attributes.f_22285_, 0.0D);
    }

    /**
     * Stops silently at the first missing piece: no owner, no server or stomach level, no cell, or
     * no core entity.
     */
    public static void refreshForOwner(@Nullable ServerPlayer owner) {
        if (owner == null) {
            return;
        }

        MinecraftServer server = owner.m_20194_();
        ServerLevel stomach = StomachCellManager.stomachLevel(server);
        if (server == null || stomach == null) {
            return;
        }

        StomachCell cell = StomachCellManager.existingCell(server, owner.m_20148_()).orElse(null);
        if (cell == null) {
            return;
        }

        StomachCellManager.coreOf(stomach, cell).ifPresent(StomachCoreArmorPolicy::refresh);
    }

    public static double visceralArmorOf(@Nullable ServerPlayer owner) {
        // Unknown or offline owners and a missing attribute fall back to 15 armor
        if (owner == null) {
            return 15.0D;
        }
        // An online owner without VISCERAL_ENHANCEMENT_II gets 0, which is less than the 15 an
        // offline owner gets.
        if (!QueenSkills.has(owner, QueenSkills.VISCERAL_ENHANCEMENT_II)) {
            return 0.0D;
        }
        AttributeInstance instance = owner.m_21051_(HungryCraftAttributes.VISCERAL_ARMOR.get());
        return instance == null ? 15.0D : instance.m_22135_();
    }

    @Nullable
    private static ServerPlayer ownerOf(StomachCoreEntity core) {
        MinecraftServer server = core.m_20194_();
        UUID owner = core.ownerUUID();
        // Returns null when the owner is not currently in the server's player list.
        return server == null || owner == null ? null : server.m_6846_().m_11259_(owner);
    }

    private static void set(LivingEntity entity, Attribute attribute, double value) {
        AttributeInstance instance = entity.m_21051_(attribute);
        if (instance != null) {
            // Negative values become zero, e.g. -3 is stored as 0; entities without the attribute
            // are left unchanged.
            instance.m_22100_(Math.max(0.0D, value));
        }
    }
}
