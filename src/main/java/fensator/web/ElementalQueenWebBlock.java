package fensator.web;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.WebBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Elemental Queen Web.
 *
 * <p>Entangles like a cobweb; web-native entities ({@link WebAffinity#isWebNative}) pass
 * through untouched. On the server, the POISON weave poisons living entities inside it and the
 * FIRE weave sets them burning.</p>
 */
public class ElementalQueenWebBlock extends WebBlock {

    /** Chance per animate tick of an ambient element particle. */
    private static final float AMBIENT_PARTICLE_CHANCE = 0.12F;
    /** Horizontal drift speed scale of the ambient particles. */
    private static final double AMBIENT_PARTICLE_SPREAD = 0.4D;

    private final WebElement element;

    public ElementalQueenWebBlock(BlockBehaviour.Properties properties, WebElement element) {
        super(properties);
        this.element = element;
    }

    public WebElement element() {
        return element;
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Returns before super, so web-native entities skip the cobweb slowdown as well as the
        // element effects.
        if (WebAffinity.isWebNative(entity)) return; // spiders own the web outright
        super.m_7892_(state, level, pos, entity); // vanilla cobweb slowdown
        // Everything below needs a LivingEntity. Other entities get only the slowdown from super.
        if (level.f_46443_ || !(entity instanceof LivingEntity living)) return;
        // Elements other than POISON and FIRE add nothing beyond the slowdown.
        if (element == WebElement.POISON) {
            WebElementEffects.applyWebPoison(living);
        } else if (element == WebElement.FIRE) {
            WebElementEffects.applyWebFire(living);
        }
    }

    /**
     * Occasional element particle drifting out of the web so the weave reads as charged.
     */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        super.m_214162_(state, level, pos, random);
        // Runs after super so its effects still happen every tick. Roughly 12% of animate ticks go
        // on to spawn a particle.
        if (random.m_188501_() >= AMBIENT_PARTICLE_CHANCE) return;
        // Spawns anywhere in the block cube. Horizontal velocity falls in -0.2..0.2 (±0.5 × 0.4),
        // with no vertical drift.
        level.m_7106_(element.particle(),
                pos.m_123341_() + random.m_188500_(),
                pos.m_123342_() + random.m_188500_(),
                pos.m_123343_() + random.m_188500_(),
                (random.m_188500_() - 0.5D) * AMBIENT_PARTICLE_SPREAD, 0.0D,
                (random.m_188500_() - 0.5D) * AMBIENT_PARTICLE_SPREAD);
    }
}
