package fensator.human;

/**
 * Marker for the transcendent human archetype.
 */
public interface TranscendentHuman {
}
