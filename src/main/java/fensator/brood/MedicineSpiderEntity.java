/*
 * Support spider that never picks its own targets: m_8099_ swaps the faction-target, owner-assist
 * and leap goals for MedicineSpiderHealGoal, which uses shouldHeal and throwHealingPotion. A throw
 * passes a chain of guards, launches a MedicinePotionEntity with an aim that leads the target and
 * is lifted for gravity, and arms a 60-tick cooldown held as an absolute game time. That cooldown
 * is written as remaining ticks both to save data and to carried-gear data, so neither reload nor
 * pickup clears it. isHealingAlly is shared with the bottle's impact code.
 */
package fensator.brood;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import fensator.brood.goal.MedicineSpiderHealGoal;
import fensator.brood.goal.SpiderFactionTargetGoal;
import fensator.brood.goal.SpiderOwnerAssistGoal;
import fensator.faction.QueenAllyUnits;
import fensator.faction.QueenOwnerProtection;
import fensator.registry.HungryCraftEntities;

/** Support spider: throws healing bottles at allies of its queen. */
public class MedicineSpiderEntity extends SpiderMinionEntity {
    public static final double HEAL_SEARCH_RANGE = 12.0;
    /** Ticks between throws (3 seconds). */
    public static final int THROW_INTERVAL = 60;
    /**
     * Game time at or after which the next throw is allowed; 0 on a new spider, so it can throw at
     * once.
     */
    private long nextPotionAt;

    public MedicineSpiderEntity(EntityType<? extends MedicineSpiderEntity> type, Level level) { super(type, level); }

    public static AttributeSupplier.Builder m_33815_() {
        return createMinionAttributes(20.0, 3.0).m_22268_(Attributes.f_22284_, 0.0);
    }

    @Override protected PathNavigation m_6037_(Level level) { return new SpiderClimbNavigation(this, level); }

    @Override
    protected void m_8099_() {
        // super must run first so the goals removed below already exist.
        super.m_8099_();
        // No proactive targeting, owner assist or leaping; the heal goal replaces them.
        this.f_21346_.m_262460_(goal -> goal instanceof SpiderFactionTargetGoal || goal instanceof SpiderOwnerAssistGoal);
        this.f_21345_.m_262460_(goal -> goal instanceof LeapAtTargetGoal);
        this.f_21345_.m_25352_(3, new MedicineSpiderHealGoal(this));
    }

    /** Without a queen nothing counts as an ally. */
    public static boolean isHealingAlly(@Nullable UUID queen, @Nullable Entity source, LivingEntity candidate) {
        if (queen == null || !candidate.m_6084_() || candidate.m_213877_() || candidate.m_5833_()) return false;
        // queen.equals on a null owner is false, so a candidate with no owner fails each UUID
        // branch and falls through to the QueenAllyUnits check, which needs a non-null source.
        if (candidate instanceof Player player && queen.equals(player.m_20148_())) return true;
        if (queen.equals(QueenOwnerProtection.ownerOf(candidate))) return true;
        if (candidate instanceof OwnableEntity ownable && queen.equals(ownable.m_21805_())) return true;
        return source != null && QueenAllyUnits.isAllyOf(source, candidate);
    }

    /**
     * Requires another entity in the same level, missing more than 0.01 health (19.995 of 20
     * counts as full), and an ally of this spider's queen.
     */
    public boolean shouldHeal(LivingEntity candidate) {
        return candidate != this
                && candidate.m_9236_() == this.m_9236_()
                && candidate.m_21223_() < candidate.m_21233_() - 0.01F
                && isHealingAlly(getQueenOwnerUUID(), this, candidate);
    }

    public boolean canThrowHealingPotion() { return m_9236_().m_46467_() >= nextPotionAt; }

    public boolean throwHealingPotion(LivingEntity target) {
        // Cheap rejections run first; the cooldown is only armed at the end, so any failed guard,
        // a null bottle or a refused spawn leaves the spider free to try again.
        if (m_9236_().f_46443_ || isCombatSuppressed() || getForcedTarget() != null
                || !shouldHeal(target) || !canThrowHealingPotion()
                || m_20280_(target) > 100.0 || !m_142582_(target)) return false;
        MedicinePotionEntity bottle = HungryCraftEntities.MEDICINE_POTION.get().m_20615_(this.m_9236_());
        if (bottle == null) return false;
        bottle.prepare(this);
        bottle.m_6034_(m_20185_(), m_20188_() - 0.1D, m_20189_());
        // Lead the target by its motion and lift the arc to compensate for gravity.
        Vec3 aim = target.m_20191_().m_82399_().m_82549_(target.m_20184_().m_82490_(3.0D));
        Vec3 delta = aim.m_82546_(bottle.m_20182_());
        double gravity = 0.025D, horizontal = delta.m_165924_(), launch = 1.2D;
        // Example: 8 blocks of horizontal gap adds 0.025*64/1.44 ≈ 1.11 to the vertical component,
        // so longer throws arc higher.
        bottle.m_6686_(delta.f_82479_, delta.f_82480_ + gravity * horizontal * horizontal / (launch * launch),
                delta.f_82481_, (float)launch, 1.0F);
        if (!m_9236_().m_7967_(bottle)) return false;
        nextPotionAt = m_9236_().m_46467_() + THROW_INTERVAL;
        m_9236_().m_5594_(null, m_20183_(), SoundEvents.f_12553_, SoundSource.NEUTRAL, 0.8F, 1.15F);
        return true;
    }

    private void saveHealingCooldown(CompoundTag tag) {
        // Stores remaining ticks rather than the absolute time, because game time on load can
        // differ: next 1040 saved at time 1000 writes 40, and loading at time 5000 sets 5040. An
        // expired cooldown is clamped to 0.
        tag.m_128356_("MedicinePotionRest", Math.max(0L, nextPotionAt - m_9236_().m_46467_()));
    }

    private void loadHealingCooldown(CompoundTag tag) {
        // A tag without the key reads as 0 and leaves the spider ready; negative values are
        // clamped.
        nextPotionAt = m_9236_().m_46467_() + Math.max(0L, tag.m_128454_("MedicinePotionRest"));
    }

    @Override public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        saveHealingCooldown(tag);
    }

    @Override public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        loadHealingCooldown(tag);
    }

    // Being carried must not reset the throw cooldown.
    @Override public void writeCarriedGear(CompoundTag tag) {
        super.writeCarriedGear(tag);
        saveHealingCooldown(tag);
    }

    @Override public void readCarriedGear(CompoundTag tag) {
        super.readCarriedGear(tag);
        loadHealingCooldown(tag);
    }
}
