package fensator.faction;

/**
 * Directed relation source → target:
 * <ul>
 *   <li>{@link #FRIENDLY} — never a hostile candidate.</li>
 *   <li>{@link #NEUTRAL} — not hostile by default; a personal wrong
 *       ({@code FactionAggroMemory}) can override.</li>
 *   <li>{@link #HOSTILE} — hunt regardless of memory.</li>
 *   <li>{@link #PASS_THROUGH} — the faction goal does not attack; other
 *       targeting is left alone (see {@link FactionTargeting}).</li>
 * </ul>
 */
public enum FactionRelation {
    /**
     * The candidate switch in FactionTargeting covers every constant, so a new constant needs a
     * case there before it compiles.
     */
    FRIENDLY("friendly"),
    NEUTRAL("neutral"),
    HOSTILE("hostile"),
    PASS_THROUGH("pass_through");

    private final String id;

    FactionRelation(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
