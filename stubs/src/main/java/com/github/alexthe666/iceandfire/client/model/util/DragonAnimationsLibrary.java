// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.DragonAnimationsLibrary: the dragon pose models, loaded from Ice and Fire's Tabula files.
package com.github.alexthe666.iceandfire.client.model.util;

import java.util.HashMap;
import java.util.Map;

import com.github.alexthe666.citadel.client.model.TabulaModel;

public final class DragonAnimationsLibrary {
    private static final Map<String, TabulaModel> MODELS = new HashMap<>();

    private DragonAnimationsLibrary() {
    }

    /** The pose model, or null when its file cannot be read (as when Ice and Fire's assets are absent). */
    public static TabulaModel getModel(IEnumDragonPoses pose, IEnumDragonModelTypes type) {
        String name = type.getModelType() + "_" + pose.getPose();
        return MODELS.computeIfAbsent(name, key -> {
            try {
                return TabulaModelHandlerHelper.loadTabulaModel(
                        "/assets/iceandfire/models/tabula/" + type.getModelType() + "/" + key + ".tbl");
            } catch (Exception e) {
                return null;
            }
        });
    }
}
