/*
 * Defines a spider minion with no behaviour of its own. Its constructor and attribute setup both
 * defer to SpiderMinionEntity, and it supplies only its own health and damage values.
 */
package fensator.brood;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.Level;

/** The Brood Spider. */
public class BroodSpiderEntity extends SpiderMinionEntity {

    public static final double MAX_HEALTH = 20.0;
    public static final double ATTACK_DAMAGE = 4.0;

    public static final float COLLISION_WIDTH = 1.4f;
    public static final float COLLISION_HEIGHT = 0.9f;

    public BroodSpiderEntity(EntityType<? extends BroodSpiderEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Builds the attributes through the shared minion helper. Any change to MAX_HEALTH or
     * ATTACK_DAMAGE carries straight into the built attributes.
     */
    public static AttributeSupplier.Builder m_33815_() {
        return SpiderMinionEntity.createMinionAttributes(MAX_HEALTH, ATTACK_DAMAGE);
    }
}
