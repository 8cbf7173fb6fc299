/*
 * Runs two kinds of game-level checks that compare soulfire dragons with Ice and Fire's own
 * dragons, and writes evidence files to the game directory's logs/round9e2-riding folder. stage()
 * makes a bone dragon from the staged item for one stage and raises it with SoulfireRising. It
 * then checks the stored original NBT, the fixed attributes and the riding qualification, kills
 * the dragon, and checks that the original corpse returns with its native fields intact. motion()
 * gives a soulfire dragon and a native fire dragon identical rider inputs for 140 steps and
 * asserts that their displacements match. The two tests share only the save helper.
 */
package fensator.compat.iceandfire;

import com.github.alexthe666.iceandfire.entity.EntityFireDragon;
import com.github.alexthe666.iceandfire.entity.IafEntityRegistry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

import fensator.diagnostics.SoulfireGroundRidingGameTest;
import fensator.necromancy.NecromancyDebugItem;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;
import fensator.soulfire.SoulfireDragonEntity;
import fensator.soulfire.SoulfireRising;

public final class SoulfireRidingNativeTests
{
    private SoulfireRidingNativeTests() {}

    /**
     * Creates the folder before writing so the first file of a run does not fail. An existing file
     * of the same name is overwritten, and any IOException is rethrown unchecked so the calling
     * test stops instead of ignoring a failed write.
     */
    private static void save(String file, String text)
    {
        try
        {
            Path root = FMLPaths.GAMEDIR.get().resolve("logs/round9e2-riding");
            Files.createDirectories(root);
            Files.writeString(root.resolve(file), text);
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /**
     * stage is 1-based: stage 1 picks the first entry of STAGED_BONE_DRAGONS, and 0 or a value
     * past the list's size throws before any callback is registered. The work is split over
     * callbacks registered with 4, 8 and 12, and each relies on values stored by the one before.
     */
    public static void stage(GameTestHelper helper, int stage)
    {
        ServerLevel level = helper.m_177100_();
        for (int x = 0; x < 48; x++)
            for (int z = 0; z < 48; z++)
                helper.m_177245_(new BlockPos(x, 0, z), Blocks.f_50069_);
        SoulfireGroundRidingGameTest.LocalDriver queen =
                new SoulfireGroundRidingGameTest.LocalDriver(level);
        queen.m_143403_(GameType.CREATIVE);
        queen.m_20242_(true);
        queen.m_146884_(Vec3.m_82539_(helper.m_177449_(new BlockPos(15, 1, 15))));
        queen.m_146922_(0.0F);
        queen.m_146926_(0.0F);
        level.m_7967_(queen);
        Item item = HungryCraftItems.STAGED_BONE_DRAGONS.get(stage - 1).get();
        queen.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        // UUIDs of every entity present before the item is used, so the search in the first
        // callback only accepts an entity the item created.
        HashSet<UUID> existing = new HashSet<>();
        for (Entity entity : level.m_8583_())
            existing.add(entity.m_20148_());
        item.m_7203_(level, queen, InteractionHand.MAIN_HAND);
        // One-element arrays let the lambdas, which may capture only effectively final locals,
        // hand the corpse, its original tag and the raised dragon on to later callbacks.
        final Entity[] bone = {null};
        final CompoundTag[] original = {null};
        final SoulfireDragonEntity[] unit = {null};
        helper.m_177127_(4L, () -> {
            for (Entity candidate : level.m_8583_())
                if (!existing.contains(candidate.m_20148_())
                        && candidate.m_20270_(queen) < 24.0F
                        && IceAndFireSupport.isBoneDragon(candidate)
                        && IceAndFireSupport.boneRecord(candidate).stage() == stage)
                {
                    bone[0] = candidate;
                    break;
                }
            helper.m_246336_(bone[0] != null, "registered item creates a real I&F corpse");
            IceAndFireSupport.BoneRecord record = IceAndFireSupport.boneRecord(bone[0]);
            original[0] = record.state().m_6426_();
            // AgeTicks becomes whole days by integer division, so 1,210,000 / 24000 = 50 and any
            // tick count within the same day matches representativeAgeDays.
            helper.m_246336_(record.stage() == stage
                    && original[0].m_128451_("AgeTicks") / 24000
                    == ((NecromancyDebugItem) item).representativeAgeDays(), "native age/stage");
            save("stage-" + stage + "-before.snbt", original[0].toString());
            SoulfireRising.Rising raised = SoulfireRising.raise(queen, bone[0]);
            unit[0] = raised.dragon();
            helper.m_246336_(raised.report().ok() && unit[0] != null,
                    "real contract conversion");
            SoulfireDragonEntity dragon = unit[0];
            helper.m_246336_(dragon.getStage() == stage
                    && dragon.getOriginalBone().equals(original[0]), "source NBT preserved");
            helper.m_246336_(dragon.m_21233_() == 100.0F
                    && dragon.m_21133_(Attributes.f_22281_) == 10.0, "existing fixed attribute mapping");
            queen.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        });
        helper.m_177127_(8L, () -> {
            SoulfireDragonEntity dragon = unit[0];
            dragon.m_6853_(true);
            dragon.m_6071_(queen, InteractionHand.MAIN_HAND);
            // Stages 3 and above must end with the driver riding; stages 1 and 2 must not.
            helper.m_246336_(queen.m_20159_() == (stage >= 3),
                    "native-raised riding qualification");
            save("stage-" + stage + "-result.json",
                    "{\"stage\":" + stage
                            + ",\"ageDays\":" + original[0].m_128451_("AgeTicks") / 24000
                            + ",\"modelScale\":" + dragon.stageScale()
                            + ",\"health\":" + dragon.m_21233_()
                            + ",\"attack\":" + dragon.m_21133_(Attributes.f_22281_)
                            + ",\"riding\":" + queen.m_20159_() + "}");
            queen.m_8127_();
            dragon.m_6667_(level.m_269111_().m_269264_());
        });
        helper.m_177127_(12L, () -> {
            Entity restored = level.m_8791_(bone[0].m_20148_());
            helper.m_246336_(restored != null && IceAndFireSupport.isBoneDragon(restored),
                    "death restores actual original dragon");
            CompoundTag after = IceAndFireSupport.boneRecord(restored).state();
            save("stage-" + stage + "-after.snbt", after.toString());
            // Only these five keys are compared, so other keys of the restored state may differ
            // without failing the test.
            for (String key : new String[] {"AgeTicks", "Gender", "Variant", "DeathStage", "Attributes"})
                helper.m_246336_(Objects.equals(original[0].m_128423_(key), after.m_128423_(key)),
                        "restored native field " + key);
            restored.m_146870_();
            queen.m_146870_();
            helper.m_177412_();
        });
    }

    /**
     * x and z are the rider inputs applied to both riders for ticks 1 to 100. Ticks 101 to 140 run
     * with zero input, so the check also covers how both dragons come to rest.
     */
    public static void motion(GameTestHelper helper, float x, float z)
    {
        // The loop covers -48 through 95 on both axes, 144 by 144 positions at height 0.
        for (int dx = -48; dx < 96; dx++)
            for (int dz = -48; dz < 96; dz++)
                helper.m_177245_(new BlockPos(dx, 0, dz), Blocks.f_50069_);
        ServerLevel level = helper.m_177100_();
        SoulfireGroundRidingGameTest.LocalDriver rider =
                new SoulfireGroundRidingGameTest.LocalDriver(level);
        SoulfireGroundRidingGameTest.LocalDriver nativeRider =
                new SoulfireGroundRidingGameTest.LocalDriver(level);
        SoulfireDragonEntity soul =
                HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(level);
        soul.setStage(4);
        EntityFireDragon nativeDragon =
                IafEntityRegistry.FIRE_DRAGON.get().m_20615_(level);
        nativeDragon.growDragon(75);
        soul.beginContract(rider.m_20148_(), level.m_46467_() + 2400L);
        nativeDragon.m_7105_(true);
        nativeDragon.m_21816_(nativeRider.m_20148_());
        nativeDragon.m_21839_(false);
        nativeDragon.m_21557_(true);
        Vec3 origin = Vec3.m_82539_(helper.m_177449_(new BlockPos(20, 1, 20)));
        soul.m_146884_(origin);
        // Each dragon's position is later measured against its own start, so this 12-block z
        // offset cancels out of the error.
        nativeDragon.m_146884_(origin.m_82520_(0.0, 0.0, 12.0));
        soul.m_6853_(true);
        nativeDragon.m_6853_(true);
        rider.m_7998_(soul, true);
        nativeRider.m_7998_(nativeDragon, true);
        // Gives the native dragon the soulfire dragon's value for this attribute, so both start
        // from the same number.
        nativeDragon.m_21051_(Attributes.f_22279_)
                .m_22100_(soul.m_21133_(Attributes.f_22279_));
        nativeRider.f_20900_ = x;
        rider.f_20900_ = x;
        nativeRider.f_20902_ = z;
        rider.f_20902_ = z;
        StringBuilder rows = new StringBuilder("tick,soulX,soulZ,nativeX,nativeZ,error\n");
        for (int tick = 1; tick <= 140; tick++)
        {
            // Tick 101 is the first step with zero input.
            if (tick == 101)
            {
                nativeRider.f_20900_ = 0.0F;
                rider.f_20900_ = 0.0F;
                nativeRider.f_20902_ = 0.0F;
                rider.f_20902_ = 0.0F;
            }
            soul.m_7023_(Vec3.f_82478_);
            nativeDragon.m_7023_(Vec3.f_82478_);
            Vec3 soulPos = soul.m_20182_().m_82546_(origin);
            Vec3 nativePos = nativeDragon.m_20182_().m_82546_(origin.m_82520_(0.0, 0.0, 12.0));
            // The error is the distance between the two offsets. With a tolerance of 0.00001 the
            // paths must agree almost exactly on every tick, and the first tick that does not
            // fails the test and reports its error value.
            double error = soulPos.m_82546_(nativePos).m_82553_();
            rows.append(tick).append(',').append(soulPos.f_82479_).append(',').append(soulPos.f_82481_)
                    .append(',').append(nativePos.f_82479_).append(',').append(nativePos.f_82481_)
                    .append(',').append(error).append('\n');
            helper.m_246336_(error < 0.00001D, "actual beta-5 ground travel equivalence tick "
                    + tick + " error=" + error);
        }
        // The CSV holds a header and 140 rows, and its name includes x and z so each input pair
        // writes a separate file.
        save("native-motion-" + x + "-" + z + ".csv", rows.toString());
        soul.m_146870_();
        nativeDragon.m_146870_();
        helper.m_177412_();
    }
}
