/*
 * Forge event handlers for the knight feature; each handler acts on its own event and they share
 * no state. A soul item that enters a level is made to stay in place. An Alex's Caves gum worm may
 * add a soul drop for the player credited with the kill, if the knight roster's roll allows it.
 * Living ticks refresh program marks, deaths release attached heads and give kill experience to a
 * knight, and logging in hands any pending soul to the player.
 */
package fensator.knight;

import java.util.HashSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.brood.MinionKillCredit;
import fensator.brood.SpiderVeterancyData;
import fensator.faction.QueenOwnerProtection;

/** События рыцаря: души, отметки, опыт за убийства, выдача души при входе. */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class KnightEvents
{
    /** Свежая душа лежит на месте, пока её не подхватят. */
    @SubscribeEvent
    public static void protectSoul(EntityJoinLevelEvent event)
    {
        // Matches any item entity holding the soul item, including the drops made in gumWormLoot,
        // which also get the same flags set directly.
        if (event.getEntity() instanceof ItemEntity item
            && item.m_32055_().m_150930_(KnightRegistry.SOUL.get()))
        {
            item.m_20331_(true);
            item.m_146915_(true);
            item.f_19811_ = true;
            item.m_149678_();
        }
    }

    /** Gum Worm из Alex's Caves может выронить душу игроку, которому засчитано убийство. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void gumWormLoot(LivingDropsEvent event)
    {
        // Runs at lowest priority, so the soul is added to the drops after other listeners have
        // acted.
        LivingEntity dead = event.getEntity();
        // Returns early on the client, when Alex's Caves is not loaded, or for worms tagged
        // StaircaseSkillWorm.
        if (!(dead.m_9236_() instanceof ServerLevel level) || !ModList.get().isLoaded("alexscaves")
            || dead.getPersistentData().m_128471_("StaircaseSkillWorm")) return;
        if (!new ResourceLocation("alexscaves", "gum_worm").equals(
            ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_()))) return;
        Entity source = event.getSource().m_7639_();
        // Credit goes first to a player who dealt the blow directly.
        ServerPlayer winner = source instanceof ServerPlayer player ? player : null;
        if (winner == null && source != null)
        {
            // Otherwise, if QueenOwnerProtection gives the source an owner, that owner is looked
            // up among online players by UUID; an offline owner gives null.
            UUID owner = QueenOwnerProtection.ownerOf(source);
            if (owner != null) winner = level.m_7654_().m_6846_().m_11259_(owner);
        }
        // The last fallback is the player returned by the dead entity's m_21232_.
        if (winner == null && dead.m_21232_() instanceof ServerPlayer player) winner = player;
        // The roster uses the player's UUID and a random double in [0, 1) to decide whether this
        // kill drops a soul.
        if (winner == null || !KnightRoster.get(level.m_7654_()).wormKillDrops(winner.m_20148_(), level.f_46441_.m_188500_())) return;

        ItemEntity drop = new ItemEntity(level, dead.m_20185_(), dead.m_20186_() + 0.5D, dead.m_20189_(),
            new ItemStack(KnightRegistry.SOUL.get()));
        // Душа поднимается, пока не выйдет из твёрдых блоков.
        BlockPos ground = drop.m_20183_();
        // Climbs one block at a time while the block's collision shape is not empty, stopping one
        // below the level's top. For example, a drop inside solid blocks at y 10 with air at y 12
        // ends at y 12 and is placed at 12.30.
        while (ground.m_123342_() < level.m_151558_() - 1 && !level.m_8055_(ground)
            .m_60812_(level, ground).m_83281_()) ground = ground.m_7494_();
        drop.m_6034_(drop.m_20185_(), ground.m_123342_() + 0.30D, drop.m_20189_());
        drop.m_32060_();
        drop.m_20331_(true);
        drop.m_146915_(true);
        drop.m_149678_();
        // Adding the soul to the event's drop list lets the normal drop handling spawn it.
        event.getDrops().add(drop);
    }

    /** Пока у существа есть отметки программы, они обновляются каждый тик. */
    @SubscribeEvent
    public static void marks(LivingEvent.LivingTickEvent event)
    {
        if (!event.getEntity().m_9236_().f_46443_
            && event.getEntity().getPersistentData().m_128441_("StaircaseProgramMarks"))
        {
            // Skipped on the client and for entities without the tag, so StaircaseMarks.active
            // only ever sees entities that carry marks.
            StaircaseMarks.active(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void clearDeadAttachment(LivingDeathEvent event)
    {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) return;
        // A missing tag gives an empty compound, so for entities without marks the loop runs zero
        // times.
        CompoundTag entries = event.getEntity().getPersistentData().m_128469_("StaircaseProgramMarks");
        // Iterates over a copy of the key set, so changes made to the tag during consumeHead
        // cannot disturb the loop.
        for (String key : new HashSet<>(entries.m_128431_()))
        {
            CompoundTag entry = entries.m_128469_(key);
            if (!entry.m_128403_("Head")) continue;
            // Only entries with a Head UUID are looked up; a head that is not loaded, or is not a
            // KnightHeadEntity, is left alone.
            Entity saved = level.m_8791_(entry.m_128342_("Head"));
            if (saved instanceof KnightHeadEntity attached) attached.consumeHead();
        }
    }

    /** Убийство, засчитанное рыцарю, приносит ему опыт. */
    @SubscribeEvent
    public static void killed(LivingDeathEvent event)
    {
        if (event.getEntity().m_9236_().f_46443_) return;
        // Credit comes from MinionKillCredit, so a kill counts only when that resolver names a
        // HeadlessKnightEntity.
        if (MinionKillCredit.killerOf(event.getSource()) instanceof HeadlessKnightEntity knight)
        {
            knight.addKillExperience(SpiderVeterancyData.experienceFrom(event.getEntity()));
        }
    }

    /** При входе игрок получает причитающуюся ему душу. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event)
    {
        if (event.getEntity() instanceof ServerPlayer player)
        {
            // The roster is fetched from the player's server, and it decides whether a soul is
            // due.
            KnightRoster.get(player.m_20194_()).deliverSoul(player);
        }
    }
}
