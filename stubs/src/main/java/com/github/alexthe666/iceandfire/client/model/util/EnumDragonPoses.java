// Stand-in for Ice and Fire's com.github.alexthe666.iceandfire.client.model.util.EnumDragonPoses: the dragon poses the mod asks for.
package com.github.alexthe666.iceandfire.client.model.util;

/**
 * Holds only the poses read here; Ice and Fire's own enum lists many more.
 */
public enum EnumDragonPoses implements IEnumDragonPoses {
    GROUND_POSE("ground_pose"),
    SITTING_POSE("sitting_pose"),
    SLEEPING_POSE("sleeping_pose"),
    WALK1("walk1"),
    WALK2("walk2"),
    WALK3("walk3"),
    WALK4("walk4"),
    FLIGHT1("flight1"),
    FLIGHT2("flight2"),
    FLIGHT3("flight3"),
    FLIGHT4("flight4"),
    FLIGHT5("flight5"),
    FLIGHT6("flight6"),
    FLYING_POSE("flying_pose"),
    HOVERING_POSE("hovering_pose"),
    DIVING_POSE("diving_pose"),
    STREAM_BREATH("stream_breath"),
    BITE1("bite1"),
    BITE2("bite2"),
    BITE3("bite3");

    private final String pose;

    EnumDragonPoses(String pose) {
        this.pose = pose;
    }

    @Override
    public String getPose() {
        return pose;
    }
}
