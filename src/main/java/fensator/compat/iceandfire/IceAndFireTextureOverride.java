package fensator.compat.iceandfire;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.EntityIceDragon;
import com.github.alexthe666.iceandfire.entity.EntityLightningDragon;
import com.github.alexthe666.iceandfire.enums.EnumDragonTextures;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

import org.slf4j.Logger;

import fensator.config.HungryCraftConfig;

/**
 * Maps a revived Ice and Fire dragon onto the skeletal texture for its type
 * and stage, and decides whether its eyes are hidden.
 */
public final class IceAndFireTextureOverride {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Bound on remembered reports; the map is cleared once it grows past this. */
    private static final int MAX_REPORTED = 256;
    /** Whatever was last reported for a dragon, so the log says when the answer changes. */
    private static final Map<Integer, String> LAST_REPORTED = new HashMap<>();

    /**
     * Set while the live dragon's own texture is being computed, so the call
     * lands in the mod's original body instead of in this method again.
     */
    private static boolean computingNative;

    private IceAndFireTextureOverride() {
    }

    /**
     * The skeletal texture for a revived dragon, or {@code null} to decline and
     * let the caller use the texture it computed.
     *
     * <p>A dragon counts as revived by the marker this mod wrote or by the
     * client mirror of it; the texture applies only while the model is not
     * dead and the config allows it.
     */
    public static @Nullable ResourceLocation skeletalTextureFor(EntityDragonBase dragon) {
        // This method is re-entered while nativeTextureOf runs. Declining here lets Ice and Fire's
        // own texture come back instead of looping.
        if (computingNative) {
            return null;
        }
        boolean markerSaysRevived = NecromancyMarker.isRevived(dragon);
        boolean clientSaysRevived = ClientNecromancyState.isRevived(dragon.m_19879_());
        // Either source counts as revived, but a model in its dead state always keeps the native
        // texture.
        boolean revived = (markerSaysRevived || clientSaysRevived) && !dragon.isModelDead();
        boolean applies = revived && HungryCraftConfig.iceAndFireSkeletonTexture();
        ResourceLocation skeleton = applies ? skeletonFor(dragon) : null;
        // Reported even when declining, so the log also covers dragons the hook left alone.
        report(dragon, markerSaysRevived, clientSaysRevived, applies, skeleton);
        return skeleton;
    }

    /** Whether a revived dragon's eyes are hidden; never when glowing eyes are configured. */
    public static boolean hidesEyesOfRevivedDragon(EntityDragonBase dragon) {
        // Unlike skeletalTextureFor, this ignores the model-dead state and the skeleton-texture
        // setting.
        if (HungryCraftConfig.iceAndFireSkeletonGlowingEyes()) {
            return false;
        }
        return NecromancyMarker.isRevived(dragon) || ClientNecromancyState.isRevived(dragon.m_19879_());
    }

    /** The skeleton texture for the dragon's type and stage; fire is the fallback type. */
    private static ResourceLocation skeletonFor(EntityDragonBase dragon) {
        EnumDragonTextures skin = EnumDragonTextures.getDragonEnum(dragon);
        // Ice and lightning are matched by class; any other dragon class gets the fire skeletons.
        if (dragon instanceof EntityIceDragon) {
            return byStage(
                dragon.getDragonStage(),
                skin.ICESTAGE1SKELETONTEXTURE,
                skin.ICESTAGE2SKELETONTEXTURE,
                skin.ICESTAGE3SKELETONTEXTURE,
                skin.ICESTAGE4SKELETONTEXTURE,
                skin.ICESTAGE5SKELETONTEXTURE
            );
        }
        if (dragon instanceof EntityLightningDragon) {
            return byStage(
                dragon.getDragonStage(),
                skin.LIGHTNINGSTAGE1SKELETONTEXTURE,
                skin.LIGHTNINGSTAGE2SKELETONTEXTURE,
                skin.LIGHTNINGSTAGE3SKELETONTEXTURE,
                skin.LIGHTNINGSTAGE4SKELETONTEXTURE,
                skin.LIGHTNINGSTAGE5SKELETONTEXTURE
            );
        }
        return byStage(
            dragon.getDragonStage(),
            skin.FIRESTAGE1SKELETONTEXTURE,
            skin.FIRESTAGE2SKELETONTEXTURE,
            skin.FIRESTAGE3SKELETONTEXTURE,
            skin.FIRESTAGE4SKELETONTEXTURE,
            skin.FIRESTAGE5SKELETONTEXTURE
        );
    }

    /** Stage 4 answers for every stage other than 1, 2, 3 and 5. */
    private static ResourceLocation byStage(
        int stage,
        ResourceLocation one,
        ResourceLocation two,
        ResourceLocation three,
        ResourceLocation four,
        ResourceLocation five
    ) {
        // Stage 0, 6 or any other value falls to stage 4, so the result is never null for non-null
        // textures.
        return switch (stage) {
            case 1 -> one;
            case 2 -> two;
            case 3 -> three;
            case 5 -> five;
            default -> four;
        };
    }

    /** Ice and Fire's own texture for this exact dragon, for the log. */
    private static ResourceLocation nativeTextureOf(EntityDragonBase dragon) {
        // Reset in finally, so a throw from Ice and Fire cannot leave the hook declining forever.
        computingNative = true;
        try {
            return EnumDragonTextures.getTextureFromDragon(dragon);
        } finally {
            computingNative = false;
        }
    }

    private static void report(
        EntityDragonBase dragon,
        boolean markerSaysRevived,
        boolean clientSaysRevived,
        boolean applies,
        @Nullable ResourceLocation skeleton
    ) {
        // A dragon logs again only when one of these parts changes, for example growing from stage
        // 2 to 3 or a config toggle.
        String signature = dragon.m_19879_()
            + "|" + dragon.isModelDead()
            + "|" + applies
            + "|" + dragon.getDragonStage()
            + "|" + HungryCraftConfig.iceAndFireSkeletonTexture()
            + "|" + HungryCraftConfig.iceAndFireSkeletonGlowingEyes();
        if (signature.equals(LAST_REPORTED.get(dragon.m_19879_()))) {
            return;
        }
        // Cleared only above 256, so up to 257 entries live at once. After a clear, every dragon
        // logs once more.
        if (LAST_REPORTED.size() > MAX_REPORTED) {
            LAST_REPORTED.clear();
        }
        // Stored after the clear so this dragon's entry survives it.
        LAST_REPORTED.put(dragon.m_19879_(), signature);
        // Computed only past the duplicate check, because it runs Ice and Fire's own texture
        // lookup through the guard.
        ResourceLocation nativeTexture = nativeTextureOf(dragon);
        LOGGER.info(
            "{} texture {} stage={} modelDead={} skeletal={} revived[marker={} clientMirror={}] hook={} native={} shown={}",
            IceAndFireSupport.PROBE_LOG_PREFIX,
            EntityType.m_20613_(dragon.m_6095_()),
            dragon.getDragonStage(),
            dragon.isModelDead(),
            dragon.isSkeletal(),
            markerSaysRevived,
            clientSaysRevived,
            applies ? "skeleton" : "off",
            nativeTexture,
            skeleton == null ? nativeTexture : skeleton
        );
        LOGGER.info(
            "{} eyes    {} stage={} layer={} shouldRenderEyes(now)={} eyeTexture={}",
            IceAndFireSupport.PROBE_LOG_PREFIX,
            EntityType.m_20613_(dragon.m_6095_()),
            dragon.getDragonStage(),
            HungryCraftConfig.iceAndFireSkeletonGlowingEyes() ? "Ice and Fire's own" : "hidden for a revived dragon",
            dragon.shouldRenderEyes(),
            EnumDragonTextures.getEyeTextureFromDragon(dragon)
        );
    }
}
