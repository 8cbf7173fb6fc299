package fensator.mixin.compat.iaf;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Skips the entire {@code compat.iaf} mixin set when Ice and Fire is absent.
 *
 * <p>Whether Ice and Fire is present is read once from the {@link LoadingModList}
 * during class initialization. Every applied hook is logged in
 * {@link #postApply(String, ClassNode, String, IMixinInfo)}.
 */
public final class IceAndFireMixinPlugin implements IMixinConfigPlugin {

    private static final String ICE_AND_FIRE_MOD_ID = "iceandfire";

    /**
     * Returned from getRefMapperConfig. It resolves the hooks that are remapped, such as the
     * mapped getControllingPassenger one.
     */
    private static final String REFMAP = "spiderqueen_hungrycraft_iaf.refmap.json";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Resolved once, during class initialization, from the loading mod list. */
    private static final boolean ICE_AND_FIRE_LOADED = loadingModListKnowsIceAndFire();

    static {
        if (ICE_AND_FIRE_LOADED) {
            LOGGER.info("Hungry Craft: Ice and Fire detected, the dragon compatibility hooks are active.");
        } else {
            LOGGER.debug("Hungry Craft: Ice and Fire is not installed, the dragon compatibility hooks stay off.");
        }
    }

    @Override
    public void onLoad(String mixinPackage) {
        LOGGER.debug("Hungry Craft: loading the Ice and Fire mixin configuration '{}'.", mixinPackage);
    }

    @Override
    public String getRefMapperConfig() {
        return REFMAP;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // The answer is the same for every target and mixin, so either the whole set applies or
        // none of it does.
        return ICE_AND_FIRE_LOADED;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
        // Nothing to renegotiate, the decision is already made by shouldApplyMixin above.
    }

    @Override
    public List<String> getMixins() {
        // Null means no mixins beyond those listed in the config.
        return null;
    }

    @Override
    public void preApply(
            String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(
            String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
        // Target names arrive slash-separated, so "a/b/C" is logged as "a.b.C".
        LOGGER.info(
                "Hungry Craft: Ice and Fire hook applied - {} -> {}",
                mixinClassName,
                targetClassName.replace('/', '.'));
    }

    /**
     * {@code true} when the loading mod list contains the Ice and Fire mod file.
     */
    private static boolean loadingModListKnowsIceAndFire() {
        // Catching Throwable rather than Exception means linkage errors from missing loader
        // classes also count as not loaded.
        try {
            LoadingModList loading = LoadingModList.get();
            // A null mod list is treated the same as Ice and Fire being absent.
            return loading != null && loading.getModFileById(ICE_AND_FIRE_MOD_ID) != null;
        } catch (Throwable notAvailableHere) {
            // No FML loader in this process; counts as "not loaded".
            return false;
        }
    }
}
