/*
 * Adds and removes five fixed, UUID-keyed attribute modifiers on a player: an armor bonus read
 * from QueenBeastTuning, +2.0 block reach, +1.5 entity reach, a MULTIPLY_BASE speed modifier of
 * 1.0, and +1.0 on the knockback-named attribute. apply adds only the modifiers the player does
 * not already carry, so calling it repeatedly changes nothing. reconcileArmor replaces just the
 * armor modifier so a new tuning value takes effect. remove strips all five.
 */
package fensator.beast;

import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.ForgeMod;

public final class QueenBeastAttributes {

    /**
     * Short aliases so the long apply calls stay readable.
     */
    private static final AttributeModifier.Operation ADD = AttributeModifier.Operation.ADDITION;
    private static final AttributeModifier.Operation MULTIPLY_BASE =
            AttributeModifier.Operation.MULTIPLY_BASE;

    /**
     * Fixed UUIDs let a later remove or reconcile find the exact modifier added earlier; each
     * attribute has its own id and name.
     */
    private static final UUID ARMOR_MODIFIER_ID = UUID.fromString("1b2f6a41-6a4c-4c0e-9f3a-7c5d0a1e2b30");
    private static final String ARMOR_MODIFIER_NAME = "spider_queen_beast_armor";

    private static final UUID BLOCK_REACH_MODIFIER_ID = UUID.fromString("2c3a7b52-7b5d-4d1f-8e4b-8d6e1b2f3c41");
    private static final String BLOCK_REACH_MODIFIER_NAME = "spider_queen_beast_block_reach";

    private static final UUID ENTITY_REACH_MODIFIER_ID = UUID.fromString("3d4b8c63-8c6e-4e20-9f5c-9e7f2c3a4d52");
    private static final String ENTITY_REACH_MODIFIER_NAME = "spider_queen_beast_entity_reach";

    private static final UUID MOVEMENT_MODIFIER_ID = UUID.fromString("4e5c9d74-9d7f-4f31-a06d-af803d4b5e63");
    private static final String MOVEMENT_MODIFIER_NAME = "spider_queen_beast_movement_speed";

    private static final UUID KNOCKBACK_MODIFIER_ID = UUID.fromString("5f6dae85-ae80-4a42-b17e-bf914e5c6f74");
    private static final String KNOCKBACK_MODIFIER_NAME = "spider_queen_beast_knockback_resistance";

    private QueenBeastAttributes() {
    }

    public static void apply(Player player) {
        QueenBeastTuning.Values tuning = QueenBeastTuning.get();
        apply(player, Attributes.f_22284_, ARMOR_MODIFIER_ID, ARMOR_MODIFIER_NAME, tuning.armorBonus(), ADD);
        apply(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_MODIFIER_ID, BLOCK_REACH_MODIFIER_NAME, 2.0D, ADD);
        apply(player, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_MODIFIER_ID, ENTITY_REACH_MODIFIER_NAME, 1.5D, ADD);
        // With MULTIPLY_BASE and an amount of 1.0, the modifier adds once more the value it acts
        // on, doubling it (0.1 becomes 0.2) before any multiply-total modifiers.
        apply(player, Attributes.f_22279_, MOVEMENT_MODIFIER_ID, MOVEMENT_MODIFIER_NAME, 1.0D, MULTIPLY_BASE);
        apply(player, Attributes.f_22278_, KNOCKBACK_MODIFIER_ID, KNOCKBACK_MODIFIER_NAME, 1.0D, ADD);
    }

    /**
     * The removal must come first: apply skips any id that is already present, so without it a
     * changed armorBonus would never replace the old amount.
     */
    public static void reconcileArmor(Player player) {
        remove(player, Attributes.f_22284_, ARMOR_MODIFIER_ID);
        apply(player, Attributes.f_22284_, ARMOR_MODIFIER_ID, ARMOR_MODIFIER_NAME,
                QueenBeastTuning.get().armorBonus(), ADD);
    }

    public static void remove(Player player) {
        remove(player, Attributes.f_22284_, ARMOR_MODIFIER_ID);
        remove(player, ForgeMod.BLOCK_REACH.get(), BLOCK_REACH_MODIFIER_ID);
        remove(player, ForgeMod.ENTITY_REACH.get(), ENTITY_REACH_MODIFIER_ID);
        remove(player, Attributes.f_22279_, MOVEMENT_MODIFIER_ID);
        remove(player, Attributes.f_22278_, KNOCKBACK_MODIFIER_ID);
    }

    /**
     * Adds one modifier by id. Nothing happens when the player has no instance for the attribute.
     */
    private static void apply(Player player, Attribute attribute, UUID id, String name,
                              double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = player.m_21051_(attribute);
        // The existing-id check keeps the first amount applied and makes repeat calls no-ops.
        if (instance == null || instance.m_22111_(id) != null) {
            return;
        }
        instance.m_22118_(new AttributeModifier(id, name, amount, operation));
    }

    /**
     * Removes only when a modifier with this id is present, so calling it on a player without the
     * modifier is harmless.
     */
    private static void remove(Player player, Attribute attribute, UUID id) {
        AttributeInstance instance = player.m_21051_(attribute);
        if (instance != null && instance.m_22111_(id) != null) {
            instance.m_22120_(id);
        }
    }
}
