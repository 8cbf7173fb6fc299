// Stand-in for playerAnimator's dev.kosmx.playerAnim.impl.IUpperPartHelper: marks a render layer as part of the upper body.
package dev.kosmx.playerAnim.impl;

public interface IUpperPartHelper {
    void setUpperPart(boolean upperPart);
}
