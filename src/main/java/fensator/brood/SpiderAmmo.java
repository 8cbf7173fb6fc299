package fensator.brood;

/**
 * What a spider shoots.
 *
 * <p>The declaration order is {@link #VALUES} order, which {@link #byId} resolves
 * ids against — so a new mode must go at the end.
 */
public enum SpiderAmmo {
    ARROW("hud.spiderqueen_hungrycraft.ammo.arrow"),
    SLOWNESS_ARROW("hud.spiderqueen_hungrycraft.ammo.slowness_arrow"),
    WEB("hud.spiderqueen_hungrycraft.ammo.web");

    /**
     * Cached once so byId and byName do not copy the array on each call. It is public and shared,
     * so callers must not write into it.
     */
    public static final SpiderAmmo[] VALUES = values();

    /** Fallback for unknown ids and names. */
    public static final SpiderAmmo DEFAULT = ARROW;

    private final String translationKey;

    SpiderAmmo(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    /**
     * The mode after {@code current} in {@code values}, wrapping around; the
     * first one when {@code current} is not among them.
     */
    public static SpiderAmmo next(SpiderAmmo current, SpiderAmmo[] values) {
        // Enum constants compare by identity. Example with the three modes: WEB is at index 2, so
        // (2 + 1) % 3 = 0 gives ARROW. An empty values array is not allowed; values[0] would
        // throw.
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                return values[(i + 1) % values.length];
            }
        }
        return values[0];
    }

    /** Resolves a state id, falling back to {@link #DEFAULT} for anything unknown. */
    public static SpiderAmmo byId(int id) {
        // Negative or too large ids fall back; with three modes, -1 and 3 both give ARROW.
        return id >= 0 && id < VALUES.length ? VALUES[id] : DEFAULT;
    }

    /** Resolves a {@code SpiderAmmo#name}, falling back to {@link #DEFAULT}. */
    public static SpiderAmmo byName(String name) {
        // Exact, case-sensitive match; a null name matches nothing and gives DEFAULT.
        for (SpiderAmmo mode : VALUES) {
            if (mode.name().equals(name)) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
