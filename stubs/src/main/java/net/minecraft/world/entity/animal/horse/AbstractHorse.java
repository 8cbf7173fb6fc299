// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.animal.horse.AbstractHorse: only what the mod calls.
package net.minecraft.world.entity.animal.horse;

import java.util.UUID;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal {
    /**
     * Neither this nor owner is saved or loaded here, while the game keeps both across saves.
     */
    private boolean tamed;
    private UUID owner;
    protected SimpleContainer f_30520_ = new SimpleContainer(2);

    public AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createBaseHorseAttributes() {
        return Mob.m_21552_().m_22266_(Attributes.f_22288_).m_22268_(Attributes.f_22276_, 53.0)
                .m_22268_(Attributes.f_22279_, 0.225);
    }

    public void m_30586_(UUID owner) {
        this.owner = owner;
    }

    @Override
    public LivingEntity m_6688_() {
        if (m_6254_() && m_146895_() instanceof Player rider) {
            return rider;
        }
        return super.m_6688_();
    }

    public boolean m_30614_() {
        return tamed;
    }

    public void m_30651_(boolean tamed) {
        this.tamed = tamed;
    }

    public boolean m_6254_() {
        return !f_30520_.m_8020_(0).m_41619_();
    }
}
