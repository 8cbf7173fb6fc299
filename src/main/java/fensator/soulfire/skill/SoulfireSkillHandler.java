/*
 * Runs the server side of four soulfire casts (ball, blade, steed and longsword). Each cast
 * follows the same sequence: the canCast gate, refusal checks that cost nothing, a hunger charge
 * through SoulfireSkillCosts, then the spawn or the item grant. Where an entity is spawned,
 * addPaidEntity ties the charge to the spawn and refunds the payment when the level does not take
 * the entity or throws. Four weak maps keyed by player hold the shared state: the game time of the
 * last message of each kind, used to allow at most one such message per 20 ticks, and the time of
 * the last steed summon, used for the steed's cooldown.
 */
package fensator.soulfire.skill;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;

import fensator.beast.QueenBeastState;
import fensator.progression.QueenSkillTags;
import fensator.progression.QueenSkills;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

/**
 * Server-side casting of the soulfire skills: the checks, hunger payment,
 * cooldowns, feedback messages and spawning.
 */
public final class SoulfireSkillHandler {

    /**
     * Hunger paid for a ball when the burst skill is not learned; ballHungerCost picks between
     * this and BURST_BALL_HUNGER_COST.
     */
    public static final int BALL_HUNGER_COST = 2;
    /** The ball's cost once the burst skill is learned. */
    public static final int BURST_BALL_HUNGER_COST = 3;
    /**
     * The blade has a flat cost, and bladeHungerCost returns it without looking at the player's
     * skills.
     */
    public static final int BLADE_HUNGER_COST = 3;

    /** Minimum ticks between two messages of the same kind. */
    private static final int MESSAGE_COOLDOWN_TICKS = 20;

    /** Weak keys: a player who logs off takes their entry with them. */
    private static final Map<Player, Long> LAST_HUNGRY_MESSAGE = new WeakHashMap<>();
    /**
     * Kept apart from the hungry and refusal maps so that one kind of message never silences
     * another; each map holds the game time its message was last sent.
     */
    private static final Map<Player, Long> LAST_COOLDOWN_MESSAGE = new WeakHashMap<>();
    /**
     * Shared by both longsword refusals (already holding one, no free hand) through sendMessage,
     * so either refusal holds back the other for 20 ticks.
     */
    private static final Map<Player, Long> LAST_REFUSAL_MESSAGE = new WeakHashMap<>();
    /** Game time of each player's last steed summon, for the steed's cooldown. */
    private static final Map<Player, Long> STEED_COOLDOWN = new WeakHashMap<>();

    private SoulfireSkillHandler() {}

    /**
     * A player with SOULFIRE_BURST pays 3 per ball and anyone else pays 2; the player may be null,
     * and then the cost depends on what QueenSkills.has answers for null.
     */
    public static int ballHungerCost(@Nullable Player player) {
        return QueenSkills.has(player, QueenSkills.SOULFIRE_BURST)
                ? BURST_BALL_HUNGER_COST
                : BALL_HUNGER_COST;
    }

    public static int bladeHungerCost() {
        return BLADE_HUNGER_COST;
    }

    /**
     * The gate every skill shares: the player may use skills at all and has
     * learned this one.
     */
    private static boolean canCast(ServerPlayer player, ResourceLocation skill) {
        // The general checks run first, then the learned-skill lookup, and both must hold.
        return canUseAtAll(player, skill) && QueenSkills.has(player, skill);
    }

    /**
     * Alive, not a spectator, and not transformed while the skill is
     * forbidden in beast form.
     */
    private static boolean canUseAtAll(ServerPlayer player, ResourceLocation skill) {
        // Dead players and spectators are refused before any beast-form check.
        if (!player.m_6084_() || player.m_5833_()) {
            return false;
        }
        // While transformed, skills tagged as forbidden in beast form are blocked.
        return !(QueenBeastState.isTransformed(player)
                && QueenSkillTags.isForbiddenInBeastForm(skill));
    }

    /**
     * Charges through {@link SoulfireSkillCosts} and, when the player cannot
     * pay, tells them they are too hungry.
     */
    @Nullable
    private static SoulfireSkillCosts.Payment charge(ServerPlayer player, ResourceLocation skill, int amount) {
        // A null payment means nothing was charged; callers stop on null and spawn nothing.
        SoulfireSkillCosts.Payment payment = SoulfireSkillCosts.tryPay(player, skill, amount);
        if (payment == null) {
            sendHungryMessage(player);
        }
        return payment;
    }

    /** I only keep hunger spent if the summoned thing is actually in the world. */
    private static boolean addPaidEntity(ServerLevel level, Entity entity, SoulfireSkillCosts.Payment payment) {
        // The payment must already be taken. If the level returns false, or if it throws any
        // RuntimeException or Error, the payment is refunded, and a thrown one is then rethrown,
        // so the player keeps their hunger when the entity never enters the world. On success the
        // payment stands and the caller goes on with the entity.
        try {
            if (level.m_7967_(entity)) {
                return true;
            }
            payment.refund();
            return false;
        } catch (RuntimeException | Error e) {
            payment.refund();
            throw e;
        }
    }

    /**
     * The gate and the level check come before charge, so a refused cast costs nothing, and the
     * swing and sound come after addPaidEntity, so they follow only a ball that entered the world.
     */
    public static void castBall(ServerPlayer player) {
        if (!canCast(player, QueenSkills.SOULFIRE_BALL)) {
            return;
        }
        // Read before charging: 3 with SOULFIRE_BURST learned, otherwise 2.
        int cost = ballHungerCost(player);
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SoulfireSkillCosts.Payment payment = charge(player, QueenSkills.SOULFIRE_BALL, cost);
        if (payment == null) {
            return;
        }
        Vec3 look = player.m_20154_();
        // The spawn point is the eye position pushed BALL_MUZZLE_OFFSET along the look vector, so
        // the ball starts ahead of the eyes in the aiming direction.
        Vec3 origin = player.m_146892_().m_82549_(look.m_82490_(SoulfireSkillConstants.BALL_MUZZLE_OFFSET));
        SoulfireBallProjectile ball = new SoulfireBallProjectile(level, player);
        ball.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        // Launches along the look direction at BALL_SPEED with BALL_INACCURACY as spread.
        ball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, SoulfireSkillConstants.BALL_SPEED, SoulfireSkillConstants.BALL_INACCURACY);
        if (!addPaidEntity(level, ball, payment)) {
            return;
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Same sequence as castBall, with the blade's constants, its flat cost and its own sound.
     */
    public static void castBlade(ServerPlayer player) {
        if (!canCast(player, QueenSkills.SOULFIRE_BLADE)) {
            return;
        }
        int cost = bladeHungerCost();
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SoulfireSkillCosts.Payment payment = charge(player, QueenSkills.SOULFIRE_BLADE, cost);
        if (payment == null) {
            return;
        }
        Vec3 look = player.m_20154_();
        Vec3 origin = player.m_146892_().m_82549_(look.m_82490_(SoulfireSkillConstants.BLADE_MUZZLE_OFFSET));
        SoulfireBladeProjectile blade = new SoulfireBladeProjectile(level, player);
        blade.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        blade.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, SoulfireSkillConstants.BLADE_SPEED, SoulfireSkillConstants.BLADE_INACCURACY);
        if (!addPaidEntity(level, blade, payment)) {
            return;
        }
        player.m_21011_(InteractionHand.MAIN_HAND, true);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12520_, SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /**
     * Refusals all run before the charge: the gate, already riding, the cooldown, then the
     * server-level check; only after these is hunger taken.
     */
    public static void castSteed(ServerPlayer player) {
        if (!canCast(player, QueenSkills.SOULFIRE_STEED)) {
            return;
        }

        // Already riding something.
        if (player.m_20159_()) {
            return;
        }

        // Game time is read once and used both for the cooldown check and, on success, as the
        // recorded summon time.
        long now = player.m_9236_().m_46467_();
        long remaining = steedCooldownRemaining(player, now);
        // A cooldown refusal sends a throttled message with the time left but charges nothing.
        if (remaining > 0) {
            sendCooldownMessage(player, remaining);
            return;
        }

        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SoulfireSkillCosts.Payment payment = charge(player, QueenSkills.SOULFIRE_STEED, SoulfireSkillConstants.STEED_HUNGER_COST);
        if (payment == null) {
            return;
        }
        SoulfireSteed steed = new SoulfireSteed(HungryCraftEntities.SOULFIRE_STEED.get(), level);
        steed.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0f);
        // Ownership is set before the steed enters the world, because SoulfireSteed vanishes after
        // its grace ticks unless its owner is the rider, so the mount below must follow.
        steed.prepareFor(player);
        if (!addPaidEntity(level, steed, payment)) {
            return;
        }

        // Mounting is forced; if it still fails, the spawned steed is discarded, the payment is
        // refunded and no cooldown is started.
        if (!player.m_7998_(steed, true)) {
            // The horse is already spawned, so remove it before refunding.
            steed.m_146870_();
            payment.refund();
            return;
        }

        // Recorded only after a successful mount, so failed summons do not start the cooldown.
        STEED_COOLDOWN.put(player, now);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12404_, SoundSource.PLAYERS, 1.0f, 0.8f);
    }

    /** Ticks left on the steed, or 0 if I can call another one. */
    public static long steedCooldownRemaining(ServerPlayer player, long now) {
        // A player with no recorded summon can cast at once. Otherwise the remainder is last plus
        // STEED_COOLDOWN_TICKS minus now, clamped at 0: a summon at tick 1000 checked at tick 1050
        // leaves STEED_COOLDOWN_TICKS minus 50.
        Long last = STEED_COOLDOWN.get(player);
        if (last == null) {
            return 0;
        }
        return Math.max(0, last + SoulfireSkillConstants.STEED_COOLDOWN_TICKS - now);
    }

    /**
     * Puts a freshly made, enchanted soulfire longsword in the first empty hand.
     */
    public static void castLongsword(ServerPlayer player) {
        // Both refusals send a throttled message and happen before the charge; once charged, the
        // sword goes straight into the chosen hand.
        if (!canCast(player, QueenSkills.SOULFIRE_LONGSWORD)) {
            return;
        }
        if (holdsLongsword(player)) {
            sendMessage(player, "message.spiderqueen_hungrycraft.soulfire.longsword_already");
            return;
        }
        InteractionHand hand = emptyHandFor(player);
        if (hand == null) {
            sendMessage(player, "message.spiderqueen_hungrycraft.soulfire.longsword_hands");
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        SoulfireSkillCosts.Payment payment = charge(player, QueenSkills.SOULFIRE_LONGSWORD, SoulfireSkillConstants.LONGSWORD_HUNGER_COST);
        if (payment == null) {
            return;
        }

        ItemStack sword = new ItemStack(HungryCraftItems.SOULFIRE_LONGSWORD.get());
        // Enchanted at level 1 before it is handed over.
        sword.m_41663_(Enchantments.f_44977_, 1);
        // The particle centre is the middle of the player's block, one block up.
        Vec3 at = Vec3.m_82512_(player.m_20183_()).m_82520_(0.0, 1.0, 0.0);
        level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_, at.f_82481_, 24, 0.35, 0.55, 0.35, 0.02);
        // emptyHandFor picked this hand because it was empty, so nothing held is overwritten.
        player.m_21008_(hand, sword);
        level.m_8767_(ParticleTypes.f_123746_, at.f_82479_, at.f_82480_, at.f_82481_, 8, 0.25, 0.45, 0.25, 0.01);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11874_, SoundSource.PLAYERS, 1.0f, 0.7f);
        player.m_21011_(hand, true);
    }

    /**
     * Whether the longsword is already anywhere in the player's inventory, in
     * which case another one is refused.
     */
    public static boolean holdsLongsword(ServerPlayer player) {
        Inventory inventory = player.m_150109_();
        // Scans every slot index the inventory reports and stops at the first match; if no slot
        // matches, the result is false.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (inventory.m_8020_(slot).m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get())) {
                return true;
            }
        }
        return false;
    }

    /** Which hand the sword goes into, or null when both are full. */
    @Nullable
    public static InteractionHand emptyHandFor(ServerPlayer player) {
        // The main hand is preferred; the off hand is used only when the main hand holds
        // something.
        if (player.m_21205_().m_41619_()) {
            return InteractionHand.MAIN_HAND;
        }
        if (player.m_21206_().m_41619_()) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }

    private static void sendMessage(ServerPlayer player, String translationKey) {
        // Suppressed when the last refusal message was sent less than MESSAGE_COOLDOWN_TICKS ago:
        // after one sent at tick 100, a refusal at tick 119 is dropped and one at tick 120 goes
        // out. The time is stored only when a message is actually sent.
        long now = player.m_9236_().m_46467_();
        Long last = LAST_REFUSAL_MESSAGE.get(player);
        if (last != null && now - last < MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        LAST_REFUSAL_MESSAGE.put(player, now);
        player.m_5661_(Component.m_237115_(translationKey), true);
    }

    private static void sendCooldownMessage(ServerPlayer player, long remainingTicks) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_COOLDOWN_MESSAGE.get(player);
        if (last != null && now - last < MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        LAST_COOLDOWN_MESSAGE.put(player, now);
        // Ticks round up to whole seconds, with a floor of 1: 21 ticks gives (21+19)/20 = 2, and
        // 20 ticks gives 1.
        long seconds = Math.max(1, (remainingTicks + 19) / 20);
        player.m_5661_(
                Component.m_237110_("message.spiderqueen_hungrycraft.soulfire.steed_cooldown", seconds),
                true);
    }

    private static void sendHungryMessage(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        Long last = LAST_HUNGRY_MESSAGE.get(player);
        if (last != null && now - last < MESSAGE_COOLDOWN_TICKS) {
            return;
        }
        LAST_HUNGRY_MESSAGE.put(player, now);
        // Reached from charge whenever tryPay returns null, within the same 20-tick throttle.
        player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.soulfire.too_hungry"), true);
    }
}
