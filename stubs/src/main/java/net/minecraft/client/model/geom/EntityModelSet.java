// Stand-in for Minecraft 1.20.1's net.minecraft.client.model.geom.EntityModelSet: only what the mod calls.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds the layer definitions by location and bakes them. It starts with the vanilla layers the mod
 * bakes (their parts are named, without boxes); the launcher adds the layers the mod registers.
 */
public class EntityModelSet {
    private final Map<ModelLayerLocation, LayerDefinition> roots = new HashMap<>();

    /**
     * Unlike the game, which fills this set from every layer definition on resource reload, only
     * these layers exist until register adds more, and baking any other location throws.
     */
    public EntityModelSet() {
        String[] humanoid = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        String[] player = {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg", "ear", "cloak",
                "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"};
        String[] spider = {"head", "body0", "body1", "right_hind_leg", "left_hind_leg", "right_middle_hind_leg",
                "left_middle_hind_leg", "right_middle_front_leg", "left_middle_front_leg", "right_front_leg",
                "left_front_leg"};
        String[] horse = {"body", "head_parts", "right_hind_leg", "left_hind_leg", "right_front_leg",
                "left_front_leg"};
        roots.put(ModelLayers.f_171162_, named(player));
        roots.put(ModelLayers.f_171164_, named(humanoid));
        roots.put(ModelLayers.f_171165_, named(humanoid));
        roots.put(ModelLayers.f_171166_, named(player));
        roots.put(ModelLayers.f_171187_, named(horse));
        roots.put(ModelLayers.f_171237_, named(horse));
        roots.put(ModelLayers.f_171245_, named(spider));
        roots.put(ModelLayers.f_171274_, named(spider));
        roots.put(ModelLayers.f_171275_, named(new String[] {"bottom", "lid", "lock"}));
        roots.put(vanilla("skeleton"), named(humanoid));
        roots.put(vanilla("iron_golem"), named(new String[] {"head", "body", "right_arm", "left_arm", "right_leg",
                "left_leg"}));
    }

    private static ModelLayerLocation vanilla(String path) {
        return new ModelLayerLocation(new ResourceLocation("minecraft", path), "main");
    }

    /**
     * Each part here has no boxes, the zero pose and a 64 by 64 texture, whereas the game's
     * vanilla layers carry real boxes and pivots.
     */
    private static LayerDefinition named(String[] parts) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        for (String part : parts) {
            root.m_171599_(part, CubeListBuilder.m_171558_(), PartPose.f_171404_);
        }
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public void register(ModelLayerLocation location, LayerDefinition definition) {
        roots.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        LayerDefinition definition = roots.get(location);
        if (definition == null) {
            throw new IllegalArgumentException("No model for layer " + location);
        }
        return definition.bakeRoot();
    }
}
