/*
 * Fires the queen's web projectiles: one aimed shot normally, or a five-shot volley while the
 * beast form is active. tryFireWebShot checks affordability first, spawns the shots, swings and
 * plays a sound, and only then pays the cost, using silk where possible and hunger otherwise. Each
 * projectile takes its element from the player's current empowerment at spawn time. Volley shots
 * share one id from WebVolleyTracker, and single shots carry -1.
 */
package fensator.web;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.phys.Vec3;

import fensator.beast.QueenBeastState;
import fensator.player.QueenDataCapability;
import fensator.player.QueenSilk;

/**
 * 거미줄 발사 - 여왕이 거미줄 탄환을 쏜다(비스트 변신 중에는 산탄).
 * 비용은 실 2개, 실이 없으면 허기 2칸. 실이 부족하고 허기가 2 이하면(창조 제외) 발사되지 않는다.
 */
public final class WebShotHandler {
    private static final int HUNGER_COST = 2;
    private static final int MIN_FOOD_LEVEL = 2;
    /** "너무 배고파" 안내 메시지를 도배하지 않기 위한 플레이어별 최소 간격(틱). */
    private static final int STARVING_MESSAGE_COOLDOWN_TICKS = 20;
    private static final float PROJECTILE_SPEED = 2.2f;
    /** 단발 탄환의 탄착 오차. */
    private static final float PROJECTILE_INACCURACY = 0.5f;
    private static final double PROJECTILE_OFFSET = 0.3;
    private static final double PROJECTILE_OFFSET_DOWN = 0.1;
    /** 비스트 산탄의 오차 - 퍼짐은 spreadDirection이 만들므로 0. */
    private static final float VOLLEY_INACCURACY = 0.0f;

    /**
     * Game time of the last starving message for each player. Weak keys let entries for player
     * objects that are no longer referenced be dropped.
     */
    private static final Map<Player, Long> LAST_STARVING_MESSAGE = new WeakHashMap<>();

    private WebShotHandler() {
    }

    public static void tryFireWebShot(ServerPlayer player) {
        // Players who fail these checks return before any cost is charged.
        if (!player.m_6084_() || player.m_5833_() || !QueenDataCapability.isQueen(player)) {
            return;
        }
        // 실이 있으면 실을 먼저 소모하고, 없으면 허기를 소모한다.
        FoodData foodData = player.m_36324_();
        boolean creative = player.m_7500_();
        // Firing is refused only when silk is short and food is at 2 or below. For example, food 3
        // with no silk still fires and drops to 1, so the next attempt is refused.
        if (!creative && !QueenSilk.hasSilk(player, HUNGER_COST) && foodData.m_38702_() <= MIN_FOOD_LEVEL) {
            sendStarvingMessage(player);
            return;
        }
        if (QueenBeastState.isTransformed(player)) {
            spawnBeastVolley(player);
        } else {
            spawnWebShot(player);
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        // Pitch is 1 / (r * 0.4 + 0.8) for a fresh random r, so each shot sounds slightly
        // different.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11687_, SoundSource.PLAYERS, 1.0f,
                1.0f / (player.m_217043_().m_188501_() * 0.4f + 0.8f));
        // Payment comes after spawning. When consumeSilk reports false, two hunger points are
        // taken instead, clamped so food never drops below zero.
        if (!creative && !QueenSilk.consumeSilk(player, HUNGER_COST)) {
            foodData.m_38705_(Math.max(foodData.m_38702_() - HUNGER_COST, 0));
        }
    }

    private static void spawnWebShot(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 look = player.m_20154_();
        Vec3 origin = new Vec3(player.m_20185_() + look.f_82479_ * PROJECTILE_OFFSET,
                player.m_20188_() - PROJECTILE_OFFSET_DOWN,
                player.m_20189_() + look.f_82481_ * PROJECTILE_OFFSET);
        // Single shots pass -1 as their volley id rather than one started through
        // WebVolleyTracker.
        spawnProjectile(level, player, origin, look, PROJECTILE_INACCURACY, -1);
    }

    /**
     * 비스트 거미줄 샷건 - 시선 중앙 1발 + 주변 4발 (총 5발).
     * 모든 발이 같은 volleyId를 공유한다.
     */
    private static void spawnBeastVolley(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        Vec3 look = player.m_20154_();
        Vec3 origin = player.m_146892_().m_82549_(look.m_82490_(0.35));
        // One id, started from the current game time, is shared by all five shots, so each shot
        // passes the same id when it provokes a target.
        int volleyId = WebVolleyTracker.startVolley(level.m_46467_());
        for (int i = 0; i < 5; i++) {
            // Index 0 flies straight along the look vector. Indexes 1 to 4 each get an independent
            // random offset, so the outer four are not evenly placed.
            Vec3 direction = i == 0 ? look : spreadDirection(player);
            spawnProjectile(level, player, origin, direction, VOLLEY_INACCURACY, volleyId);
        }
    }

    /** 시선을 중심으로 ±7도 흩어진 방향. */
    private static Vec3 spreadDirection(ServerPlayer player) {
        float spread = 7.0f;
        // A random value r becomes (2r - 1) * 7 degrees on yaw and, separately, on pitch. For
        // example, r = 0.75 adds 3.5 degrees.
        float yaw = player.m_146908_() + (player.m_217043_().m_188501_() * 2.0f - 1.0f) * spread;
        float pitch = player.m_146909_() + (player.m_217043_().m_188501_() * 2.0f - 1.0f) * spread;
        return Vec3.m_82498_(pitch, yaw);
    }

    private static void spawnProjectile(ServerLevel level, ServerPlayer player, Vec3 origin, Vec3 direction,
                                        float inaccuracy, int volleyId) {
        WebShotProjectile shot = new WebShotProjectile(level, player);
        // The element is fixed when the shot is spawned, so a later change of empowerment does not
        // alter shots already in flight.
        shot.setElement(WebEmpowerment.current(player));
        shot.setVolleyId(volleyId);
        shot.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        shot.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, PROJECTILE_SPEED, inaccuracy);
        level.m_7967_(shot);
    }

    private static void sendStarvingMessage(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_STARVING_MESSAGE.get(player);
        // At most one message per 20 ticks per player. For example, with the last message at 100,
        // an attempt at 110 stays silent and one at 120 sends.
        if (last != null && now - last < STARVING_MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        LAST_STARVING_MESSAGE.put(player, now);
        player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.too_hungry_to_web"), true);
    }
}
