/*
 * Spawns one soulfire dragon and, on the tenth call of a repeated callback, checks its multipart
 * setup. It expects exactly six cached parts. Each part must be found again through the level's id
 * lookup, pass its targetable check, and have its hitbox centre inside the dragon's culling box.
 * The first part's centre must also sit close to the drawn muzzle. The first failed check reports
 * its message and returns; success is reported only after every check has passed.
 */
package fensator.soulfire;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class Soulfire7IMultipartGameTest {
    private Soulfire7IMultipartGameTest() {
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "soulfire7i_parts", m_177042_ = 100)
    public static void realpartindexesandcullingenvelope(GameTestHelper helper) {
        var dragon = helper.m_177176_(HungryCraftEntities.SOULFIRE_DRAGON.get(), new BlockPos(2, 1, 2));
        ServerLevel level = helper.m_177100_();
        // A one-element array lets the lambda count its own calls, because captured locals must be
        // effectively final; every call except the tenth returns at once.
        int[] ticks = {0};
        helper.m_177423_(() -> {
            if (++ticks[0] != 10) {
                return;
            }
            PartEntity<?>[] parts = dragon.getParts();
            if (parts == null || parts.length != 6) {
                helper.m_177284_("expected cached six parts, got " + (parts == null ? "null" : parts.length));
                return;
            }
            AABB culling = dragon.m_6921_();
            for (var part : parts) {
                // This is an identity comparison, so the level must map the part's id to this very
                // object; a missing entry or a different object with the same id both fail.
                if (level.m_143317_(part.m_19879_()) != part) {
                    helper.m_177284_("ServerLevel has no real mapped part " + part.m_19879_());
                    return;
                }
                if (!part.m_6087_()) {
                    helper.m_177284_("part is not targetable " + part.m_19879_());
                    return;
                }
                var centre = part.m_20191_().m_82399_();
                if (!culling.m_82390_(centre)) {
                    helper.m_177284_("culling envelope misses a real hitbox " + part.m_19879_());
                    return;
                }
            }
            Vec3 muzzle = dragon.getMuzzlePosition();
            // Index 0 is used as the head. The allowed distance scales with the soul scale: at a
            // scale of 1.0 the head centre may be at most 2.8 from the muzzle, and at 2.0 up to
            // 5.6.
            Vec3 head = parts[0].m_20191_().m_82399_();
            if (muzzle.m_82554_(head) > 2.8 * dragon.getSoulScale()) {
                helper.m_177284_("head hitbox not near drawn muzzle, distance=" + muzzle.m_82554_(head));
                return;
            }
            helper.m_177412_();
        });
    }
}
