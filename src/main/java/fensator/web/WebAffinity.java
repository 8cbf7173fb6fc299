package fensator.web;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import fensator.player.QueenDataCapability;

/**
 * The one source of truth for queen webs: which blocks are webs, which entities are
 * spider-native, and how movement behaves inside a web.
 *
 * <p>Membership is TAG-DRIVEN: {@link #isWebBlock} reads
 * {@code #spiderqueen_hungrycraft:web_blocks}, not {@code instanceof QueenWebBlock}, so any
 * block tagged into it behaves like a queen web.</p>
 */
public final class WebAffinity {
    private WebAffinity() {}

    /** What counts as a web. Packs extend this tag to attach themselves. */
    public static final TagKey<Block> WEB_BLOCKS = TagKey.m_203882_(Registries.f_256747_,
            ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft", "web_blocks"));

    /** Share of horizontal speed a web-native entity keeps each tick inside a web... */
    public static final double WEB_HORIZONTAL_RETENTION = 0.85D;
    /** ...and falling inside the web is capped at this speed (gentle sink, not drop). */
    public static final double WEB_MAX_FALL_SPEED = -0.14D;

    /** Stuck-in-block multiplier for web-native entities: full speed on every axis. */
    public static final Vec3 NATIVE_STUCK_MULTIPLIER = new Vec3(1.0D, 1.0D, 1.0D);

    /** Heights above the entity's feet (in blocks) at which web blocks are sampled. */
    private static final double[] BODY_SAMPLES = {0.1D, 0.9D};

    /** Spider-native = any entity type tagged {@code spider_like}. */
    public static boolean isSpiderLike(Entity entity) {
        return entity.m_6095_().m_204039_(QueenWebEntityTags.SPIDER_LIKE);
    }

    public static boolean isWebNative(Entity entity) {
        // The queen counts as web-native even when her type lacks the spider_like tag.
        if (entity instanceof Player player && QueenDataCapability.isQueen(player)) return true;
        return isSpiderLike(entity);
    }

    /** The tag test. Null-safe for convenience. */
    public static boolean isWebBlock(BlockState state) {
        return state != null && state.m_204336_(WEB_BLOCKS);
    }

    /** True while a web block sits at one of the entity's sampled body heights. */
    public static boolean isInWeb(Entity entity) {
        return touchedWebBlock(entity) != null;
    }

    /** Is this one of the elemental webs? */
    public static boolean isElementalWeb(BlockState state) {
        // This is tested by class, not by tag. touchedWebBlock checks isWebBlock first, so an
        // elemental web must also be in web_blocks to be seen there.
        return state != null && state.m_60734_() instanceof ElementalQueenWebBlock;
    }

    /** The web block an entity touches at its sampled body heights — a plain web first, else an elemental one. */
    private static BlockState touchedWebBlock(Entity entity) {
        BlockState elemental = null;
        // Samples run from the feet up. A plain web at either height wins over an elemental one,
        // so plain-web physics apply whenever any plain web is touched.
        for (double height : BODY_SAMPLES) {
            BlockPos pos = BlockPos.m_274561_(entity.m_20185_(),
                    entity.m_20186_() + height, entity.m_20189_());
            BlockState state = entity.m_9236_().m_8055_(pos);
            if (!isWebBlock(state)) continue;
            if (!isElementalWeb(state)) return state;
            elemental = state;
        }
        return elemental;
    }

    /**
     * The web physics, once per living-entity tick. Non-web-native entities are NOT touched at
     * all: they keep the normal web slowdown and gravity.
     */
    public static void applyWebPhysics(LivingEntity entity) {
        // Tested first, so non-native entities cost no block reads.
        if (!isWebNative(entity)) return;
        BlockState web = touchedWebBlock(entity);
        if (web == null) return;

        // Elemental webs only clear the fall distance.
        if (isElementalWeb(web)) {
            entity.m_183634_();
            return;
        }

        Vec3 v = entity.m_20184_();
        // Keep most of the horizontal speed.
        double x = v.f_82479_ * WEB_HORIZONTAL_RETENTION;
        double z = v.f_82481_ * WEB_HORIZONTAL_RETENTION;
        // Cap the fall; upward motion is untouched.
        double y = Math.max(v.f_82480_, WEB_MAX_FALL_SPEED);
        entity.m_20334_(x, y, z);
        entity.m_183634_(); // no fall damage builds up inside a web
    }
}
