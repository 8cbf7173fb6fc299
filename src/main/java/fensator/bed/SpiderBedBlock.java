/*
 * A block whose state holds one axis property, defaulting to Y and set on placement from the axis
 * of the placement context's direction. Using the block hands off to SpiderBedInteraction.
 * Entities inside it get STUCK_MULTIPLIER unless WebAffinity calls them web-native. Respawn
 * lookups go to SpiderBedRespawn with the stored axis.
 */
package fensator.bed;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import fensator.web.WebAffinity;

public class SpiderBedBlock extends Block {
    public static final float HARDNESS = 0.3F;
    public static final float EXPLOSION_RESISTANCE = 0.3F;
    /**
     * Shared with SpiderBedRitual, which sets it to the normal of the plane a bed forms in, and
     * with SpiderBedRespawn, which uses it to pick which two sides to test first.
     */
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61365_;
    /**
     * Factors are x, y, z: horizontal motion is scaled by 0.25 and vertical motion by 0.05, so
     * falling or climbing through the bed is damped far more than walking.
     */
    public static final Vec3 STUCK_MULTIPLIER = new Vec3(0.25D, 0.05D, 0.25D);

    public SpiderBedBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state can only set AXIS because the state-definition method below registers
        // the property on the builder.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(AXIS);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The state keeps only the axis and drops the sign, so placing toward east or west gives
        // the same X state.
        return this.m_49966_().m_61124_(AXIS, context.m_43719_().m_122434_());
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        return SpiderBedInteraction.use(level, pos, player);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Web-native entities return before any slowdown, so they move through the bed freely.
        if (WebAffinity.isWebNative(entity)) {
            return;
        }
        entity.m_7601_(state, STUCK_MULTIPLIER);
    }

    @Override
    public Optional<Vec3> getRespawnPosition(
            BlockState state,
            EntityType<?> type,
            LevelReader levelReader,
            BlockPos pos,
            float orientation,
            @Nullable LivingEntity entity
    ) {
        // A non-server reader or a level that fails BedBlock's check yields no respawn position.
        // This is the same check that makes SpiderBedInteraction explode the bed, so in that case
        // the bed gives neither a respawn nor a sleep.
        if (!(levelReader instanceof ServerLevel level) || !BedBlock.m_49488_(level)) {
            return Optional.empty();
        }
        return SpiderBedRespawn.findSafePosition(
                type,
                level,
                pos,
                state.m_61143_(AXIS)
        );
    }
}
