// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.ModelLayers: only what the mod calls.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = register("player");
    public static final ModelLayerLocation f_171164_ = register("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = register("player", "outer_armor");
    public static final ModelLayerLocation f_171166_ = register("player_slim");
    public static final ModelLayerLocation f_171187_ = register("horse_armor");
    public static final ModelLayerLocation f_171237_ = register("skeleton_horse");
    public static final ModelLayerLocation f_171245_ = register("spider");
    public static final ModelLayerLocation f_171274_ = register("cave_spider");
    public static final ModelLayerLocation f_171275_ = register("chest");

    private static ModelLayerLocation register(String path) {
        return register(path, "main");
    }

    /**
     * Unlike the game's class, no set of all layers is kept, so a duplicate location raises no
     * error.
     */
    private static ModelLayerLocation register(String path, String layer) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), layer);
    }
}
