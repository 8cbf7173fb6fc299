package fensator.brood;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftItems;

/**
 * Rewards for eating prey: the prey's experience as orbs and, for a queen
 * with the Brood Queen skill, a chance at a spider egg.
 */
public final class SpiderRewards {
    /** Chance of a spider egg per reward. */
    public static final double SPIDER_EGG_CHANCE = 0.25D;

    private SpiderRewards() {}

    /** Rewards for eating {@code prey}; {@code eater} may be null. */
    public static void grant(ServerLevel level, Vec3 pos, LivingEntity prey, @Nullable Player eater) {
        // The experience amount goes through Forge's experience-drop event.
        grant(level, pos, ForgeEventFactory.getExperienceDrop(prey, eater, prey.m_213860_()), eater);
    }

    /** Drops {@code experience} as orbs; a Brood Queen eater also rolls for an egg. */
    public static void grant(ServerLevel level, Vec3 pos, int experience, @Nullable Player eater) {
        // A zero or negative amount drops no orbs, but the egg roll below still happens.
        if (experience > 0) {
            ExperienceOrb.m_147082_(level, pos, experience);
        }
        // With no eater, or an eater without the Brood Queen skill, there is never an egg roll.
        if (eater != null && QueenSkills.has(eater, QueenSkills.BROOD_QUEEN)) {
            rollEgg(level, pos, eater);
        }
    }

    /**
     * Reward without prey or eater: drops the given experience and always
     * rolls for an egg.
     */
    public static void grantForProbe(ServerLevel level, Vec3 pos, int experience) {
        if (experience > 0) {
            ExperienceOrb.m_147082_(level, pos, experience);
        }
        // Passing null means an egg can drop but nobody is told about it.
        rollEgg(level, pos, null);
    }

    /** Drops a spider egg with {@link #SPIDER_EGG_CHANCE} and tells the eater. */
    private static void rollEgg(ServerLevel level, Vec3 pos, @Nullable Player eater) {
        // At most one egg per call. The draw must fall below SPIDER_EGG_CHANCE of 0.25 for an egg
        // to drop.
        if (level.f_46441_.m_188500_() < SPIDER_EGG_CHANCE) {
            level.m_7967_(new ItemEntity(level, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    new ItemStack(HungryCraftItems.SPIDER_EGG.get())));
            tellEater(eater);
        }
    }

    /** Action-bar message to a connected server player that an egg was laid. */
    private static void tellEater(@Nullable Player eater) {
        // Nothing is sent when the eater is not a ServerPlayer or its connection field is null.
        if (eater instanceof ServerPlayer speaker && speaker.f_8906_ != null) {
            speaker.m_5661_(Component.m_237115_(
                    "message.spiderqueen_hungrycraft.spider_egg_laid"), true);
        }
    }
}
