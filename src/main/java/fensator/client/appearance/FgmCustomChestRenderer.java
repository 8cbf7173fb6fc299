/*
 * Draws a JSON-defined chest on the left or right side of a player, sized by a depth read from
 * another renderer object. The depth comes by reflection: that object's lBreast or rBreast field
 * holds a cube whose posZ2 minus posZ1 is the depth, with Field lookups cached per class through
 * ClassValue. Models are cached per appearance until clear is called. Each call also widens the
 * minimum and maximum depth recorded in PlayerAppearanceRenderHooks before the model draws.
 */
package fensator.client.appearance;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.resources.ResourceLocation;

public final class FgmCustomChestRenderer {
    private static final Map<Integer, FgmChestModel> MODELS = new HashMap<>();

    private record LayerFields(Field left, Field right) {}

    private record BoxFields(Field minZ, Field maxZ) {}

    // Looks the field up through the class hierarchy and makes it accessible.
    private static Field field(Class<?> type, String name) {
        Class<?> current = type;
        while (current != null) {
            try {
                Field found = current.getDeclaredField(name);
                found.setAccessible(true);
                return found;
            } catch (NoSuchFieldException e) {
                current = current.getSuperclass();
            }
        }
        // Reached only when no class in the chain declares the name, so an unexpected renderer or
        // cube type fails on first use.
        throw new IllegalStateException("Unsupported FGM model field: " + name);
    }

    /**
     * Computed once per runtime class, so the hierarchy walk is not repeated each frame.
     */
    private static final ClassValue<LayerFields> LAYERS = new ClassValue<LayerFields>() {
        @Override
        protected LayerFields computeValue(Class<?> type) {
            return new LayerFields(field(type, "lBreast"), field(type, "rBreast"));
        }
    };

    private static final ClassValue<BoxFields> BOXES = new ClassValue<BoxFields>() {
        @Override
        protected BoxFields computeValue(Class<?> type) {
            return new BoxFields(field(type, "posZ1"), field(type, "posZ2"));
        }
    };

    private FgmCustomChestRenderer() {
    }

    public static void clear() {
        MODELS.clear();
    }

    private static FgmChestModel model(int appearance) {
        // Appearance 3 uses the newbie chest file and every other value the classic one; if
        // loading throws, computeIfAbsent stores nothing and the next render tries again.
        return MODELS.computeIfAbsent(appearance, current -> {
            String name = current == 3 ? "fgm_newbie_chest.json" : "fgm_classic_chest.json";
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("spiderqueen_hungrycraft",
                    "appearance/" + name);
            try (var reader = Minecraft.m_91087_().m_91098_().m_215597_(id)) {
                return FgmChestModel.read(reader);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read FGM custom chest " + id, e);
            }
        });
    }

    private static float depth(Object renderer, boolean left) {
        try {
            LayerFields fields = LAYERS.get(renderer.getClass());
            Object cube = (left ? fields.left() : fields.right()).get(renderer);
            BoxFields box = BOXES.get(cube.getClass());
            // Example: posZ1 −2 and posZ2 1 give a depth of 3.
            return box.maxZ().getFloat(cube) - box.minZ().getFloat(cube);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read FGM native size", e);
        }
    }

    public static void render(Object renderer, AbstractClientPlayer player, boolean left, PoseStack pose,
            MultiBufferSource buffers, RenderType renderType, int packedLight, int packedOverlay, float alpha) {
        if (renderType == null) {
            return;
        }
        var mc = Minecraft.m_91087_();
        // When the player's renderer is a PlayerRenderer whose model has f_102810_.f_104207_
        // false, no chest is drawn; PlayerAppearanceLayer gates its lower parts on the same flag.
        if (mc.m_91290_().m_114382_(player) instanceof PlayerRenderer generic
                && !generic.m_7200_().f_102810_.f_104207_) {
            return;
        }
        float depth = depth(renderer, left);
        // A stored minimum of 0 counts as unset, so the first depth seen replaces it rather than
        // the minimum staying at 0.
        if (PlayerAppearanceRenderHooks.customFgmMinDepth == 0.0F) {
            PlayerAppearanceRenderHooks.customFgmMinDepth = depth;
        } else {
            PlayerAppearanceRenderHooks.customFgmMinDepth = Math.min(PlayerAppearanceRenderHooks.customFgmMinDepth,
                    depth);
        }
        PlayerAppearanceRenderHooks.customFgmMaxDepth = Math.max(PlayerAppearanceRenderHooks.customFgmMaxDepth, depth);
        // selected honours a preview running for this player on this thread, so a preview draws
        // the previewed model.
        int appearance = PlayerAppearanceClientState.selected(player.m_20148_());
        model(appearance).render(left, depth, pose, buffers.m_6299_(renderType), packedLight, packedOverlay, alpha);
    }
}
