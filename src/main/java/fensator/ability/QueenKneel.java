package fensator.ability;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.beast.QueenBeastState;
import fensator.progression.QueenSkillTags;
import fensator.progression.QueenSkills;
import fensator.soulfire.skill.SoulfireSkillCosts;

/**
 * The queen's kneel: every mob within RADIUS of her loses its AI for FREEZE_TICKS, and she pays
 * HUNGER_COST. {@link KneelSavedData} remembers when each frozen mob gets its AI back.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class QueenKneel {
    public static final double RADIUS = 8.0;
    public static final int FREEZE_TICKS = 100; // 5 seconds
    public static final int HUNGER_COST = 4;

    private QueenKneel() {}

    /** Freezes the mobs around the queen if she has the skill and can pay for it. */
    public static void cast(ServerPlayer player) {
        if (!player.m_6084_() || player.m_5833_() || !QueenSkills.has(player, QueenSkills.KNEEL)) {
            return;
        }
        if (QueenBeastState.isTransformed(player) && QueenSkillTags.isForbiddenInBeastForm(QueenSkills.KNEEL)) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (SoulfireSkillCosts.tryPay(player, QueenSkills.KNEEL, HUNGER_COST) == null) {
            player.m_5661_(SoulfireSkillCosts.insufficientMessage(), true);
            return;
        }

        long until = level.m_46467_() + FREEZE_TICKS;
        KneelSavedData data = KneelSavedData.get(level);
        List<Mob> nearby = level.m_45976_(Mob.class, player.m_20191_().m_82400_(RADIUS));
        for (Mob mob : nearby) {
            // A mob that already has no AI is left alone, so the restore never wakes it.
            if (mob.m_21525_()) {
                continue;
            }
            mob.m_21557_(true);
            data.freeze(mob.m_20148_(), until);
        }
    }

    /** Gives frozen mobs their AI back once their time is up, at the end of each server level tick. */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.level instanceof ServerLevel level)) return;
        KneelSavedData.get(level).restoreDue(level);
    }
}
