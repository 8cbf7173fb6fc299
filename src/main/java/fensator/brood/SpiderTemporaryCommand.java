/*
 * Short-term command kinds, each carrying a lowercase string id; only forced attack reports itself
 * as a fight command.
 */
package fensator.brood;

/** 短期命令层命令类型。 */
public enum SpiderTemporaryCommand {
    /** 没有短期命令。 */
    NONE("none"),
    /** 单体移动命令。 */
    MOVE_TO("move_to"),
    /** 单体强制攻击命令。 */
    FORCED_ATTACK("forced_attack");

    /**
     * Ids use snake case, so MOVE_TO gives "move_to".
     */
    private final String id;

    SpiderTemporaryCommand(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** 只有强制攻击命令属于战斗命令。 */
    public boolean isFight() {
        return this == FORCED_ATTACK;
    }
}
