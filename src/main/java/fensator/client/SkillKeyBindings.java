/*
 * Each skill input hint is tied to one of the mod's KeyMapping objects through a fixed enum map,
 * and bind and unbind change those shared objects in place. bind keeps keys unique among these
 * skill mappings by moving any other hint that holds the key to InputConstants.f_84822_. Both bind
 * and unbind then call save, which runs KeyMapping's static step and writes the options. Hints
 * missing from the map are ignored, and displayOf returns an empty string for them.
 */
package fensator.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.progression.SkillNodeDefinition;

/**
 * Maps skill input hints to the mod's key mappings, so rebinding here edits the same mappings the
 * Controls screen uses and saves them with the game options.
 */
@OnlyIn(Dist.CLIENT)
public final class SkillKeyBindings {
    /**
     * Only the hints put in the static block have mappings; any other hint looks up null and is
     * ignored by every method below.
     */
    private static final Map<SkillNodeDefinition.InputHint, KeyMapping> MAPPINGS =
        new EnumMap<>(SkillNodeDefinition.InputHint.class);

    static {
        MAPPINGS.put(SkillNodeDefinition.InputHint.EMPOWERED_ATTACK, HungryCraftKeyMappings.EMPOWERED_ATTACK);
        MAPPINGS.put(SkillNodeDefinition.InputHint.BEAST_TRANSFORM, HungryCraftKeyMappings.BEAST_TRANSFORM);
        MAPPINGS.put(SkillNodeDefinition.InputHint.DEVOUR, HungryCraftKeyMappings.DEVOUR_REGURGITATE);
        MAPPINGS.put(SkillNodeDefinition.InputHint.SNIFF, HungryCraftKeyMappings.SNIFF);
        MAPPINGS.put(SkillNodeDefinition.InputHint.NECROMANCY_IV, HungryCraftKeyMappings.NECROMANCY_IV);
        MAPPINGS.put(SkillNodeDefinition.InputHint.NECROMANCY_I, HungryCraftKeyMappings.NECROMANCY_CONTRACT);
        MAPPINGS.put(SkillNodeDefinition.InputHint.NECROMANCY_II, HungryCraftKeyMappings.NECROMANCY_STRIKE);
        MAPPINGS.put(SkillNodeDefinition.InputHint.NECROMANCY_III, HungryCraftKeyMappings.NECROMANCY_RIDER);
        MAPPINGS.put(SkillNodeDefinition.InputHint.SOULFIRE_BALL, HungryCraftKeyMappings.SOULFIRE_BALL);
        MAPPINGS.put(SkillNodeDefinition.InputHint.SOULFIRE_BLADE, HungryCraftKeyMappings.SOULFIRE_BLADE);
        MAPPINGS.put(SkillNodeDefinition.InputHint.SOULFIRE_LONGSWORD, HungryCraftKeyMappings.SOULFIRE_LONGSWORD);
        MAPPINGS.put(SkillNodeDefinition.InputHint.SOULFIRE_STEED, HungryCraftKeyMappings.SOULFIRE_STEED);
        MAPPINGS.put(SkillNodeDefinition.InputHint.KNEEL, HungryCraftKeyMappings.KNEEL);
    }

    private SkillKeyBindings() {}

    public static KeyMapping mappingOf(SkillNodeDefinition.InputHint hint) {
        return MAPPINGS.get(hint);
    }

    /** Binds {@code key} for {@code hint}, unbinding any other skill input that already uses that key. */
    public static void bind(SkillNodeDefinition.InputHint hint, InputConstants.Key key) {
        KeyMapping mapping = MAPPINGS.get(hint);
        // Null and the f_84822_ key are rejected here, so clearing a binding goes through unbind
        // only.
        if (mapping == null || key == null || key.equals(InputConstants.f_84822_)) {
            return;
        }
        // Take the key from any other skill input that uses it.
        for (Map.Entry<SkillNodeDefinition.InputHint, KeyMapping> other : MAPPINGS.entrySet()) {
            // Conflicts are cleared only among these skill mappings; other mappings that share the
            // key are left as they are.
            if (other.getKey() != hint && other.getValue().getKey().equals(key)) {
                other.getValue().m_90848_(InputConstants.f_84822_);
            }
        }
        // The new key is set only after conflicts are cleared. If SNIFF holds key K and KNEEL is
        // bound to K, SNIFF becomes f_84822_ first and then KNEEL takes K.
        mapping.m_90848_(key);
        save();
    }

    public static void unbind(SkillNodeDefinition.InputHint hint) {
        KeyMapping mapping = MAPPINGS.get(hint);
        if (mapping == null) {
            return;
        }
        mapping.m_90848_(InputConstants.f_84822_);
        save();
    }

    /** The bound key's display text, or empty when unbound. */
    public static String displayOf(SkillNodeDefinition.InputHint hint) {
        KeyMapping mapping = MAPPINGS.get(hint);
        // Returns an empty string, not null, when the hint has no mapping or m_90862_ is true for
        // it.
        if (mapping == null || mapping.m_90862_()) {
            return "";
        }
        return mapping.m_90863_().getString();
    }

    private static void save() {
        // The static KeyMapping step runs after every change, before the options are written.
        KeyMapping.m_90854_();
        Minecraft minecraft = Minecraft.m_91087_();
        // When the options field is null, the change stays in memory and nothing is written.
        if (minecraft.f_91066_ != null) {
            minecraft.f_91066_.m_92169_();
        }
    }
}
