package fensator.soul;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;

/**
 * Die Spielregel „keepSpiderQueenSouls": Ist sie eingeschaltet, behält ein Spieler seine Seelen
 * beim Tod.
 */
public final class SoulRules {
    /**
     * The id under which the rule is registered, and by which it is set in a world.
     */
    public static final String KEEP_SOULS_ID = "keepSpiderQueenSouls";

    /** Standardmäßig aus; null, solange die Regel nicht registriert ist. */
    @Nullable
    private static GameRules.Key<GameRules.BooleanValue> keepSouls;

    private SoulRules() {
    }

    /** Registriert die Regel höchstens einmal. */
    public static void register() {
        // Only the first call registers; later calls keep the stored key, so calling this more
        // than once is harmless.
        if (keepSouls == null) {
            keepSouls = GameRules.m_46189_(KEEP_SOULS_ID, GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));
        }
    }

    /** Vor der Registrierung null. */
    @Nullable
    public static GameRules.Key<GameRules.BooleanValue> keepSoulsRule() {
        return keepSouls;
    }

    public static boolean keepsSouls(@Nullable MinecraftServer server) {
        GameRules.Key<GameRules.BooleanValue> rule = keepSouls;
        // False without a server or before registration, which reads the same as the rule being
        // off.
        return server != null && rule != null && server.m_129900_().m_46207_(rule);
    }
}
