// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.entity.EntityDragonBase: a plain tamable mob keeping the dragon state the mod sets and reads.
package com.github.alexthe666.iceandfire.entity;

import com.github.alexthe666.iceandfire.entity.ai.DragonAIEscort;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIMate;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIReturnToRoost;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITarget;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITargetItems;
import com.github.alexthe666.iceandfire.entity.ai.DragonAITargetNonTamed;
import com.github.alexthe666.iceandfire.entity.ai.DragonAIWander;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class EntityDragonBase extends TamableAnimal {
    public static final int TICKS_PER_DAY = 24000;

    public final DragonType dragonType;
    public IafDragonFlightManager flightManager;
    public float sleepProgress;
    public float modelDeadProgress;
    public int attackType;
    public int spacebarTicks;

    private int ageTicks;
    private int hunger = 50;
    private int command;
    private int deathStage;
    private int variant;
    private boolean male = true;
    private boolean modelDead;
    private boolean sleeping;
    private boolean agingDisabled;
    private boolean flying;
    private boolean hovering;
    private boolean breathingFire;
    private boolean goingUp;
    private boolean goingDown;

    protected EntityDragonBase(EntityType<? extends EntityDragonBase> type, Level level, DragonType dragonType) {
        super(type, level);
        this.dragonType = dragonType;
        this.flightManager = new IafDragonFlightManager(this);
    }

    public static AttributeSupplier.Builder bakeAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.3D)
                .m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22277_, 32.0D);
    }

    public int getAgeInDays() {
        return ageTicks / TICKS_PER_DAY;
    }

    public void growDragon(int days) {
        ageTicks += days * TICKS_PER_DAY;
        m_6210_();
    }

    /** The dragon grows with age: one more time its base size per 25 days, up to 125 days. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        EntityDimensions base = super.m_6972_(pose);
        float scale = 1.0F + Math.min(getAgeInDays(), 125) / 25.0F;
        return EntityDimensions.m_20395_(base.width * scale, base.height * scale);
    }

    /** Stage 1 below 25 days, then one stage per 25 days, 5 from 100 days on. */
    public int getDragonStage() {
        return Math.min(5, getAgeInDays() / 25 + 1);
    }

    public int getHunger() {
        return hunger;
    }

    public void setHunger(int hunger) {
        this.hunger = Math.max(0, Math.min(100, hunger));
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getDeathStage() {
        return deathStage;
    }

    public void setDeathStage(int deathStage) {
        this.deathStage = deathStage;
    }

    /** A dead dragon turns to a skeleton once its corpse has been harvested down to half its stages. */
    public boolean isSkeletal() {
        return getDeathStage() >= getAgeInDays() / 5 / 2;
    }

    public int getVariant() {
        return variant;
    }

    public boolean isMale() {
        return male;
    }

    public boolean isModelDead() {
        return modelDead;
    }

    public void setModelDead(boolean modelDead) {
        this.modelDead = modelDead;
    }

    public boolean isAgingDisabled() {
        return agingDisabled;
    }

    public void setAgingDisabled(boolean agingDisabled) {
        this.agingDisabled = agingDisabled;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean isHovering() {
        return hovering;
    }

    public void setHovering(boolean hovering) {
        this.hovering = hovering;
    }

    public boolean isBreathingFire() {
        return breathingFire;
    }

    public void setBreathingFire(boolean breathingFire) {
        this.breathingFire = breathingFire;
    }

    public boolean isGoingUp() {
        return goingUp;
    }

    public void up(boolean up) {
        this.goingUp = up;
    }

    public boolean isGoingDown() {
        return goingDown;
    }

    public void down(boolean down) {
        this.goingDown = down;
    }

    /** Aims the breath at a point and starts breathing. */
    public void stimulateFire(double burnX, double burnY, double burnZ, int syncType) {
        setBreathingFire(true);
    }

    /**
     * Does nothing here, while Ice and Fire spawns item crack particles of the given item.
     */
    public void spawnItemCrackParticles(Item item) {
    }

    /** Ordinary food gives no bonus beyond its hunger points. */
    public void eatFoodBonus(ItemStack stack) {
    }

    public boolean shouldRenderEyes() {
        return !isModelDead() && sleepProgress <= 0.0F;
    }

    // Steps of the dragon's own brain, each one a mixin target.

    /** A wild, awake dragon with no target goes for the nearest player in survival within 16 blocks. */
    public void updateCheckPlayer() {
        if (m_21824_() || m_5803_() || m_5448_() != null) {
            return;
        }
        Player nearest = null;
        double best = 16.0D * 16.0D;
        for (Player player : m_9236_().m_6907_()) {
            double distance = player.m_20280_(this);
            if (!player.m_7500_() && !player.m_5833_() && distance < best) {
                nearest = player;
                best = distance;
            }
        }
        if (nearest != null) {
            m_6710_(nearest);
        }
    }

    public void randomizeAttacks() {
        attackType = m_9236_().f_46441_.m_188503_(3);
    }

    public boolean isAllowedToTriggerFlight() {
        return !isModelDead() && getDragonStage() >= 2 && getCommand() != 1;
    }

    public boolean isTimeToWake() {
        return m_9236_().m_46461_();
    }

    @Override
    public boolean m_5803_() {
        return sleeping;
    }

    /** Leaving the sitting pose also wakes the dragon. */
    @Override
    public void m_21837_(boolean inSittingPose) {
        super.m_21837_(inSittingPose);
        if (!inSittingPose) {
            sleeping = false;
        }
    }

    /** Only a tamed dragon is steered, and only by its owner riding it. */
    @Override
    public LivingEntity m_6688_() {
        if (!m_21824_()) {
            return null;
        }
        for (Entity passenger : m_20197_()) {
            if (passenger instanceof Player player && m_21830_(player)) {
                return player;
            }
        }
        return null;
    }

    public boolean isAiDisabled() {
        return m_21525_() || isModelDead();
    }

    /** Holding "up" as a rider on the ground charges a take-off: past 20 the dragon starts hovering. */
    public void updateRider() {
        if (m_9236_().f_46443_ || m_20197_().isEmpty()) {
            return;
        }
        boolean active = isFlying() || isHovering();
        if (isGoingUp() && !active) {
            spacebarTicks += 2;
        }
        if (spacebarTicks > 0) {
            spacebarTicks--;
        }
        if (spacebarTicks > 20 && !active && !m_20077_()) {
            setFlying(false);
            setHovering(true);
            spacebarTicks = 0;
        }
    }

    /**
     * Registers only these goals; Ice and Fire's dragon also adds others, such as its melee attack
     * goal.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(6, new DragonAIMate(this));
        f_21345_.m_25352_(7, new DragonAIReturnToRoost(this));
        f_21345_.m_25352_(8, new DragonAIEscort(this));
        f_21345_.m_25352_(9, new DragonAIWander(this));
        f_21346_.m_25352_(4, new DragonAITargetItems(this));
        f_21346_.m_25352_(5, new DragonAITargetNonTamed(this));
        f_21346_.m_25352_(6, new DragonAITarget(this));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_().f_46443_ || isModelDead()) {
            return;
        }
        if (!agingDisabled) {
            ageTicks++;
            if (ageTicks % TICKS_PER_DAY == 0) {
                m_6210_();
            }
        }
        updateCheckPlayer();
        if (!m_20197_().isEmpty()) {
            updateRider();
        }
        if (isFlying() || isHovering()) {
            flightManager.update();
        }
        // A dragon on the ground with nothing to do sleeps at night and wakes when it is time.
        if (isTimeToWake()) {
            sleeping = false;
        } else if (!isFlying() && !isHovering() && m_5448_() == null && m_20197_().isEmpty()) {
            sleeping = true;
        }
        sleepProgress = sleeping ? Math.min(20.0F, sleepProgress + 0.5F) : Math.max(0.0F, sleepProgress - 0.5F);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("AgeTicks", ageTicks);
        tag.m_128405_("Hunger", hunger);
        tag.m_128405_("Command", command);
        tag.m_128405_("DeathStage", deathStage);
        tag.m_128405_("Variant", variant);
        tag.m_128379_("Gender", male);
        tag.m_128379_("ModelDead", modelDead);
        tag.m_128379_("AgingDisabled", agingDisabled);
        tag.m_128379_("Flying", flying);
        tag.m_128379_("Hovering", hovering);
        tag.m_128350_("SleepProgress", sleepProgress);
        tag.m_128379_("Sleeping", sleeping);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ageTicks = tag.m_128451_("AgeTicks");
        hunger = tag.m_128451_("Hunger");
        command = tag.m_128451_("Command");
        deathStage = tag.m_128451_("DeathStage");
        variant = tag.m_128451_("Variant");
        male = tag.m_128471_("Gender");
        modelDead = tag.m_128471_("ModelDead");
        agingDisabled = tag.m_128471_("AgingDisabled");
        flying = tag.m_128471_("Flying");
        hovering = tag.m_128471_("Hovering");
        sleepProgress = tag.m_128457_("SleepProgress");
        sleeping = tag.m_128471_("Sleeping");
        m_6210_();
    }
}
