package fensator.entity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

import fensator.config.HungryCraftConfig;
import fensator.hostility.HumanBandState;

/**
 * Stellung beziehen und zurückgehen.
 *
 * <ul>
 *   <li><b>Stellung beziehen:</b> ein ruhiger Kämpfer ohne Ziel merkt sich seinen
 *       Anker, wenn er noch keinen hat oder außerhalb des Leinenradius steht.</li>
 *   <li><b>Zurückgehen:</b> ist er als heimkehrend markiert, läuft er zu seinem
 *       Anker, bis er angekommen ist oder aufgibt.</li>
 * </ul>
 */
public class HumanPostGoal extends Goal {
    /** Quadrierte Annäherungsgrenze: innerhalb von 2,5 Blöcken ist man angekommen. */
    private static final double ARRIVE_DISTANCE_SQR = 2.5 * 2.5;
    private static final double WALK_SPEED = 0.9;
    /**
     * The path to the anchor is recomputed once per second.
     */
    private static final int REPATH_TICKS = 20;
    /**
     * At 20 ticks per second, the walk home gives up after 20 seconds.
     */
    private static final int GIVE_UP_TICKS = 400;

    private final PathfinderMob body;
    private int ticks;

    public HumanPostGoal(PathfinderMob body) {
        this.body = body;
        // The MOVE flag keeps other movement goals from running at the same time.
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
    }

    /**
     * Returning is checked first, so a walk home still starts even when band aggro is off or the
     * leash radius is zero.
     */
    @Override
    public boolean m_8036_() {
        // Einmal gezogen gilt der Heimweg bis zur Ankunft.
        return HumanBandState.isReturning(body) || takesUpThePost();
    }

    /**
     * Ruhig ist, wer kein Ziel hat, kein gesperrtes Bandenziel und nicht heimkehrt.
     * Nur dann bezieht er eine feste Stellung.
     */
    private boolean takesUpThePost() {
        // With aggro off or a radius of zero or less, no post is ever taken.
        if (!HungryCraftConfig.humanBandAggro()
                || HungryCraftConfig.humanBandLeashRadius() <= 0.0) {
            return false;
        }
        long now = body.m_9236_().m_46467_();
        if (body.m_5448_() != null || HumanBandState.lockedTarget(body, now) != null
                || HumanBandState.isReturning(body)) {
            return false;
        }
        BlockPos anchor = HumanBandState.anchor(body);
        if (anchor == null) {
            // Ohne Anker wird hier einer gesetzt (siehe m_8056_).
            return true;
        }
        // Squared distances are compared against the anchor's block centre. For example, radius 16
        // gives a limit of 256.
        double radius = HungryCraftConfig.humanBandLeashRadius();
        return body.m_20275_(
                anchor.m_123341_() + 0.5,
                anchor.m_123342_() + 0.5,
                anchor.m_123343_() + 0.5) > radius * radius;
    }

    /**
     * When the goal only takes up a post, m_8045_ then returns false, because the mob is not
     * returning. The goal ends right away after the anchor is stored.
     */
    @Override
    public void m_8056_() {
        this.ticks = 0;
        if (!HumanBandState.isReturning(body)) {
            // Die aktuelle Position wird zum Anker der Stellung.
            HumanBandState.rememberAnchor(body);
            return;
        }
        this.walkHome();
    }

    /**
     * The goal keeps running only while the mob is returning, has run fewer than 400 ticks, and is
     * more than 2.5 blocks from the anchor centre. A missing anchor ends it.
     */
    public boolean m_8045_() {
        if (this.ticks >= GIVE_UP_TICKS
                || !HumanBandState.isReturning(body)) {
            return false;
        }
        BlockPos anchor = HumanBandState.anchor(body);
        return anchor != null
                && body.m_20275_(
                        anchor.m_123341_() + 0.5,
                        anchor.m_123342_() + 0.5,
                        anchor.m_123343_() + 0.5)
                        > ARRIVE_DISTANCE_SQR;
    }

    /**
     * The first path comes from m_8056_, so the first recompute happens at tick 20.
     */
    public void m_8037_() {
        this.ticks++;
        // Den Pfad zum Anker regelmäßig neu berechnen.
        if (this.ticks % REPATH_TICKS == 0) {
            this.walkHome();
        }
    }

    /**
     * The flag is cleared on arrival, give-up or interruption alike, so only a new setReturning
     * call starts another walk home.
     */
    public void m_8041_() {
        // Beim Ende des Goals ist der Heimweg vorbei.
        HumanBandState.setReturning(body, false);
        // Den restlichen Pfad verwerfen.
        body.m_21573_().m_26573_();
    }

    /**
     * The path targets the anchor's block y without the 0.5 offset used for the distance checks.
     */
    private void walkHome() {
        BlockPos anchor = HumanBandState.anchor(body);
        if (anchor != null) {
            // Gemächlicher Gang zum Anker.
            body.m_21573_()
                    .m_26519_(
                            anchor.m_123341_() + 0.5,
                            anchor.m_123342_(),
                            anchor.m_123343_() + 0.5,
                            WALK_SPEED);
        }
    }
}
