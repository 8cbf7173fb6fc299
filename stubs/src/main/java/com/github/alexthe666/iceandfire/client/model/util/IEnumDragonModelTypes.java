// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.IEnumDragonModelTypes: a named dragon model kind.
package com.github.alexthe666.iceandfire.client.model.util;

public interface IEnumDragonModelTypes {
    String getModelType();
}
