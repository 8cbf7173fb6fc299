// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.EnumDragonModelTypes: the dragon model kinds.
package com.github.alexthe666.iceandfire.client.model.util;

public enum EnumDragonModelTypes implements IEnumDragonModelTypes {
    FIRE_DRAGON_MODEL("firedragon"),
    ICE_DRAGON_MODEL("icedragon"),
    LIGHTNING_DRAGON_MODEL("lightningdragon");

    private final String modelType;

    EnumDragonModelTypes(String modelType) {
        this.modelType = modelType;
    }

    @Override
    public String getModelType() {
        return modelType;
    }
}
