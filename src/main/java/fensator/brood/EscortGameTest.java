/*
 * Game tests for BroodEscort.relocate, which moves an owner's escorting followers to the owner.
 * allTypes spawns every supported entity type in the mod's namespace and relocates each in turn,
 * either locally or into the Nether. It checks that UUID, type, owner, follow order, health,
 * offhand stack and persistent data arrive intact with no copy left behind. Further tests cover a
 * mounted rider and horse crossing dimensions together, units that must stay home because of their
 * order or owner, and unloading that must keep the roster entry and the horse. Each test builds
 * its own fake owner with an empty follow roster, so the relocation counts reflect only the units
 * it tracks.
 */
package fensator.brood;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import fensator.FensaTor;
import fensator.compat.iceandfire.IceAndFireSupport;
import fensator.contract.ContractRegistry;
import fensator.contract.ContractRiderEntity;
import fensator.contract.ContractSkeletonEntity;
import fensator.contract.ContractWarHorse;
import fensator.faction.QueenOwnerProtection;
import fensator.knight.HeadlessKnightEntity;
import fensator.player.QueenDataCapability;
import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;

@PrefixGameTestTemplate(false)
@GameTestHolder("escort")
public class EscortGameTest {
    /**
     * A fresh random UUID gives each test its own owner profile.
     */
    private static ServerPlayer queen(ServerLevel level) {
        FakePlayer queen = FakePlayerFactory.get(level,
                new GameProfile(UUID.randomUUID(), "EscortTester"));
        // Emptying the follow roster makes relocate count only the units this test registers.
        QueenDataCapability.get(queen).orElseThrow()
                .followRoster().entries().clear();
        return queen;
    }

    /**
     * Builds a 31 by 31 solid layer one block below centre and clears 14 layers of air above it,
     * so arriving units have footing and room.
     */
    private static void floor(ServerLevel level, BlockPos centre) {
        for (int x = -15; x <= 15; x++) for (int z = -15; z <= 15; z++) {
            level.m_46597_(centre.m_7918_(x, -1, z),
                    Blocks.f_50069_.m_49966_());
            for (int y = 0; y < 14; y++) {
                level.m_46597_(centre.m_7918_(x, y, z),
                        Blocks.f_50016_.m_49966_());
            }
        }
    }

    /**
     * Sets the owner through each family's own API; an unsupported type throws, so the audit fails
     * loudly instead of skipping it.
     */
    private static void own(Entity entity, UUID owner) {
        if (entity instanceof SpiderMinionEntity spider) {
            spider.setOwnerUUID(owner);
        } else if (entity instanceof ContractSkeletonEntity skeleton) {
            skeleton.setQueenOwner(owner);
            // The deadline of 2,000,000 is later checked as the rider's expiry in the mounted
            // test, so contract units stay valid through the move.
            skeleton.setContractDeadline(2_000_000L, 47L);
        } else if (entity instanceof HeadlessKnightEntity knight) {
            knight.setQueenOwner(owner);
        } else if (entity instanceof InfestedIronGolemEntity golem) {
            golem.setOwnerUUID(owner);
        } else if (entity instanceof SoulfireDragonEntity dragon) {
            dragon.beginContract(owner, 2_000_000L);
        } else {
            throw new IllegalStateException("unhandled controllable type "
                    + entity.m_6095_());
        }
    }

    /**
     * Runs once per registered type, and each iteration fully removes its unit before the next
     * one, so every relocate should move exactly one entity.
     */
    private static void allTypes(GameTestHelper helper, boolean crossDimension) {
        ServerLevel source = helper.m_177100_();
        // Cross-dimension runs use the Nether at fixed coordinates, while local runs use a spot 24
        // blocks into the test structure; the floor is built where units arrive.
        ServerLevel destination = crossDimension
                ? source.m_7654_().m_129880_(Level.f_46429_) : source;
        BlockPos centre = crossDimension ? new BlockPos(1000, 200, 1000)
                : helper.m_177449_(new BlockPos(24, 1, 24));
        floor(destination, centre);
        ServerPlayer queen = queen(source);
        queen.m_146884_(Vec3.m_82539_(centre));
        int tested = 0;
        for (EntityType<?> type : ForgeRegistries.ENTITY_TYPES.getValues()) {
            // Only types in the mod's own namespace are audited; types that cannot be created or
            // that EscortUnits does not support are skipped.
            if (!"spiderqueen_hungrycraft".equals(ForgeRegistries.ENTITY_TYPES
                    .getKey(type).m_135827_())) continue;
            Entity entity = type.m_20615_(source);
            if (entity == null || !EscortUnits.supported(entity)) continue;
            // Dragon units only count when Ice and Fire is installed.
            if (entity instanceof SoulfireDragonEntity && !IceAndFireSupport.present()) continue;
            own(entity, queen.m_20148_());
            LivingEntity body = (LivingEntity) entity;
            // Half health, a three-item offhand stack and a custom tag of 47 give distinct values
            // to compare after the move.
            body.m_21153_(body.m_21233_() / 2f);
            body.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42616_, 3));
            body.getPersistentData().m_128405_("EscortIdentityTest", 47);
            // Without AI the body stays where it was placed, so only the escort moves it.
            ((Mob) entity).m_21557_(true);
            // The unit starts at 3,1,3 inside the structure, away from the owner, so a successful
            // relocate visibly moves it.
            entity.m_146884_(helper.m_177227_(new Vec3(3, 1, 3)));
            source.m_7967_(entity);
            UUID id = entity.m_20148_();
            float health = body.m_21223_();
            // The body must be findable by UUID before tracking, because the later assertions look
            // the unit up the same way.
            helper.m_246336_(source.m_8791_(id) == entity,
                    "registered body must be visible by UUID: " + type);
            EscortUnits.track(entity, queen);
            helper.m_246336_(EscortUnits.follows(entity, queen),
                    "test unit is a live follower: " + type
                            + " owner=" + QueenOwnerProtection.ownerOf(entity)
                            + " mode=" + EscortUnits.order(entity));
            // Exactly one transfer is expected; the message includes bounding box and passengers
            // to help diagnose types that fail.
            int transferred = BroodEscort.relocate(queen, destination);
            helper.m_246336_(transferred == 1, "must transfer registered type " + type
                    + " moved=" + transferred + " dimensions=" + entity.m_20191_()
                    + " passengers=" + entity.m_20197_());
            Entity moved = destination.m_8791_(id);
            helper.m_246336_(moved != null && moved.m_6095_() == type,
                    "same UUID/type must arrive: " + type);
            // 225 is 15 squared, so the unit must land within 15 blocks of the owner.
            helper.m_246336_(moved.m_20280_(queen) < 225,
                    "unit must arrive near owner: " + type);
            // Compares exact health, which passes only if the relocated body keeps the wounded
            // value set before spawning.
            helper.m_246336_(EscortUnits.follows(moved, queen)
                            && ((LivingEntity) moved).m_21223_() == health,
                    "owner/order/wounds retained: " + type);
            helper.m_246336_(moved.getPersistentData().m_128451_("EscortIdentityTest") == 47
                            && ((LivingEntity) moved).m_21206_().m_41613_() == 3,
                    "inventory and custom state retained: " + type);
            // Only a cross-dimension move can leave a copy in the source level.
            if (crossDimension) {
                helper.m_246336_(source.m_8791_(id) == null,
                        "no original duplicate: " + type);
            }
            // Discarding the unit and dropping it from the roster keeps the next iteration's
            // transfer count at one.
            moved.m_146870_();
            QueenDataCapability.get(queen).orElseThrow()
                    .followRoster().remove(id);
            tested++;
        }
        // At least 15 types must be exercised, so a registry or filter change that silently skips
        // families fails the test.
        helper.m_246336_(tested >= 15,
                "registry audit must cover all minion families, tested=" + tested);
        FensaTor.LOGGER.info("Escort registry audit: {} types, crossDimension={}",
                tested, crossDimension);
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "escort_all_local", m_177042_ = 200)
    public static void everyRegisteredCommandableTypeRelocates(GameTestHelper helper) {
        allTypes(helper, false);
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "escort_all_dimension", m_177042_ = 200)
    public static void everyRegisteredCommandableTypeCrossesDimensions(GameTestHelper helper) {
        allTypes(helper, true);
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "escort_pair", m_177042_ = 200)
    public static void mountedPairKeepsBothIdentitiesAcrossDimensions(GameTestHelper helper) {
        ServerLevel source = helper.m_177100_();
        ServerPlayer queen = queen(source);
        BlockPos start = helper.m_177449_(new BlockPos(24, 1, 24));
        floor(source, start);
        // Spawns the rider already mounted; the horse is found only as its vehicle.
        ContractRiderEntity rider = ContractRiderEntity.spawnPair(source, queen, start);
        helper.m_246336_(rider != null, "mounted unit spawned");
        ContractWarHorse horse = (ContractWarHorse) rider.m_20202_();
        UUID riderId = rider.m_20148_();
        UUID horseId = horse.m_20148_();
        // The second argument's meaning is not checked here; only the 2,000,000 expiry is asserted
        // later.
        rider.setContractDeadline(2_000_000L, 47L);
        horse.wearIronBarding();
        rider.m_21153_(3f);
        ServerLevel nether = source.m_7654_().m_129880_(Level.f_46429_);
        BlockPos end = new BlockPos(1100, 200, 1100);
        floor(nether, end);
        // The owner is moved to Nether coordinates, and the destination level is passed explicitly
        // to relocate.
        queen.m_146884_(Vec3.m_82539_(end));
        EscortUnits.track(rider, queen);
        // Only the rider is tracked, and the pair counts as one transfer.
        helper.m_246336_(BroodEscort.relocate(queen, nether) == 1,
                "mounted unit transferred");
        ContractRiderEntity moved = (ContractRiderEntity) nether.m_8791_(riderId);
        ContractWarHorse steed = (ContractWarHorse) nether.m_8791_(horseId);
        helper.m_246336_(moved != null && steed != null && moved.m_20202_() == steed,
                "same rider must remain on same horse");
        // Rider health 3, the contract expiry and the horse's barding must all survive the
        // dimension change.
        helper.m_246336_(moved.m_21223_() == 3f && moved.getExpiresAt() == 2_000_000L
                        && steed.isWearingBarding(),
                "wounds/deadline/barding retained: hp=" + moved.m_21223_()
                        + " deadline=" + moved.getExpiresAt()
                        + " barding=" + steed.isWearingBarding());
        helper.m_246336_(source.m_8791_(riderId) == null
                        && source.m_8791_(horseId) == null,
                "no originals left behind");
        moved.m_146870_();
        steed.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "escort_nonfollowers", m_177042_ = 60)
    public static void onlyOwnersFollowersTravel(GameTestHelper helper) {
        ServerPlayer queen = queen(helper.m_177100_());
        queen.m_146884_(helper.m_177227_(new Vec3(24, 1, 24)));
        // Each of these three orders must keep the golem in place even though it is owned and on
        // the roster.
        for (SpiderOrderMode mode : new SpiderOrderMode[] {
                SpiderOrderMode.HOLD, SpiderOrderMode.PATROL, SpiderOrderMode.FREE_ATTACK }) {
            InfestedIronGolemEntity body =
                    HungryCraftEntities.INFESTED_IRON_GOLEM.get().m_20615_(helper.m_177100_());
            body.setOwnerUUID(queen.m_20148_());
            body.setOrderMode(mode);
            body.m_146884_(helper.m_177227_(new Vec3(3, 1, 3)));
            helper.m_177100_().m_7967_(body);
            Vec3 before = body.m_20182_();
            // The roster entry is added directly instead of through track, so only the order mode
            // can stop the move.
            QueenDataCapability.get(queen).orElseThrow()
                    .followRoster().addOrTouch(body.m_20148_(),
                            helper.m_177100_().m_46472_(), body.m_146902_());
            // Relocate must report zero moves and the position must be exactly unchanged.
            helper.m_246336_(BroodEscort.relocate(queen) == 0
                            && body.m_20182_().equals(before),
                    "non-follow order must stay: " + mode);
            body.m_146870_();
        }
        ContractSkeletonEntity other = ContractRegistry.CONTRACT_SKELETON.get()
                .m_20615_(helper.m_177100_());
        // A random owner UUID means the skeleton belongs to someone else, although it sits in this
        // owner's roster.
        other.setQueenOwner(UUID.randomUUID());
        other.m_146884_(helper.m_177227_(new Vec3(3, 1, 3)));
        helper.m_177100_().m_7967_(other);
        Vec3 before = other.m_20182_();
        QueenDataCapability.get(queen).orElseThrow()
                .followRoster().addOrTouch(other.m_20148_(),
                        helper.m_177100_().m_46472_(), other.m_146902_());
        helper.m_246336_(BroodEscort.relocate(queen) == 0
                        && other.m_20182_().equals(before),
                "another owner's follower must stay");
        other.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "round9c_arena", m_177043_ = "escort_unload", m_177042_ = 60)
    public static void unloadingKeepsFollowerRecordAndMountedHorse(GameTestHelper helper) {
        ServerPlayer queen = queen(helper.m_177100_());
        // The anonymous subclass makes the spider resolve its owner player to the fake owner.
        BroodSpiderEntity spider = new BroodSpiderEntity(
                HungryCraftEntities.BROOD_SPIDER.get(), helper.m_177100_()) {
            @Override
            public Player getOwnerPlayer() {
                return queen;
            }
        };
        spider.setOwnerUUID(queen.m_20148_());
        spider.m_146884_(helper.m_177227_(new Vec3(3, 1, 3)));
        helper.m_177100_().m_7967_(spider);
        EscortUnits.track(spider, queen);
        // Removing with the unloaded-to-chunk reason must leave the spider's roster entry in
        // place, so it can be recovered later.
        spider.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        helper.m_246336_(QueenDataCapability.get(queen).orElseThrow()
                .followRoster().contains(spider.m_20148_()),
                "unload must keep recovery identity");

        ContractRiderEntity rider = ContractRiderEntity.spawnPair(
                helper.m_177100_(), queen, helper.m_177449_(new BlockPos(8, 1, 8)));
        Entity horse = rider.m_20202_();
        // The horse must not be removed along with the unloaded rider; the test then discards it
        // itself.
        rider.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        helper.m_246336_(!horse.m_213877_(), "unloading rider must not delete his horse");
        horse.m_146870_();
        helper.m_177412_();
    }
}
