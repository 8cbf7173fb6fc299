package fensator.brood.ability;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import fensator.brood.QueenCommandRay;

/**
 * What the queen was looking at when the ability was cast, taken from
 * {@link QueenCommandRay}.
 *
 * @param queen          who cast it
 * @param targetEntity   present when she was looking at a living thing
 * @param targetPosition the hit entity's position or the hit block location, if any
 * @param rayKind        the resolved ray's kind
 * @param rayDistance    the ray's reported distance
 */
public record SpiderAbilityContext(
        Player queen,
        @Nullable LivingEntity targetEntity,
        @Nullable Vec3 targetPosition,
        QueenCommandRay.Kind rayKind,
        double rayDistance
) {

    /** Casts the queen's command ray once and captures its result. */
    public static SpiderAbilityContext of(Player queen) {
        // The ray is cast once, and every field comes from this single hit.
        QueenCommandRay.Hit hit = QueenCommandRay.cast(queen);
        // An entity hit wins, and its position also fills targetPosition, so position-only
        // abilities work on entities too.
        if (hit.hasEntity() && hit.entity() != null) {
            return new SpiderAbilityContext(queen, hit.entity(), hit.entity().m_20182_(),
                    hit.kind(), hit.distance());
        }
        // A block hit with a null location falls through to the empty context.
        if (hit.hasBlock() && hit.location() != null) {
            return new SpiderAbilityContext(queen, null, hit.location(), hit.kind(),
                    hit.distance());
        }
        // Nothing hit: no target and no position.
        return new SpiderAbilityContext(queen, null, null, hit.kind(), hit.distance());
    }

    public boolean hasEntity() {
        return targetEntity != null;
    }

    public boolean hasPosition() {
        return targetPosition != null;
    }
}
