package fensator.attack;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.ai.HumanoidFighter;
import fensator.brood.BroodBodyFighter;

/**
 * Shield smashing for fighters.
 *
 * <p>A frontal hit on a blocking fighter with a weapon that can disable shields rolls for a
 * smash; a smashed shield is disabled for {@link #DISABLED_TICKS} ticks.
 */
@Mod.EventBusSubscriber(modid = "spiderqueen_hungrycraft")
public final class ShieldBreak {
    /** Debug flag for shield break logging. */
    public static final boolean DEBUG = true;
    /** How long a smashed shield stays disabled (5 seconds). */
    public static final int DISABLED_TICKS = 100;
    /** The base chance per hit. */
    public static final float BASE_CHANCE = 0.25F;
    /** The bonus of a shield-disabling weapon. */
    public static final float AXE_BONUS = 0.75F;
    /** The bonus per Efficiency level reported for the victim. */
    public static final float EFFICIENCY_BONUS = 0.05F;

    private static final String TAG_UNTIL = "spiderqueen_hungrycraft:shield_disabled_until";

    private ShieldBreak() {
    }

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Non-fighters and bodies that are not blocking are left alone before any roll or log.
        if (victim.m_9236_().f_46443_ || !isFighter(victim) || !victim.m_21254_()) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == victim) {
            return;
        }
        ItemStack weapon = attacker.m_21205_();
        // Weapons that cannot disable shields leave the hit untouched and are not logged.
        if (!weapon.canDisableShield(victim.m_21211_(), victim, attacker)) {
            return;
        }
        boolean holding = victim.m_6117_();
        boolean blocking = victim.m_21254_();
        boolean front = blocking && victim.m_21275_(event.getSource());
        FensaTor.LOGGER.info(
                "[Shield] axe hit on {} by {}: holding a shield={}, blocking={}, took it at the front={}",
                victim.m_7755_().getString(), attacker.m_7755_().getString(), holding, blocking, front);
        if (!front) {
            return;
        }
        // 0.25 + 0.75 is already 1.00 before the enchantment term; a level of 2 from m_44926_ adds
        // 0.10.
        float chance = BASE_CHANCE + AXE_BONUS
                + (float) EnchantmentHelper.m_44926_(victim) * EFFICIENCY_BONUS;
        if (victim.m_217043_().m_188501_() >= chance) {
            return;
        }
        smash(victim, attacker);
    }

    /** Disables the victim's shield, plays the vanilla shield break and the smash sound. */
    public static void smash(LivingEntity victim, LivingEntity attacker) {
        // The disable timestamp is set before the vanilla shield break effects.
        victim.getPersistentData().m_128356_(TAG_UNTIL, victim.m_9236_().m_46467_() + DISABLED_TICKS);
        victim.m_5810_();
        victim.m_9236_().m_7605_(victim, (byte) 30);
        victim.m_9236_().m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                SoundEvents.f_12347_, victim.m_5720_(), 0.8F, 0.8F + victim.m_217043_().m_188501_() * 0.4F);
        FensaTor.LOGGER.info("[Shield] the shield of {} was smashed by {}",
                victim.m_7755_().getString(), attacker.m_7755_().getString());
    }

    /** Whether the victim's shield is disabled; an expired timestamp is cleared. */
    public static boolean isDisabled(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        if (!data.m_128441_(TAG_UNTIL)) {
            return false;
        }
        // Smashed at tick 1000, the shield is disabled through 1099 and free again at 1100, when
        // the tag is removed.
        if (victim.m_9236_().m_46467_() >= data.m_128454_(TAG_UNTIL)) {
            data.m_128473_(TAG_UNTIL);
            return false;
        }
        return true;
    }

    /** The bodies whose shields can be smashed: humanoid and brood fighters. */
    private static boolean isFighter(LivingEntity victim) {
        // Only these two types can have a shield smashed; every other body is ignored.
        return victim instanceof HumanoidFighter || victim instanceof BroodBodyFighter;
    }
}
