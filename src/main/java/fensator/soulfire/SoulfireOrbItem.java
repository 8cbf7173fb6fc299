/*
 * Holds one permanent soulfire dragon inside the item's NBT and moves it between the world, the
 * item and the permanent ledger. Capture starts when the player uses the orb on a dragon and
 * release starts when the player uses it on a block, which hands the work to SoulfireOrbRelease.
 * Every accessor goes through isOccupied, so a partly written tag reads as an empty orb. Each
 * player-facing path checks SoulfireAvailability first, so when support is missing the orb refuses
 * even when it is empty. Capture writes the item, then the ledger, and only then removes the
 * dragon from the world.
 */
package fensator.soulfire;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import fensator.FensaTor;

/**
 * The storage orb.
 *
 * <p>A permanent soulfire dragon is kept in the item's NBT: its saved entity data, contract, owner
 * and name. Using the orb on a block releases the dragon beside the clicked face.
 *
 * <p>While stored, the unit is recorded in {@link SoulfirePermanentLedger} as STORED.
 */
public class SoulfireOrbItem extends Item {
    /**
     * occupy and empty both write this version, so even an emptied orb keeps a version key.
     */
    public static final int DATA_VERSION = 1;
    public static final int NO_STALE_THRESHOLD = -1;

    /**
     * All keys live flat in the stack's root tag next to any other data; empty removes all of them
     * except the version and leaves other keys alone.
     */
    private static final String KEY_VERSION = "OrbDataVersion";
    private static final String KEY_OCCUPIED = "OrbOccupied";
    private static final String KEY_CONTRACT_ID = "OrbContractId";
    private static final String KEY_OWNER = "OrbOwner";
    private static final String KEY_TYPE = "OrbEntityType";
    private static final String KEY_ENTITY = "OrbEntity";
    private static final String KEY_NAME = "OrbName";
    private static final String KEY_TOKEN = "OrbStorageToken";

    /**
     * The storage claim on the permanent ledger, or null for an orb without a token.
     */
    @Nullable
    public static UUID storageToken(ItemStack stack) {
        // Unlike the other readers this does not require isOccupied, so a stack with a UUID under
        // the token key returns it even when the orb counts as empty.
        return stack.m_41782_() && stack.m_41783_().m_128403_(KEY_TOKEN)
                ? stack.m_41783_().m_128342_(KEY_TOKEN) : null;
    }

    public SoulfireOrbItem(Properties properties) {
        super(properties);
    }

    /**
     * All three must hold: the flag is true, the entity key holds a compound (NBT type 10), and a
     * contract UUID is present. For example, a set flag with no payload counts as empty, and a
     * null stack or one with no tag is never occupied.
     */
    public static boolean isOccupied(@Nullable ItemStack stack) {
        if (stack == null || !stack.m_41782_()) {
            return false;
        }
        CompoundTag tag = stack.m_41783_();
        return tag.m_128471_(KEY_OCCUPIED)
                && tag.m_128425_(KEY_ENTITY, 10)
                && tag.m_128403_(KEY_CONTRACT_ID);
    }

    @Nullable
    public static UUID contractId(@Nullable ItemStack stack) {
        if (!isOccupied(stack)) {
            return null;
        }
        return stack.m_41783_().m_128342_(KEY_CONTRACT_ID);
    }

    @Nullable
    public static UUID owner(@Nullable ItemStack stack) {
        // An occupied orb without an owner UUID returns null here while still counting as
        // occupied.
        if (!isOccupied(stack) || !stack.m_41783_().m_128403_(KEY_OWNER)) {
            return null;
        }
        return stack.m_41783_().m_128342_(KEY_OWNER);
    }

    @Nullable
    public static CompoundTag payload(@Nullable ItemStack stack) {
        if (!isOccupied(stack)) {
            return null;
        }
        return stack.m_41783_().m_128469_(KEY_ENTITY);
    }

    /**
     * Returns an empty string both for an empty orb and for an occupied orb with no saved name;
     * the display name and tooltip each handle the empty case in their own way.
     */
    public static String storedName(@Nullable ItemStack stack) {
        if (!isOccupied(stack)) {
            return "";
        }
        return stack.m_41783_().m_128461_(KEY_NAME);
    }

    /**
     * A stack with no tag is left untouched, so emptying never creates a tag.
     */
    public static void empty(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return;
        }
        for (String key : new String[]{KEY_OCCUPIED, KEY_CONTRACT_ID, KEY_OWNER, KEY_TYPE, KEY_ENTITY, KEY_NAME,
                KEY_TOKEN}) {
            tag.m_128473_(key);
        }
        tag.m_128405_(KEY_VERSION, DATA_VERSION);
    }

    /**
     * The tag is created if missing, and the payload is stored as a copy, so later changes to the
     * caller's compound do not reach the item.
     */
    private static void occupy(ItemStack stack, UUID contractId, UUID owner, String typeId, CompoundTag payload,
                               String name, UUID storageToken) {
        CompoundTag tag = stack.m_41784_();
        tag.m_128405_(KEY_VERSION, DATA_VERSION);
        tag.m_128379_(KEY_OCCUPIED, true);
        tag.m_128362_(KEY_CONTRACT_ID, contractId);
        tag.m_128362_(KEY_OWNER, owner);
        tag.m_128359_(KEY_TYPE, typeId);
        tag.m_128365_(KEY_ENTITY, payload.m_6426_());
        tag.m_128359_(KEY_NAME, name);
        tag.m_128362_(KEY_TOKEN, storageToken);
    }

    /**
     * Put a ledger unit back into the orb.
     */
    public static void recover(ItemStack stack, SoulfirePermanentLedger.Entry entry, UUID storageToken) {
        // The caller supplies the storage token; unlike capture, nothing is renewed on the ledger
        // here, so the caller must pass the claim the ledger expects.
        occupy(stack, entry.contractId(), entry.owner(), entry.typeId(), entry.payload().m_6426_(),
                entry.name(), storageToken);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        if (!isOccupied(stack)) {
            return super.m_7626_(stack);
        }
        String name = storedName(stack);
        return Component.m_237110_("item.spiderqueen_hungrycraft.soulfire_orb.occupied",
                name.isEmpty() ? Component.m_237115_("entity.spiderqueen_hungrycraft.soulfire_dragon") : Component.m_237113_(name));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!SoulfireAvailability.allow(player)) {
            return InteractionResultHolder.m_19100_(player.m_21120_(hand));
        }
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (!isOccupied(stack)) {
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.soulfire_orb.empty").m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.soulfire_orb.how_in").m_130940_(ChatFormatting.DARK_GRAY));
            return;
        }
        tooltip.add(Component.m_237110_("tooltip.spiderqueen_hungrycraft.soulfire_orb.held", storedName(stack))
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.spiderqueen_hungrycraft.soulfire_orb.contract", String.valueOf(contractId(stack)))
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.soulfire_orb.how_out").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!SoulfireAvailability.allow(context.m_43723_())) {
            return InteractionResult.FAIL;
        }
        ItemStack stack = context.m_43722_();
        if (!isOccupied(stack)) {
            return InteractionResult.PASS;
        }
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        // The dragon is placed in the block next to the clicked face; clicking the top of the
        // block at (0, 64, 0) gives (0, 65, 0).
        BlockPos at = context.m_8083_().m_121945_(context.m_43719_());
        SoulfireOrbRelease.Outcome outcome = SoulfireOrbRelease.release(serverLevel, stack, serverPlayer, at);
        if (!outcome.ok()) {
            // A refusal without a key still fails, but no message is shown.
            if (outcome.refusalKey() != null) {
                player.m_5661_(Component.m_237115_(outcome.refusalKey()), true);
            }
            return InteractionResult.FAIL;
        }
        // The outcome may carry no dragon, and then the message is filled with an empty component
        // instead of a name.
        player.m_5661_(Component.m_237110_(
                "message.spiderqueen_hungrycraft.soulfire_orb.released",
                outcome.dragon() == null ? Component.m_237119_() : outcome.dragon().m_7755_()), true);
        return InteractionResult.m_19078_(false);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!SoulfireAvailability.allow(player)) {
            return InteractionResult.FAIL;
        }
        if (!(target instanceof SoulfireDragonEntity dragon) || isOccupied(stack)) {
            return InteractionResult.PASS;
        }
        Level level = player.m_9236_();
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }
        String refusal = capture(serverLevel, stack, player, dragon);
        if (refusal != null) {
            player.m_5661_(Component.m_237115_(refusal), true);
            return InteractionResult.FAIL;
        }
        player.m_5661_(Component.m_237110_("message.spiderqueen_hungrycraft.soulfire_orb.stored",
                dragon.m_7755_()), true);
        return InteractionResult.m_19078_(false);
    }

    /**
     * Take the unit into the orb: write the dragon into the item, record it as STORED in the
     * ledger, then remove it from the world. Returns a refusal key, or null.
     */
    @Nullable
    public static String capture(ServerLevel level, ItemStack stack, Player player, SoulfireDragonEntity dragon) {
        if (isOccupied(stack)) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.already_full";
        }
        SoulfirePermanentContract contract = dragon.permanent();
        if (contract == null) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.not_permanent";
        }
        if (!contract.isOwner(player.m_20148_())) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.not_yours";
        }
        if (!dragon.m_6084_() || dragon.m_213877_() || !dragon.isAddedToWorld()) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.dead";
        }
        if (!dragon.m_20197_().isEmpty() || dragon.m_20159_()) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.ridden";
        }

        SoulfirePermanentLedger ledger = SoulfirePermanentLedger.get(level);
        SoulfirePermanentLedger.Entry known = ledger.find(contract.contractId()).orElse(null);
        if (known != null && known.status() == SoulfirePermanentLedger.Status.TERMINATED) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.terminated";
        }
        // A ledger entry that already exists must match on owner, be ACTIVE and name this same
        // entity UUID. For example, an entry already marked STORED is refused as already_stored,
        // while a contract with no entry at all passes this check.
        if (known != null && (!known.owner().equals(contract.owner())
                || known.status() != SoulfirePermanentLedger.Status.ACTIVE
                || !dragon.m_20148_().equals(known.entityId()))) {
            return "message.spiderqueen_hungrycraft.soulfire_orb.already_stored";
        }
        // This second guard looks up the stored state on the ledger itself, so a double store is
        // refused and logged as an error even when the entry check above passed.
        if (ledger.isStored(contract.contractId())) {
            FensaTor.LOGGER.error("soulfire orb: refused to store contract {} again - it is already inside an orb",
                    contract.contractId());
            return "message.spiderqueen_hungrycraft.soulfire_orb.already_stored";
        }

        // The payload is the dragon's saved data, with the contract written under its ForgeData
        // child, so a release can rebuild both the entity and its contract from the orb alone.
        CompoundTag payload = new CompoundTag();
        dragon.m_20240_(payload);
        contract.writeInto(payload.m_128469_("ForgeData"));
        String typeId = EntityType.m_20613_(dragon.m_6095_()).toString();
        // The token comes from the ledger, and the same value goes into the orb, so the item
        // carries the latest storage claim for this contract.
        UUID storageToken = ledger.renewStorageToken(contract.contractId());
        occupy(stack, contract.contractId(), contract.owner(), typeId, payload, dragon.m_7755_().getString(),
                storageToken);

        // The STORED entry keeps the dimension, position, rotation, stage, origin, name, a
        // separate copy of the payload and the current game time, so the ledger can describe the
        // unit without the item.
        ledger.put(new SoulfirePermanentLedger.Entry(
                contract.contractId(), contract.owner(), SoulfirePermanentLedger.Status.STORED, null,
                typeId, level.m_46472_(),
                dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                dragon.m_146908_(),
                dragon.getStage(), dragon.getOrigin().name(), dragon.m_7755_().getString(),
                payload.m_6426_(), level.m_46467_(), "taken into a storage orb"));
        // The dragon now lives in the orb, so it leaves the world.
        SoulfireRising.forgetWithoutRemains(dragon);
        FensaTor.LOGGER.info("soulfire orb: contract {} ({}) was taken in by {} - the unit is out of the world and the dragon is in the item",
                contract.contractId(), typeId, player.m_20148_());
        return null;
    }
}
