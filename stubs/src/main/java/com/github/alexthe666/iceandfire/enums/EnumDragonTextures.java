// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.enums.EnumDragonTextures: a dragon's colour and its texture per stage.
package com.github.alexthe666.iceandfire.enums;

import com.github.alexthe666.iceandfire.entity.DragonType;
import com.github.alexthe666.iceandfire.entity.EntityDragonBase;

import net.minecraft.resources.ResourceLocation;

public enum EnumDragonTextures {
    RED(DragonType.FIRE), GREEN(DragonType.FIRE), BRONZE(DragonType.FIRE), GRAY(DragonType.FIRE),
    BLUE(DragonType.ICE), WHITE(DragonType.ICE), SAPPHIRE(DragonType.ICE), SILVER(DragonType.ICE),
    ELECTRIC(DragonType.LIGHTNING), AMYTHEST(DragonType.LIGHTNING), COPPER(DragonType.LIGHTNING),
    BLACK(DragonType.LIGHTNING);

    private static final int VARIANTS_PER_TYPE = 4;

    public final DragonType type;
    public final ResourceLocation FIRESTAGE1SKELETONTEXTURE = skeleton("fire", 1);
    public final ResourceLocation FIRESTAGE2SKELETONTEXTURE = skeleton("fire", 2);
    public final ResourceLocation FIRESTAGE3SKELETONTEXTURE = skeleton("fire", 3);
    public final ResourceLocation FIRESTAGE4SKELETONTEXTURE = skeleton("fire", 4);
    public final ResourceLocation FIRESTAGE5SKELETONTEXTURE = skeleton("fire", 5);
    public final ResourceLocation ICESTAGE1SKELETONTEXTURE = skeleton("ice", 1);
    public final ResourceLocation ICESTAGE2SKELETONTEXTURE = skeleton("ice", 2);
    public final ResourceLocation ICESTAGE3SKELETONTEXTURE = skeleton("ice", 3);
    public final ResourceLocation ICESTAGE4SKELETONTEXTURE = skeleton("ice", 4);
    public final ResourceLocation ICESTAGE5SKELETONTEXTURE = skeleton("ice", 5);
    public final ResourceLocation LIGHTNINGSTAGE1SKELETONTEXTURE = skeleton("lightning", 1);
    public final ResourceLocation LIGHTNINGSTAGE2SKELETONTEXTURE = skeleton("lightning", 2);
    public final ResourceLocation LIGHTNINGSTAGE3SKELETONTEXTURE = skeleton("lightning", 3);
    public final ResourceLocation LIGHTNINGSTAGE4SKELETONTEXTURE = skeleton("lightning", 4);
    public final ResourceLocation LIGHTNINGSTAGE5SKELETONTEXTURE = skeleton("lightning", 5);

    EnumDragonTextures(DragonType type) {
        this.type = type;
    }

    private static ResourceLocation skeleton(String kind, int stage) {
        return new ResourceLocation("iceandfire",
                "textures/models/" + kind + "dragon/" + kind + "dragon_skeleton_" + stage + ".png");
    }

    private ResourceLocation texture(int stage, String suffix) {
        return new ResourceLocation("iceandfire", "textures/models/" + type.getName() + "dragon/"
                + name().toLowerCase(java.util.Locale.ROOT) + "_" + stage + suffix + ".png");
    }

    /** The colour of the dragon: its kind picks the group of four, its variant the colour in it. */
    public static EnumDragonTextures getDragonEnum(EntityDragonBase dragon) {
        int offset = dragon.dragonType == DragonType.ICE ? 1 : dragon.dragonType == DragonType.LIGHTNING ? 2 : 0;
        int variant = Math.floorMod(dragon.getVariant(), VARIANTS_PER_TYPE);
        return values()[offset * VARIANTS_PER_TYPE + variant];
    }

    public static ResourceLocation getTextureFromDragon(EntityDragonBase dragon) {
        EnumDragonTextures skin = getDragonEnum(dragon);
        if (dragon.isModelDead() && dragon.isSkeletal()) {
            return skeleton(skin.type.getName(), dragon.getDragonStage());
        }
        return skin.texture(dragon.getDragonStage(), dragon.isModelDead() || dragon.sleepProgress > 0 ? "_sleeping" : "");
    }

    public static ResourceLocation getEyeTextureFromDragon(EntityDragonBase dragon) {
        return getDragonEnum(dragon).texture(dragon.getDragonStage(), "_eyes");
    }
}
