/*
 * Draws an inspect panel near the left edge of the screen for the entity that QueenScepterVisuals
 * reports as hovered. render tries three cases in a fixed order: a SoulfireDragonEntity whose
 * m_21805_ matches the player's UUID, then any LivingEntity whose ClientNecromancyState mirror
 * reports mine(), then a CommandableMinion owned by the player. Each case builds a List<Component>
 * whose first entry is the title. renderPanel or renderRankPanel then measures the widest line,
 * fills a background and draws the lines one LINE_HEIGHT apart. The line builders share text() for
 * translated entries and roman() for effect levels.
 */
package fensator.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffectUtil;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import fensator.brood.CommandableMinion;
import fensator.brood.InfestedSteveEntity;
import fensator.brood.SpiderOrderMode;
import fensator.compat.iceandfire.ClientNecromancyState;
import fensator.compat.iceandfire.NecromancyContract;
import fensator.contract.ContractSkeletonEntity;
import fensator.soulfire.SoulfireDragonEntity;

/** Shows the Inspect data for an owned unit or dragon the player looks at in first person. */
@OnlyIn(Dist.CLIENT)
public final class SpiderInspectHud implements IGuiOverlay {
    /**
     * ARGB fill behind the panel; the high byte 0x90 makes it partly see-through, while both text
     * colours use full 0xff alpha.
     */
    private static final int BACKGROUND = 0x90101010;
    private static final int TITLE_COLOUR = 0xffe9c46a;
    private static final int VALUE_COLOUR = 0xffffffff;
    /**
     * Vertical step between lines; the background spans lines.size() times this, plus 4 above the
     * first line and 2 below the last.
     */
    private static final int LINE_HEIGHT = 10;

    /** Glyph size and the gap between it and the title line's first letter. */
    private static final int RANK_ICON_SIZE = 16;

    /**
     * With an icon, the title line is pushed right by RANK_ICON_SIZE plus this gap, so 16 + 2 = 18
     * pixels.
     */
    private static final int RANK_ICON_GAP = 2;

    /** How far the glyph reaches above the panel's top edge. */
    private static final int RANK_ICON_OVERHANG = 4;

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int width, int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing is drawn unless f_91074_ and f_91073_ are set and f_91080_ is null.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) {
            return;
        }
        // The target is fetched before the m_90612_ check below, but it is only used once that
        // check passes.
        Entity target = QueenScepterVisuals.hoveredTarget(minecraft.f_91073_);
        if (!minecraft.f_91066_.m_92176_().m_90612_()) {
            return;
        }
        // A null target, or one failing m_6084_ or passing m_213877_, draws nothing.
        if (target == null || !target.m_6084_() || target.m_213877_()) {
            return;
        }
        // A Soulfire dragon is handled here and never falls through: if its m_21805_ differs from
        // the player's UUID, nothing is drawn, even when a mirror or minion check later on would
        // have matched.
        if (target instanceof SoulfireDragonEntity dragon) {
            if (player.m_20148_().equals(dragon.m_21805_()))
                renderRankPanel(minecraft, graphics, dragon.getRank().icon(), linesForSoulfire(dragon), height);
            return;
        }
        // A reanimated dragon is known through the client's necromancy mirror.
        ClientNecromancyState.Mirror mirror = ClientNecromancyState.of(target.m_19879_());
        // The mirror must exist and report mine(), and the target must be a LivingEntity; this
        // panel carries no rank glyph.
        if (mirror != null && mirror.mine() && target instanceof LivingEntity living) {
            renderPanel(minecraft, graphics, linesForDragon(living, mirror), height);
            return;
        }
        // Last case: only a CommandableMinion whose isOwnedBy accepts this player reaches the
        // panel.
        if (!(target instanceof CommandableMinion unit) || !unit.isOwnedBy(player)) {
            return;
        }
        renderRankPanel(minecraft, graphics, unit.getRank().icon(), linesForUnit(unit), height);
    }

    /**
     * Sizes the background to the widest line, so the panel grows with the translated text.
     * Example: line widths 60 and 90 on a screen 240 high give width 90 and top max(24, 80) = 80,
     * so the fill runs from (4, 76) to (104, 102). The first line uses TITLE_COLOUR and the rest
     * use VALUE_COLOUR.
     */
    private static void renderPanel(Minecraft minecraft, GuiGraphics graphics, List<Component> lines, int height) {
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, minecraft.f_91062_.m_92852_(line));
        }
        int left = 8;
        // The panel starts a third of the way down, but never above y 24, so on short screens it
        // stays below the top.
        int top = Math.max(24, height / 3);
        graphics.m_280509_(left - 4, top - 4, left + width + 6, top + lines.size() * LINE_HEIGHT + 2, BACKGROUND);
        for (int index = 0; index < lines.size(); index++) {
            graphics.m_280614_(minecraft.f_91062_, lines.get(index), left, top + index * LINE_HEIGHT,
                    index == 0 ? TITLE_COLOUR : VALUE_COLOUR, true);
        }
    }

    /**
     * renderPanel for a unit carrying a rank glyph. The glyph sits at the panel's
     * left edge and the title line is set in from it; a null icon leaves the plain
     * panel.
     */
    private static void renderRankPanel(
        Minecraft minecraft, GuiGraphics graphics, ResourceLocation icon, List<Component> lines, int height
    ) {
        // Every line's background width grows by indent, even though only the title line is drawn
        // indented. Example: with an icon and a widest line of 90, the fill's right edge is 8 + 90
        // + 18 + 6 = 122.
        int indent = (icon == null) ? 0 : RANK_ICON_SIZE + RANK_ICON_GAP;
        int width = 0;
        for (Component line : lines) {
            width = Math.max(width, minecraft.f_91062_.m_92852_(line));
        }
        int left = 8;
        int top = Math.max(24, height / 3);
        graphics.m_280509_(left - 4, top - 4, left + width + indent + 6, top + lines.size() * LINE_HEIGHT + 2, BACKGROUND);
        if (icon != null) {
            // The whole 16 by 16 texture is drawn at the panel's left, RANK_ICON_OVERHANG pixels
            // above the first text row, which puts its top level with the background's top - 4
            // edge.
            graphics.m_280163_(
                icon, left, top - RANK_ICON_OVERHANG, 0.0F, 0.0F,
                RANK_ICON_SIZE, RANK_ICON_SIZE, RANK_ICON_SIZE, RANK_ICON_SIZE
            );
        }
        for (int index = 0; index < lines.size(); index++) {
            // Only index 0 is shifted right by indent to clear the glyph; every other line starts
            // at left.
            graphics.m_280614_(
                minecraft.f_91062_, lines.get(index), (index == 0) ? left + indent : left, top + index * LINE_HEIGHT,
                index == 0 ? TITLE_COLOUR : VALUE_COLOUR, true
            );
        }
    }

    /**
     * Line order is name, health, armour, order mode, task, one line per effect, then the breath
     * skill. Health values are cast to int, so 19.7 of 20.0 shows as 19 / 20.
     */
    static List<Component> linesForSoulfire(SoulfireDragonEntity dragon) {
        List<Component> lines = new ArrayList<>();
        lines.add(dragon.m_5446_());
        lines.add(text("hud.spiderqueen_hungrycraft.health", (int) dragon.m_21223_(), (int) dragon.m_21233_()));
        lines.add(text("hud.spiderqueen_hungrycraft.armor", dragon.m_21230_()));
        lines.add(text("hud.spiderqueen_hungrycraft.order", Component.m_237115_(dragon.getOrderMode().translationKey())));
        // The switch expression has no default, so a new task constant stops this from compiling
        // until it is given a key here.
        String task = switch (dragon.getInspectTask()) {
            case NONE -> "hud.spiderqueen_hungrycraft.task_none";
            case MOVE -> "hud.spiderqueen_hungrycraft.task_move";
            case ATTACK -> "hud.spiderqueen_hungrycraft.task_attack";
            case BOMBARD -> "hud.spiderqueen_hungrycraft.task_bombard";
        };
        lines.add(text("hud.spiderqueen_hungrycraft.task", Component.m_237115_(task)));
        // Adds one line per entry of m_21220_, showing m_19482_, the level from roman(m_19564_)
        // and MobEffectUtil.m_267641_ with a 1.0F factor; an empty collection adds no lines.
        for (MobEffectInstance effect : dragon.m_21220_()) {
            lines.add(text(
                "hud.spiderqueen_hungrycraft.effect",
                effect.m_19544_().m_19482_(),
                roman(effect.m_19564_()),
                MobEffectUtil.m_267641_(effect, 1.0F)
            ));
        }
        // isBreathing chooses active over ready; this dragon line has no cooldown state.
        lines.add(text(
            "hud.spiderqueen_hungrycraft.skill_state",
            Component.m_237115_("hud.spiderqueen_hungrycraft.soulfire_skill"),
            Component.m_237115_(dragon.isBreathing()
                ? "hud.spiderqueen_hungrycraft.ability_active"
                : "hud.spiderqueen_hungrycraft.ability_ready")
        ));
        return lines;
    }

    /**
     * The Hud of a reanimated dragon: health and armour come from the entity
     * itself, while stance, order and breath come from the client's necromancy
     * mirror, indexed into the enums. Out-of-range indices are skipped.
     */
    private static List<Component> linesForDragon(LivingEntity dragon, ClientNecromancyState.Mirror mirror) {
        List<Component> lines = new ArrayList<>();
        lines.add(dragon.m_5446_());
        lines.add(text("hud.spiderqueen_hungrycraft.health", (int) dragon.m_21223_(), (int) dragon.m_21233_()));
        lines.add(text("hud.spiderqueen_hungrycraft.armor", dragon.m_21230_()));
        SpiderOrderMode[] stances = SpiderOrderMode.values();
        NecromancyContract.Order[] orders = NecromancyContract.Order.values();
        // The bounds checks keep a bad index from throwing. A stance of -1, or one past the last
        // SpiderOrderMode, simply drops the order line and leaves the panel one line shorter; the
        // order index works the same way.
        if (mirror.stance() >= 0 && mirror.stance() < stances.length) {
            lines.add(text("hud.spiderqueen_hungrycraft.order",
                Component.m_237115_(stances[mirror.stance()].translationKey())));
        }
        if (mirror.order() >= 0 && mirror.order() < orders.length) {
            lines.add(text("hud.spiderqueen_hungrycraft.task",
                Component.m_237115_(errandKey(orders[mirror.order()]))));
        }
        // Without breath, the skill line says none and the method returns early. With breath, the
        // line always reads ready, because no active or cooldown flag is read here.
        if (!mirror.canBreathe()) {
            lines.add(text("hud.spiderqueen_hungrycraft.skill",
                Component.m_237115_("hud.spiderqueen_hungrycraft.skill.none")));
            return lines;
        }
        lines.add(text("hud.spiderqueen_hungrycraft.skill_state",
            Component.m_237115_("hud.spiderqueen_hungrycraft.dragon_skill"),
            Component.m_237115_("hud.spiderqueen_hungrycraft.ability_ready")));
        return lines;
    }

    /**
     * Maps a necromancy order onto the same task keys the Soulfire panel uses, so NONE, MOVE,
     * ATTACK and BOMBARD read the same on both.
     */
    private static String errandKey(NecromancyContract.Order order) {
        return switch (order) {
            case NONE -> "hud.spiderqueen_hungrycraft.task_none";
            case MOVE -> "hud.spiderqueen_hungrycraft.task_move";
            case ATTACK -> "hud.spiderqueen_hungrycraft.task_attack";
            case BOMBARD -> "hud.spiderqueen_hungrycraft.task_bombard";
        };
    }

    private static List<Component> linesForContract(ContractSkeletonEntity contract) {
        List<Component> lines = new ArrayList<>();
        lines.add(contract.m_5446_());
        lines.add(text("hud.spiderqueen_hungrycraft.health", (int) contract.m_21223_(), (int) contract.m_21233_()));
        lines.add(text("hud.spiderqueen_hungrycraft.armor", contract.m_21230_()));
        lines.add(text("hud.spiderqueen_hungrycraft.order", Component.m_237115_(contract.getOrderMode().translationKey())));
        lines.add(text(
            "hud.spiderqueen_hungrycraft.task",
            Component.m_237115_(
                contract.getForcedTarget() != null ? "hud.spiderqueen_hungrycraft.task_attack"
                    : "hud.spiderqueen_hungrycraft.task_none"
            )
        ));
        for (MobEffectInstance effect : contract.m_21220_()) {
            lines.add(text(
                "hud.spiderqueen_hungrycraft.effect",
                effect.m_19544_().m_19482_(),
                roman(effect.m_19564_()),
                MobEffectUtil.m_267641_(effect, 1.0F)
            ));
        }
        lines.add(text("hud.spiderqueen_hungrycraft.skill", Component.m_237115_("skill.spiderqueen_hungrycraft.necromancy_i")));
        return lines;
    }

    /**
     * Unlike the dragon builders, this one takes its stats from asMinion(), while order, target
     * and ability come from the CommandableMinion itself.
     */
    private static List<Component> linesForUnit(CommandableMinion unit) {
        LivingEntity body = unit.asMinion();
        List<Component> lines = new ArrayList<>();
        lines.add(body.m_5446_());
        lines.add(text("hud.spiderqueen_hungrycraft.health", (int) body.m_21223_(), (int) body.m_21233_()));
        lines.add(text("hud.spiderqueen_hungrycraft.armor", body.m_21230_()));
        if (body instanceof InfestedSteveEntity steve) {
            // Infested Steves also show how many golden apples they carry.
            lines.add(text("hud.spiderqueen_hungrycraft.medicine", steve.visibleGoldenAppleCount()));
        }
        lines.add(text("hud.spiderqueen_hungrycraft.order", Component.m_237115_(unit.getOrderMode().translationKey())));
        // The task line only tells attack, when getForcedTarget() is non-null, from none; move and
        // bombard never appear for units.
        lines.add(text(
            "hud.spiderqueen_hungrycraft.task",
            Component.m_237115_(
                unit.getForcedTarget() != null ? "hud.spiderqueen_hungrycraft.task_attack"
                    : "hud.spiderqueen_hungrycraft.task_none"
            )
        ));
        for (MobEffectInstance effect : body.m_21220_()) {
            lines.add(text(
                "hud.spiderqueen_hungrycraft.effect",
                effect.m_19544_().m_19482_(),
                roman(effect.m_19564_()),
                MobEffectUtil.m_267641_(effect, 1.0F)
            ));
        }
        lines.add(abilityLine(unit));
        return lines;
    }

    /**
     * Checks run in priority order. No ability name gives the none line. An active ability shows
     * active whatever its cooldown. A positive cooldown shows seconds. Anything else shows the
     * detail, or ready when the detail is null; for example, cooldown 0 with a null detail yields
     * ability_ready.
     */
    private static Component abilityLine(CommandableMinion unit) {
        Component ability = unit.getUnitAbilityName();
        if (ability == null) {
            return text("hud.spiderqueen_hungrycraft.skill", Component.m_237115_("hud.spiderqueen_hungrycraft.skill.none"));
        }
        if (unit.isUnitAbilityActive()) {
            return text(
                "hud.spiderqueen_hungrycraft.skill_state",
                ability,
                Component.m_237115_("hud.spiderqueen_hungrycraft.ability_active")
            );
        }
        // A cooldown of zero or less counts as ready.
        int cooldown = unit.getUnitAbilityCooldownSeconds();
        if (cooldown > 0) {
            return text(
                "hud.spiderqueen_hungrycraft.skill_state",
                ability,
                Component.m_237110_("hud.spiderqueen_hungrycraft.ability_cooldown", cooldown)
            );
        }
        // A ready ability shows its detail when it has one.
        Component detail = unit.getUnitAbilityDetail();
        return text(
            "hud.spiderqueen_hungrycraft.skill_state",
            ability,
            detail != null ? detail : Component.m_237115_("hud.spiderqueen_hungrycraft.ability_ready")
        );
    }

    /**
     * Shared shorthand for a translatable component with format arguments, used for every line
     * except the entity name titles.
     */
    private static Component text(String key, Object... arguments) {
        return Component.m_237110_(key, arguments);
    }

    private static String roman(int amplifier) {
        return switch (amplifier) {
            case 0 -> "I";
            case 1 -> "II";
            case 2 -> "III";
            case 3 -> "IV";
            case 4 -> "V";
            case 5 -> "VI";
            default -> Integer.toString(amplifier + 1);
        };
    }
}
