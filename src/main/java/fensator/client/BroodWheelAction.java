package fensator.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.network.chat.Component;

import fensator.network.C2SBroodSelectionPacket;

/**
 * The eight brood actions of the command wheel, each with its group, its
 * translated label and the key binding that triggers the same action.
 */
public enum BroodWheelAction {
    /** Same as {@link HungryCraftKeyMappings#SELECT_VISIBLE}. */
    SELECT_VISIBLE("select_visible", HungryCraftKeyMappings.SELECT_VISIBLE, Group.SELECTION),
    /** Same as {@link HungryCraftKeyMappings#SELECT_SAME_TYPES}. */
    SELECT_SAME_TYPES("select_same", HungryCraftKeyMappings.SELECT_SAME_TYPES, Group.SELECTION),
    /** Same as {@link HungryCraftKeyMappings#FOLLOW_SELECTED}. */
    FOLLOW_SELECTED("follow_selected", HungryCraftKeyMappings.FOLLOW_SELECTED, Group.ORDER),
    /** Same as {@link HungryCraftKeyMappings#CYCLE_ORDER}. */
    CYCLE_ORDER("cycle_order", HungryCraftKeyMappings.CYCLE_ORDER, Group.ORDER),
    /** Same as {@link HungryCraftKeyMappings#FREE_ATTACK}. */
    FREE_ATTACK("free_attack", HungryCraftKeyMappings.FREE_ATTACK, Group.ORDER),
    /** Same as {@link HungryCraftKeyMappings#HOLD_SELECTED}. */
    HOLD_SELECTED("hold_selected", HungryCraftKeyMappings.HOLD_SELECTED, Group.ORDER),
    /** The brood ability — same as {@link HungryCraftKeyMappings#BROOD_ABILITY}. */
    BROOD_ABILITY("brood_ability", HungryCraftKeyMappings.BROOD_ABILITY, Group.ORDER),
    /** Same as {@link HungryCraftKeyMappings#RALLY_HOME}. */
    RALLY_HOME("rally_home", HungryCraftKeyMappings.RALLY_HOME, Group.SPECIAL);

    /**
     * The groups of the wheel, each with a translated label and an ARGB fill
     * and accent colour.
     */
    public enum Group {
        /**
         * Colours are ARGB. The fill's top byte 0xB0 (176 of 255, about 69%) makes it translucent,
         * and the accent's 0xFF makes it opaque.
         */
        SELECTION("selection", 0xB01B2E4A, 0xFF7FC8FF),
        ORDER("order", 0xB01B3A24, 0xFF8FE39B),
        SPECIAL("special", 0xB03A2A0A, 0xFFE9C46A);

        private final String id;
        private final int fill;
        private final int accent;

        Group(String id, int fill, int accent) {
            this.id = id;
            this.fill = fill;
            this.accent = accent;
        }

        public Component label() {
            // For example, ORDER reads wheel.spiderqueen_hungrycraft.group.order.
            return Component.m_237115_("wheel.spiderqueen_hungrycraft.group." + id);
        }

        /** The group's ARGB fill colour. */
        public int fillColor() {
            return fill;
        }

        /** The group's ARGB accent colour. */
        public int accentColor() {
            return accent;
        }
    }

    /** The empty candidate array of the actions that take no selection. */
    private static final int[] NO_CANDIDATES = new int[0];

    private final String id;
    private final KeyMapping binding;
    private final Group group;

    /**
     * Each key binding is captured once, when this enum initialises.
     */
    BroodWheelAction(String id, KeyMapping binding, Group group) {
        this.id = id;
        this.binding = binding;
        this.group = group;
    }

    public Group group() {
        return group;
    }

    /** The segment caption, translated from {@code wheel.spiderqueen_hungrycraft.<id>}. */
    public Component label() {
        return Component.m_237115_("wheel.spiderqueen_hungrycraft." + id);
    }

    /**
     * The display name of the key currently bound to this action.
     */
    public Component shortcut() {
        // Read on every call, so rebinding the key in controls shows the new key straight away.
        return binding.m_90863_();
    }

    /** Send this action's command. */
    public void cast() {
        // Unlike the key handlers, these cases call sendSelection without canCommand. Only
        // BROOD_ABILITY passes through a gate, the one in sendCast.
        switch (this) {
            // Only SELECT_VISIBLE gathers ids, taken from what is visible at the moment of
            // casting.
            case SELECT_VISIBLE ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.SELECT_VISIBLE,
                            BroodSelectionInputClient.visibleCandidates());
            // RALLY_HOME maps to the packet's RALLY action.
            case RALLY_HOME ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.RALLY, NO_CANDIDATES);
            case FOLLOW_SELECTED ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.FOLLOW_SELECTED, NO_CANDIDATES);
            case CYCLE_ORDER ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.CYCLE_ORDER, NO_CANDIDATES);
            case FREE_ATTACK ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.FREE_ATTACK, NO_CANDIDATES);
            case HOLD_SELECTED ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.HOLD_SELECTED, NO_CANDIDATES);
            case SELECT_SAME_TYPES ->
                    BroodSelectionInputClient.sendSelection(C2SBroodSelectionPacket.Action.SELECT_SAME_TYPES, NO_CANDIDATES);
            case BROOD_ABILITY -> BroodAbilityInputClient.sendCast();
            // Reached by no current constant. A constant added without a case would do nothing.
            default -> {
            }
        }
    }
}
