/*
 * Spawns a fire-type bone dragon through IceAndFireSupport when the item is used on a block or in
 * the air. The awakened flag set at construction picks the dormant or awakened spawn. Both use
 * paths go through spawn, which runs the creative and side checks, then the cooldown, the support
 * check, the spawn itself and logging of the probe report, before messaging the player through
 * tell. The tooltip reads the same flags and adds an age line only for the creative-only variant.
 */
package fensator.necromancy;

import com.mojang.logging.LogUtils;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.compat.iceandfire.ProbeReport;

/**
 * Debug item that spawns a bone dragon (dormant or awakened) through the
 * Ice and Fire compatibility layer. A short server-side cooldown prevents
 * accidental use spam.
 */
public class NecromancyDebugItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Passed only to the awakened spawn; the dormant spawn takes no contract length.
     */
    private static final int CONTRACT_TICKS = 12000;
    private static final String DRAGON_TYPE = "fire";
    private static final int AGE_DAYS = 75;
    /**
     * Cooldown length in ticks, started on each server-side attempt that passes the creative check
     * and is not already cooling down; it is also the number handed to the awakened success
     * message.
     */
    private static final int COOLDOWN_TICKS = 10;

    private final boolean awakened;
    /**
     * Fixed at AGE_DAYS (75) for the variants built with a boolean; the creative-only variant
     * keeps the age given to its constructor, which goes to either spawn and appears in its
     * tooltip.
     */
    private final int ageDays;
    private final boolean creativeOnly;

    /** Dormant or awakened variant, usable outside creative mode. */
    public NecromancyDebugItem(boolean awakened, Properties properties) {
        super(properties);
        this.awakened = awakened;
        this.ageDays = AGE_DAYS;
        this.creativeOnly = false;
    }

    /** Creative-only variant for a given representative age. */
    public NecromancyDebugItem(int ageDays, Properties properties) {
        super(properties);
        // The creative-only variant is always dormant, so its use spawns through spawnBoneDragon.
        this.awakened = false;
        this.ageDays = ageDays;
        this.creativeOnly = true;
    }

    public int representativeAgeDays() {
        return ageDays;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        // A use on a block with no player passes without spawning; otherwise true from spawn maps
        // to SUCCESS and false to FAIL.
        return spawn(context.m_43725_(), player) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        boolean placed = spawn(level, player);
        return new InteractionResultHolder<>(placed ? InteractionResult.SUCCESS : InteractionResult.FAIL,
                player.m_21120_(hand));
    }

    // The spawn happens on the server only; client-side calls return true so
    // the use animation still plays.
    private boolean spawn(Level level, Player player) {
        // This check runs before the side check, so when m_7500_ is false a creative-only item
        // fails on the client as well as the server.
        if (creativeOnly && !player.m_7500_()) return false;
        if (!(level instanceof ServerLevel) || !(player instanceof ServerPlayer queen)) return true;

        if (queen.m_36335_().m_41519_(this)) return false;
        // The cooldown starts before the support check, so even a use that ends in no_support or
        // debug_failed blocks another attempt for 10 ticks.
        queen.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        if (!IceAndFireSupport.present()) {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.no_support"));
            return false;
        }

        ProbeReport report = awakened
                ? IceAndFireSupport.spawnSoulfireDragon(queen, DRAGON_TYPE, ageDays, CONTRACT_TICKS)
                : IceAndFireSupport.spawnBoneDragon(queen, DRAGON_TYPE, ageDays);
        // Probe diagnostics go to the server log, one line each.
        for (String line : report.lines()) {
            LOGGER.info("{} {}", "[HungryCraft/IceFireProbe]", line);
        }
        // A failed report still has all its lines logged first; the player gets only the generic
        // failure message.
        if (!report.ok()) {
            tell(queen, Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.debug_failed"));
            return false;
        }
        tell(queen, awakened
                ? Component.m_237110_("message.spiderqueen_hungrycraft.necromancy.debug_awakened",
                COOLDOWN_TICKS)
                : Component.m_237115_("message.spiderqueen_hungrycraft.necromancy.debug_dormant"));
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        // Lines go in this order: the age line (creative-only), then the description, then the
        // darker recipe hint.
        if (creativeOnly) {
            lines.add(Component.m_237110_("item.spiderqueen_hungrycraft.bone_dragon_stage.age", ageDays)
                    .m_130940_(ChatFormatting.GRAY));
        }
        lines.add(Component.m_237115_(awakened
                ? "item.spiderqueen_hungrycraft.awakened_bone_dragon.desc"
                : "item.spiderqueen_hungrycraft.dormant_bone_dragon.desc").m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237115_("item.spiderqueen_hungrycraft.bone_dragon_debug.recipe")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void tell(ServerPlayer queen, Component message) {
        // Messages are dropped when f_8906_ is null; the spawn result is unaffected.
        if (queen.f_8906_ != null) queen.m_5661_(message, true);
    }
}
