package fensator.faction;

/**
 * Marks a mob that handles faction targeting itself; it gets no injected
 * {@link FactionTargetGoal}.
 */
public interface OwnFactionTargeting {

}
