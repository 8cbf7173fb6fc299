/*
 * Gives a queen with an empty main hand bonus attack damage, an adjusted attack speed, and
 * bare-handed harvesting and break speed for certain blocks at stone-tool level. On the server,
 * once every 20 ticks, the player tick handler adds or removes two attribute modifiers to match
 * whether she is a bare-handed queen. The harvest and break-speed handlers both rely on
 * canUseStoneTools, which checks queen status, an empty hand and the block's tags. Fixed modifier
 * IDs let each later check find the modifiers it added before.
 */
package fensator.ability;

import java.util.UUID;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import fensator.FensaTor;
import fensator.player.QueenDataCapability;

// WHAT THE QUEEN'S HANDS DO: bare-handed she fights harder and mines like a stone tool.
@Mod.EventBusSubscriber(modid = FensaTor.MODID)
public final class QueenBody
{
    private QueenBody() {}

    // Recomputed once a second rather than every tick.
    private static final int CHECK_INTERVAL_TICKS = 20;

    private static final double UNARMED_ATTACK_DAMAGE = 4.0D;
    /**
     * This is added to attack speed, so it lowers her attack rate rather than raising it.
     */
    private static final double UNARMED_ATTACK_SPEED = -2.4D;

    private static final String UNARMED_MODIFIER_NAME = "spider_queen_unarmed";

    /**
     * Stable IDs let setModifier see that a modifier is already present, so repeated checks never
     * stack a second copy.
     */
    private static final UUID UNARMED_DAMAGE_MODIFIER_ID = UUID.fromString("6f1f2b6c-9a3d-4f8b-9c2e-1d5a7b3e4f60");
    private static final UUID UNARMED_SPEED_MODIFIER_ID = UUID.fromString("2c8d4e71-5b6a-4c3d-8e9f-a0b1c2d3e4f5");

    private static final float STONE_TOOL_SPEED = 4.0F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event)
    {
        Player player = event.player;
        // Only the END phase counts, so the work runs once per tick and not twice.
        if (event.phase != TickEvent.Phase.END)
        {
            return;
        }
        // Runs only on the server and only when the tick count is a multiple of 20, such as ticks
        // 0, 20 and 40, so a change of held item can take up to 19 ticks to show.
        if (player.m_9236_().m_5776_() || player.f_19797_ % CHECK_INTERVAL_TICKS != 0)
        {
            return;
        }

        updateUnarmedCombat(player);
    }

    public static void updateUnarmedCombat(Player player)
    {
        // Both modifiers follow this one flag, so damage and speed are granted or withdrawn at the
        // same check.
        boolean bareHandedQueen = QueenDataCapability.isQueen(player)
            && player.m_21205_().m_41619_();

        setModifier(player.m_21051_(Attributes.f_22281_), UNARMED_DAMAGE_MODIFIER_ID,
            UNARMED_ATTACK_DAMAGE, bareHandedQueen);
        setModifier(player.m_21051_(Attributes.f_22283_), UNARMED_SPEED_MODIFIER_ID,
            UNARMED_ATTACK_SPEED, bareHandedQueen);
    }

    // HUNGRYCRAFT: the queen's bare hands harvest what a stone tool could.
    //
    // This only grants: a harvest that was already possible is left untouched.
    @SubscribeEvent
    public static void onHarvestCheck(PlayerEvent.HarvestCheck event)
    {
        if (event.canHarvest())
        {
            return;
        }
        if (canUseStoneTools(event.getEntity(), event.getTargetBlock()))
        {
            event.setCanHarvest(true);
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event)
    {
        if (!canUseStoneTools(event.getEntity(), event.getState()))
        {
            return;
        }
        // Stone-tool speed, and no more: bare fists on iron or diamond stay bare fists.
        if (event.getNewSpeed() < STONE_TOOL_SPEED)
        {
            event.setNewSpeed(STONE_TOOL_SPEED);
        }
    }

    public static boolean canUseStoneTools(Player player, BlockState state)
    {
        if (!QueenDataCapability.isQueen(player) || !player.m_21205_().m_41619_())
        {
            return false;
        }
        // The block must carry one of these two tags, and the next check then refuses any block
        // that carries either of two further tags.
        if (!state.m_204336_(BlockTags.f_144282_) && !state.m_204336_(BlockTags.f_144280_))
        {
            return false;
        }
        return !state.m_204336_(BlockTags.f_144285_) && !state.m_204336_(BlockTags.f_144284_);
    }

    private static void setModifier(AttributeInstance attribute, UUID id, double amount, boolean wanted)
    {
        // A player without this attribute is skipped with no change.
        if (attribute == null)
        {
            return;
        }
        // Adding only when absent and removing only when present keeps each call idempotent.
        AttributeModifier existing = attribute.m_22111_(id);
        if (wanted)
        {
            if (existing == null)
            {
                attribute.m_22118_(new AttributeModifier(id, UNARMED_MODIFIER_NAME,
                    amount, AttributeModifier.Operation.ADDITION));
            }
        }
        else if (existing != null)
        {
            attribute.m_22120_(id);
        }
    }
}
