/*
 * Checks that each of two large spider types keeps landing bites on a stationary target instead of
 * only leaping. continuousBites spawns either spider as an anonymous subclass that counts m_7327_
 * calls returning true. It places the spider seven blocks from a target given 2000 health and
 * forces that target. After 260 ticks it requires at least eight counted hits. The six tests
 * combine the two spiders with three target entity types.
 */
package fensator.brood;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

@GameTestHolder("large_melee")
@PrefixGameTestTemplate(false)
public class LargeSpiderMeleeGameTest {
    /** Spawns a large spider against a tough, AI-less target and counts the bites that land. */
    private static void continuousBites(GameTestHelper h, boolean hei, EntityType<? extends Mob> targetType) {
        // An AtomicInteger because the anonymous classes and the delayed lambda may only capture
        // effectively final locals, yet all need to share one counter.
        AtomicInteger hits = new AtomicInteger();
        // Both overrides pass super's result through unchanged, so counting does not alter the
        // attack itself.
        SpiderMinionEntity spider = hei
                ? new HeiChuixiangEntity(HungryCraftEntities.HEI_CHUIXIANG.get(), h.m_177100_()) {
            @Override
            public boolean m_7327_(Entity target) {
                boolean hit = super.m_7327_(target);
                if (hit) {
                    hits.incrementAndGet();
                }
                return hit;
            }
        } : new SpiderMatriarchEntity(HungryCraftEntities.SPIDER_MATRIARCH.get(), h.m_177100_()) {
            @Override
            public boolean m_7327_(Entity target) {
                boolean hit = super.m_7327_(target);
                if (hit) {
                    hits.incrementAndGet();
                }
                return hit;
            }
        };
        spider.setOwnerUUID(UUID.randomUUID());
        // The spider starts at relative (6, 1, 11) and the target at (6, 1, 4), seven blocks apart
        // along z, so it has to close the gap before any bite.
        spider.m_146884_(h.m_177227_(new Vec3(6.0D, 1.0D, 11.0D)));
        h.m_177100_().m_7967_(spider);
        Mob target = h.m_177176_(targetType, new BlockPos(6, 1, 4));
        target.m_21557_(true);
        // Max health is raised before health is set to 2000.
        target.m_21051_(Attributes.f_22276_).m_22100_(2000.0D);
        target.m_21153_(2000.0F);
        target.m_146884_(h.m_177227_(new Vec3(6.0D, 1.0D, 4.0D)));
        spider.setForcedTarget(target);
        // At tick 260 at least eight hits are required; a count of 7 fails with "hits=7" in the
        // message.
        h.m_177306_(260L, () -> {
            h.m_246336_(hits.get() >= 8, "full AI must sustain actual bites, not leap indefinitely: hits=" + hits.get());
            h.m_177412_();
        });
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "matriarch_chicken", m_177042_ = 290)
    public static void matriarchBitesChickenContinuously(GameTestHelper h) {
        // false selects SpiderMatriarchEntity.
        continuousBites(h, false, EntityType.f_20555_);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "matriarch_cow", m_177042_ = 290)
    public static void matriarchBitesCowContinuously(GameTestHelper h) {
        continuousBites(h, false, EntityType.f_20557_);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "matriarch_golem", m_177042_ = 290)
    public static void matriarchBitesGolemContinuously(GameTestHelper h) {
        continuousBites(h, false, EntityType.f_20460_);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_chicken", m_177042_ = 290)
    public static void heiBitesChickenContinuously(GameTestHelper h) {
        // true selects HeiChuixiangEntity.
        continuousBites(h, true, EntityType.f_20555_);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_cow", m_177042_ = 290)
    public static void heiBitesCowContinuously(GameTestHelper h) {
        continuousBites(h, true, EntityType.f_20557_);
    }

    @GameTest(m_177046_ = "knight_arena", m_177043_ = "hei_golem", m_177042_ = 290)
    public static void heiBitesGolemContinuously(GameTestHelper h) {
        continuousBites(h, true, EntityType.f_20460_);
    }
}
