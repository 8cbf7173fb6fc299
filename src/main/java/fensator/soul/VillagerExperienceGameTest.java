/*
 * Three game tests in the villager_xp holder each spawn a mob at (4, 1, 4), hit it for 1000 damage
 * and, after 25 ticks, look for ExperienceOrb entities within 4 blocks of where it stood. A
 * villager hit through a source built from a fake player must leave one orb of
 * VillagerExperience.EXPERIENCE, and souls must appear only once that orb is picked up. A zombie
 * hit the same way must still leave orbs totalling 5. A villager hit through a source built
 * without a player must leave none.
 */
package fensator.soul;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("villager_xp")
@PrefixGameTestTemplate(false)
public final class VillagerExperienceGameTest {
    @GameTest(m_177046_ = "knight_arena", m_177043_ = "villager_xp_pickup", m_177042_ = 60)
    public static void villagerOrbsGiveExperienceAndSoulsOnPickup(GameTestHelper h) {
        FakePlayer player = FakePlayerFactory.get(h.m_177100_(),
            new GameProfile(UUID.randomUUID(), "VillagerXpTester"));
        player.m_146884_(h.m_177227_(new Vec3(13.0D, 1.0D, 13.0D)));
        // Zeroing the pool lets the later check compare against exactly 70.
        Souls.setSouls(player, 0L);

        Villager villager = h.m_177176_(EntityType.f_20492_, new BlockPos(4, 1, 4));
        villager.m_21557_(true);
        // The position is taken before the hit, so the orb search is centred on the spot where the
        // villager stood.
        Vec3 where = villager.m_20182_();
        villager.m_6469_(h.m_177100_().m_269111_().m_269075_(player), 1_000.0F);

        h.m_177306_(25L, () -> {
            List<ExperienceOrb> orbs = h.m_177100_().m_45976_(ExperienceOrb.class,
                new AABB(where, where).m_82400_(4.0D));
            h.m_246336_(orbs.size() == 1 && orbs.get(0).m_20801_() == VillagerExperience.EXPERIENCE,
                "adult villager must drop one real 7-XP orb");
            // Souls come only from the experience change on pickup, through the event handled by
            // Souls.onXpChange, so the kill itself must leave the pool at 0.
            h.m_246336_(Souls.getSouls(player) == 0L,
                "killing alone must not grant souls before pickup");
            // Recording f_36079_ first turns the next check into a difference of exactly 7.
            int before = player.f_36079_;
            player.f_36101_ = 0;
            orbs.get(0).m_6123_(player);
            h.m_246336_(player.f_36079_ - before == VillagerExperience.EXPERIENCE,
                "pickup must grant seven ordinary XP");
            // 7 points times SOULS_PER_XP is 70; requiring equality also rejects a second grant,
            // which would give 140.
            h.m_246336_(Souls.getSouls(player) == 70L,
                "the same pickup must grant seventy souls once");
            h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "villager_xp_other", m_177042_ = 60)
    public static void ordinaryZombieStillDropsFiveExperience(GameTestHelper h) {
        FakePlayer player = FakePlayerFactory.get(h.m_177100_(),
            new GameProfile(UUID.randomUUID(), "ZombieXpControl"));
        Zombie zombie = h.m_177176_(EntityType.f_20501_, new BlockPos(4, 1, 4));
        zombie.m_21557_(true);
        zombie.m_6863_(false);
        Vec3 where = zombie.m_20182_();
        zombie.m_6469_(h.m_177100_().m_269111_().m_269075_(player), 1_000.0F);
        h.m_177306_(25L, () -> {
            List<ExperienceOrb> orbs = h.m_177100_().m_45976_(ExperienceOrb.class,
                new AABB(where, where).m_82400_(4.0D));
            // Orb values are summed rather than counted, so the drop may be split over several
            // orbs as long as they total 5.
            h.m_246336_(orbs.stream().mapToInt(ExperienceOrb::m_20801_).sum() == 5,
                "ordinary zombie reward must remain five");
            orbs.forEach(Entity::m_146870_);
            h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "villager_xp_natural", m_177042_ = 60)
    public static void environmentalDeathDoesNotInventPlayerKillCredit(GameTestHelper h) {
        Villager villager = h.m_177176_(EntityType.f_20492_, new BlockPos(4, 1, 4));
        villager.m_21557_(true);
        Vec3 where = villager.m_20182_();
        villager.m_6469_(h.m_177100_().m_269111_().m_269264_(), 1_000.0F);
        h.m_177306_(25L, () -> {
            h.m_246336_(h.m_177100_().m_45976_(ExperienceOrb.class,
                new AABB(where, where).m_82400_(4.0D)).isEmpty(),
                "uncredited environmental death must not drop XP");
            h.m_177412_();
        });
    }
}
