package fensator.hostility;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

import fensator.human.HumanEntityTypes;

/**
 * «Свой/чужой» для мобов-людей.
 */
public final class HumanComrade {
    private HumanComrade() {
    }

    /**
     * Два разных моба-человека в одном измерении считаются товарищами, если у одного
     * из них нет сквада или сквады совпадают.
     */
    public static boolean isComrade(@Nullable Entity first, @Nullable Entity second) {
        // An entity is never its own comrade.
        if (first == null || second == null || first == second) return false;
        if (!HumanEntityTypes.isHumanMob(first) || !HumanEntityTypes.isHumanMob(second)) return false;
        // Мобы из разных измерений товарищами не считаются.
        if (first.m_9236_() != second.m_9236_()) return false;
        String squad = HumanBandState.squadOf(first);
        String otherSquad = HumanBandState.squadOf(second);
        // A human without a squad is a comrade of every human in the same dimension. The relation
        // is not transitive: two members of different squads share a squadless comrade but are not
        // comrades of each other.
        return squad.isEmpty() || otherSquad.isEmpty() || squad.equals(otherSquad);
    }

    /**
     * Оба в одном и том же непустом скваде.
     */
    public static boolean isSameSquad(@Nullable Entity first, @Nullable Entity second) {
        // Unlike isComrade, this checks neither mob type nor dimension.
        if (first == null || second == null || first == second) return false;
        String squad = HumanBandState.squadOf(first);
        String otherSquad = HumanBandState.squadOf(second);
        return !squad.isEmpty() && squad.equals(otherSquad);
    }
}
