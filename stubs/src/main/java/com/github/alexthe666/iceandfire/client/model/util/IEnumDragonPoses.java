// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.IEnumDragonPoses: a named dragon pose.
package com.github.alexthe666.iceandfire.client.model.util;

public interface IEnumDragonPoses {
    String getPose();
}
