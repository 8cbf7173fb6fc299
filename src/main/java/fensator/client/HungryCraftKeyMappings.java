/*
 * Declares the mod's rebindable keys as static KeyMapping fields and registers each of them with
 * the client when the key-mapping event fires on the mod bus. Each mapping pairs a translation key
 * under key.spiderqueen_hungrycraft with a keyboard default and one of two categories that group
 * the keys on the controls screen. A mapping shows up in the controls screen only after
 * onRegisterKeyMappings has registered it.
 */
package fensator.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/**
 * Rebindable key mappings for the spider queen's actions.
 */
@Mod.EventBusSubscriber(
        modid = "spiderqueen_hungrycraft",
        bus = Mod.EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class HungryCraftKeyMappings {

    /**
     * Translation key for the general category heading; which of the two category constants a
     * mapping takes decides the heading it is listed under.
     */
    public static final String CATEGORY = "key.categories.spiderqueen_hungrycraft";
    /**
     * Separate heading that groups the skill keys apart from the general ones.
     */
    public static final String SKILL_CATEGORY =
            "key.categories.spiderqueen_hungrycraft.skills";

    /** Default V. */
    public static final KeyMapping WEB_SHOT = new KeyMapping(
            "key.spiderqueen_hungrycraft.web_shot",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_V,
            CATEGORY);

    /** Default R. */
    public static final KeyMapping EMPOWERED_ATTACK = new KeyMapping(
            "key.spiderqueen_hungrycraft.empowered_attack",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_R,
            SKILL_CATEGORY);

    /** Default G. */
    public static final KeyMapping WALL_CRAWL = new KeyMapping(
            "key.spiderqueen_hungrycraft.wall_crawl",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_G,
            CATEGORY);

    /** Default X. */
    public static final KeyMapping BEAST_TRANSFORM = new KeyMapping(
            "key.spiderqueen_hungrycraft.beast_transform",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_X,
            SKILL_CATEGORY);

    /** Default B. */
    public static final KeyMapping DEVOUR_REGURGITATE = new KeyMapping(
            "key.spiderqueen_hungrycraft.devour_regurgitate",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            SKILL_CATEGORY);

    /** Default N. */
    public static final KeyMapping SNIFF = new KeyMapping(
            "key.spiderqueen_hungrycraft.sniff",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_N,
            SKILL_CATEGORY);

    /** Default Z. */
    public static final KeyMapping SOULFIRE_BALL = new KeyMapping(
            "key.spiderqueen_hungrycraft.soulfire_ball",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Z,
            SKILL_CATEGORY);

    /** Default H. */
    public static final KeyMapping SOULFIRE_BLADE = new KeyMapping(
            "key.spiderqueen_hungrycraft.soulfire_blade",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_H,
            SKILL_CATEGORY);

    /** Default J. */
    public static final KeyMapping SOULFIRE_STEED = new KeyMapping(
            "key.spiderqueen_hungrycraft.soulfire_steed",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_J,
            CATEGORY);

    /** Default K. */
    public static final KeyMapping SOULFIRE_LONGSWORD = new KeyMapping(
            "key.spiderqueen_hungrycraft.soulfire_longsword",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_K,
            CATEGORY);

    /** Default Y (屈膝/踞息). */
    public static final KeyMapping KNEEL = new KeyMapping(
            "key.spiderqueen_hungrycraft.kneel",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_Y,
            SKILL_CATEGORY);

    /** "召回部队" -- unbound by default. */
    public static final KeyMapping RALLY_HOME = new KeyMapping(
            "key.spiderqueen_hungrycraft.rally_home",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** "视野内蜘蛛·追加" -- unbound by default. */
    public static final KeyMapping SELECT_VISIBLE = new KeyMapping(
            "key.spiderqueen_hungrycraft.select_visible",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** "选择同类" -- unbound by default. */
    public static final KeyMapping SELECT_SAME_TYPES = new KeyMapping(
            "key.spiderqueen_hungrycraft.select_same",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** "切换守护命令" -- unbound by default. */
    public static final KeyMapping CYCLE_ORDER = new KeyMapping(
            "key.spiderqueen_hungrycraft.cycle_order",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** "固定选中" toggle -- unbound by default. */
    public static final KeyMapping HOLD_SELECTED = new KeyMapping(
            "key.spiderqueen_hungrycraft.hold_selected",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** "跟随 ↔ 归队" toggle -- unbound by default. */
    public static final KeyMapping FOLLOW_SELECTED = new KeyMapping(
            "key.spiderqueen_hungrycraft.follow_selected",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** Unbound by default. */
    public static final KeyMapping FREE_ATTACK = new KeyMapping(
            "key.spiderqueen_hungrycraft.free_attack",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(),
            CATEGORY);

    /** Unbound by default. */
    public static final KeyMapping BROOD_ABILITY = unbound("brood_ability");

    /** 亡者之盟 tier IV -- unbound by default. */
    public static final KeyMapping NECROMANCY_IV = new KeyMapping(
            "key.spiderqueen_hungrycraft.necromancy_iv",
            InputConstants.Type.KEYSYM,
            InputConstants.f_84822_.m_84873_(),
            SKILL_CATEGORY);

    /** 亡者之盟 tiers I-III, unbound by default. */
    public static final KeyMapping NECROMANCY_CONTRACT = unboundSkill("necromancy_i");
    /**
     * Field names differ from the key strings: NECROMANCY_STRIKE resolves to
     * key.spiderqueen_hungrycraft.necromancy_ii, so translations follow the string and not the
     * field name.
     */
    public static final KeyMapping NECROMANCY_STRIKE = unboundSkill("necromancy_ii");
    public static final KeyMapping NECROMANCY_RIDER = unboundSkill("necromancy_iii");

    /**
     * Builds an unbound mapping in CATEGORY from a short name: unbound("brood_ability") gives the
     * translation key key.spiderqueen_hungrycraft.brood_ability.
     */
    private static KeyMapping unbound(String name) {
        return new KeyMapping("key.spiderqueen_hungrycraft." + name,
                InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);
    }

    /**
     * Same as unbound but filed under SKILL_CATEGORY; as static methods, both helpers can be
     * called from the field initializers above even though they appear later in the class.
     */
    private static KeyMapping unboundSkill(String name) {
        return new KeyMapping("key.spiderqueen_hungrycraft." + name,
                InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), SKILL_CATEGORY);
    }

    /**
     * Only static members, so the class is never instantiated.
     */
    private HungryCraftKeyMappings() {
    }

    /**
     * Registers all 23 mappings declared above; a field left out of this list would not be listed
     * in the controls screen and its binding would not be saved.
     */
    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Among the mappings that have a default key, no two share a letter: V, R, G, X, B, N, Z,
        // H, J, K and Y are each used once.
        event.register(WEB_SHOT);
        event.register(EMPOWERED_ATTACK);
        event.register(WALL_CRAWL);
        event.register(BEAST_TRANSFORM);
        event.register(DEVOUR_REGURGITATE);
        event.register(SNIFF);
        event.register(SOULFIRE_BALL);
        event.register(SOULFIRE_BLADE);
        event.register(SOULFIRE_STEED);
        event.register(SOULFIRE_LONGSWORD);
        event.register(KNEEL);
        // Every mapping from here to the end starts unbound and only takes effect once the player
        // assigns it a key.
        event.register(BROOD_ABILITY);
        event.register(SELECT_VISIBLE);
        event.register(RALLY_HOME);
        event.register(SELECT_SAME_TYPES);
        event.register(CYCLE_ORDER);
        event.register(HOLD_SELECTED);
        event.register(FOLLOW_SELECTED);
        event.register(FREE_ATTACK);
        event.register(NECROMANCY_IV);
        event.register(NECROMANCY_CONTRACT);
        event.register(NECROMANCY_STRIKE);
        event.register(NECROMANCY_RIDER);
    }
}
