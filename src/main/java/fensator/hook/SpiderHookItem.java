/*
 * Implements a web-hook rod item whose server-side use either fires a new SpiderHookEntity from
 * the rod tip or, when the player already owns a hook, advances that hook by retracting it,
 * dragging a hooked entity, starting a pull or recalling it. Each cast gets an id that is written
 * into the rod stack's tag. endCast later uses that id to find the stack that fired, clear the
 * mark, count a hit toward the tier's cooldown and wear the rod by the distance the web travelled.
 * The hit streak is kept in the same stack tag, so it moves with the item.
 */
package fensator.hook;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.config.HungryCraftConfig;

/**
 * Удочка‑паутина: правый клик бросает паутину, повторный — тянет, подтягивает цель или отзывает паутину.
 */
public class SpiderHookItem extends Item {
    /**
     * Keys in the stack's tag: the id of the cast this stack fired, the hit count in the current
     * combo window, and the game time of the last counted hit.
     */
    private static final String TAG_CAST = "HungryCraftHookCast";
    private static final String TAG_USES = "HungryCraftHookUses";
    private static final String TAG_LAST_CAST = "HungryCraftHookLastCast";
    /** 5 секунд — окно “быстрого” набора использований для перегрева/уставания. */
    private static final long COMBO_WINDOW_TICKS = 100L;
    /** ID бросков начинаются со случайного значения. */
    private static final AtomicLong NEXT_CAST = new AtomicLong(1L + ThreadLocalRandom.current().nextLong(1L << 40));

    /**
     * Fixed per item instance; it supplies the cooldown count, durability, repair material and
     * enchantability used below.
     */
    private final SpiderHookTier tier;

    public SpiderHookItem(SpiderHookTier tier, Properties properties) {
        super(properties);
        this.tier = tier;
    }

    public SpiderHookTier tier() {
        return tier;
    }

    /**
     * Hook logic runs only for a ServerPlayer on the server; both sides return the same stack,
     * with a result chosen by the level's client flag.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            useHook(serverPlayer, stack, hand);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    private void useHook(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        // An owned hook takes priority over everything, including the cooldown check below, so a
        // rod on cooldown can still retract or recall a hook that is already out.
        SpiderHookEntity hook = SpiderHookEntity.findOwned(player);
        if (hook != null) {
            // The order of checks matters: an active grab or pull is cancelled first, a hook on an
            // entity turns into a drag, a block attachment starts a pull, and any other hook is
            // recalled.
            if (hook.isGrabbing() || hook.isPulling()) {
                hook.retractFromPull();
            } else if (hook.isHookedToEntity()) {
                hook.requestEntityDrag();
            } else if (hook.isAttached()) {
                hook.requestPull();
            } else {
                hook.recall();
            }
            player.m_21011_(hand, true);
            return;
        }
        // The cooldown blocks only new casts.
        if (player.m_36335_().m_41519_(this)) {
            return;
        }
        fire(player, stack, hand);
    }

    private void fire(ServerPlayer player, ItemStack stack, InteractionHand hand) {
        Vec3 look = player.m_20154_();
        // The hook spawns at the rod tip rather than at the eyes, then flies along the look vector
        // at speed 1.6 with zero inaccuracy.
        Vec3 tip = HookOrigin.rodTip(player, 1.0F);
        SpiderHookEntity hook = new SpiderHookEntity(player.m_9236_(), player, tier);
        // getAndIncrement gives each cast in this run its own id. The random start below 2^40 plus
        // one is never 0, which castId reserves for an unmarked stack.
        hook.setCastId(NEXT_CAST.getAndIncrement());
        hook.m_6034_(tip.f_82479_, tip.f_82480_, tip.f_82481_);
        hook.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.6F, 0.0F);
        player.m_9236_().m_7967_(hook);
        // The stack keeps the hook's id so endCast can find this exact stack even after it moves
        // within the inventory.
        markCast(stack, hook.castId());
        player.m_21011_(hand, true);
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11941_, SoundSource.PLAYERS, 0.8F, 1.0F / (player.m_217043_().m_188501_() * 0.4F + 0.8F));
    }

    /**
     * Считает удачный бросок. Набрав нужное уровню число попаданий в пределах окна,
     * удочка уходит на перезарядку.
     */
    private void countUse(ServerPlayer player, ItemStack stack) {
        // Players who pass this check, the same one wearSilk uses, neither count hits nor get a
        // cooldown.
        if (player.m_7500_()) return;
        CompoundTag tag = stack.m_41784_();
        long now = player.m_9236_().m_46467_();
        long last = tag.m_128454_(TAG_LAST_CAST);
        // The streak continues only if a hit was recorded at most 100 ticks ago; otherwise
        // counting restarts from 0. A stored time of 0 counts as no earlier hit.
        int uses = last > 0L && now - last <= COMBO_WINDOW_TICKS ? tag.m_128451_(TAG_USES) : 0;
        tag.m_128356_(TAG_LAST_CAST, now);
        // For example, GOLDEN needs 2 hits: the first stores uses 1, and a second within the
        // window gives 1 + 1 >= 2, which resets the count and starts the configured cooldown.
        // PLAIN and IRON need 1, so every counted hit puts them on cooldown.
        if (uses + 1 >= tier.usesBeforeCooldown()) {
            tag.m_128405_(TAG_USES, 0);
            player.m_36335_().m_41524_(this, SpiderHookTier.breakTicks());
        } else {
            tag.m_128405_(TAG_USES, uses + 1);
        }
    }

    /**
     * Завершает бросок с данным ID: снимает метку броска со стека, при попадании
     * считает использование и изнашивает удочку по пройденному расстоянию.
     */
    public static void endCast(ServerPlayer player, long castId, SpiderHookTier tier, boolean hit, double travelledBlocks) {
        // If no stack carries this id, a same-tier rod from the main inventory is used instead;
        // with neither, nothing is updated.
        ItemStack stack = findCastStack(player, castId, tier);
        if (stack == null) return;
        // The mark is removed first, so a finished cast id cannot match this stack again.
        clearCast(stack);
        if (!(stack.m_41720_() instanceof SpiderHookItem rod)) return;
        // Only a hit counts toward the cooldown, but wear also applies after a miss.
        if (hit) rod.countUse(player, stack);
        rod.wearSilk(player, stack, travelledBlocks);
    }

    /**
     * True if either hand holds the stack marked with this cast. An id of 0 is rejected because
     * unmarked stacks also report 0.
     */
    public static boolean isCastHeld(Player player, long castId) {
        return castId != 0L && (castId(player.m_21205_()) == castId || castId(player.m_21206_()) == castId);
    }

    /**
     * Reads the tag without creating one, so a null stack or one without a tag is left unchanged
     * and yields 0.
     */
    public static long castId(@Nullable ItemStack stack) {
        CompoundTag tag = stack == null ? null : stack.m_41783_();
        return tag == null ? 0L : tag.m_128454_(TAG_CAST);
    }

    private static void markCast(ItemStack stack, long castId) {
        stack.m_41784_().m_128356_(TAG_CAST, castId);
    }

    /** Износ пропорционален расстоянию, пройденному паутиной. */
    private void wearSilk(ServerPlayer player, ItemStack stack, double travelledBlocks) {
        // Wear is skipped for exempt players, when durability is disabled in config, and for a
        // zero or negative distance.
        if (player.m_7500_() || !HungryCraftConfig.hookDurabilityEnabled() || travelledBlocks <= 0.0) return;
        // damageFor rounds up, so any positive distance costs at least one point.
        int damage = tier.damageFor(travelledBlocks);
        if (damage <= 0) return;
        stack.m_41622_(damage, player, broken -> {
        });
    }

    /**
     * Maximum durability comes from the tier through config rather than from the item properties.
     */
    @Override
    public int getMaxDamage(ItemStack stack) {
        return tier.maxDurability();
    }

    /**
     * Repair is accepted only with a non-empty stack of the tier's repair item.
     */
    @Override
    public boolean m_6832_(ItemStack toRepair, ItemStack repair) {
        return !repair.m_41619_() && repair.m_150930_(tier.repairItem());
    }

    @Override
    public int m_6473_() {
        return tier.enchantability();
    }

    /**
     * Removes only the cast id and keeps the hit count and last-hit time for the next window
     * check.
     */
    private static void clearCast(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag != null) tag.m_128473_(TAG_CAST);
    }

    @Nullable
    private static ItemStack findCastStack(ServerPlayer player, long castId, SpiderHookTier tier) {
        // Exact matches are searched in the main inventory first, then in the offhand list.
        for (ItemStack stack : player.m_150109_().f_35974_) if (castId(stack) == castId) return stack;
        for (ItemStack stack : player.m_150109_().f_35976_) if (castId(stack) == castId) return stack;
        // Запасной вариант: любая удочка того же уровня в основном инвентаре.
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // This fallback ignores cast ids, so with several rods of the same tier the first one
            // in slot order takes the wear and the hit count.
            if (stack.m_41720_() instanceof SpiderHookItem rod && rod.tier() == tier) return stack;
        }
        return null;
    }
}
