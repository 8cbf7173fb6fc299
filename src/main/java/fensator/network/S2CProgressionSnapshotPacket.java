/*
 * Ships a whole ProgressionSnapshot to the client, together with a flag saying whether the client
 * should open its screen. encode writes openScreen first, then write walks the snapshot in this
 * order: core position, queen level, souls, the four definition numbers, the two legendary flags,
 * then the shop list, the skill list and the contribution tray, each list preceded by its size.
 * The buffer constructor reads in the same order through read, which clamps every incoming list
 * size and rebuilds the snapshot with unmodifiable lists. handle passes the result to
 * ProgressionClientState.acceptSnapshot on the client dist.
 */
package fensator.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

import fensator.client.ProgressionClientState;
import fensator.progression.ProgressionDefinition;
import fensator.progression.ProgressionSnapshot;
import fensator.progression.SkillNodeDefinition;

public class S2CProgressionSnapshotPacket {

    /**
     * The upper bounds are applied only when reading; encode writes whatever sizes the snapshot
     * holds.
     */
    private static final int MAX_SHOP_ENTRIES = 512;
    /**
     * Also reused as the cap for each node's parent list and for the contribution tray.
     */
    private static final int MAX_SKILLS = 256;

    private final ProgressionSnapshot snapshot;
    private final boolean openScreen;

    public S2CProgressionSnapshotPacket(ProgressionSnapshot s, boolean openScreen) {
        this.snapshot = s;
        this.openScreen = openScreen;
    }

    public S2CProgressionSnapshotPacket(FriendlyByteBuf buf) {
        // openScreen is read first because encode writes it before the snapshot body.
        this.openScreen = buf.readBoolean();
        this.snapshot = read(buf);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(openScreen);
        write(buf, snapshot);
    }

    public ProgressionSnapshot snapshot() { return snapshot; }
    public boolean openScreen() { return openScreen; }

    private static void write(FriendlyByteBuf buf, ProgressionSnapshot s) {
        buf.m_130064_(s.corePos());
        buf.m_130130_(s.queenLevel());
        buf.m_130103_(s.souls());
        // The four definition ints are written as maxLevel, baseCost, levelsPerTier,
        // tierIncrement, and read passes them positionally to the ProgressionDefinition
        // constructor in that same order.
        ProgressionDefinition def = s.definition();
        buf.m_130130_(def.maxLevel());
        buf.m_130130_(def.baseCost());
        buf.m_130130_(def.levelsPerTier());
        buf.m_130130_(def.tierIncrement());
        buf.writeBoolean(s.legendaryEnabled());
        buf.writeBoolean(s.legendaryEligible());

        buf.m_130130_(s.shop().size());
        for (ProgressionSnapshot.ShopEntryView e : s.shop()) {
            buf.m_130085_(e.id());
            buf.m_130085_(e.itemId());
            buf.m_130130_(e.count());
            buf.m_130103_(e.price());
        }

        buf.m_130130_(s.skills().size());
        for (ProgressionSnapshot.SkillNodeView n : s.skills()) {
            buf.m_130085_(n.id());
            buf.m_130130_(n.requiredLevel());
            buf.m_130103_(n.soulCost());
            buf.m_130130_(n.anchorLevel());
            buf.m_130068_(n.side());
            buf.m_130130_(n.lane());
            buf.m_130130_(n.parents().size());
            for (ResourceLocation parent : n.parents()) buf.m_130085_(parent);
            buf.m_130085_(n.icon());
            buf.m_130070_(n.nameKey());
            buf.m_130070_(n.descriptionKey());
            buf.m_130068_(n.inputHint());
        }

        buf.m_130130_(s.contribution().size());
        for (ItemStack stack : s.contribution()) buf.m_130055_(stack);
        buf.m_130055_(s.contributionCursor());
        buf.m_130103_(s.contributionValue());
    }

    private static ProgressionSnapshot read(FriendlyByteBuf buf) {
        BlockPos corePos = buf.m_130135_();
        int queenLevel = buf.m_130242_();
        long souls = buf.m_130258_();
        // Arguments are evaluated left to right, so the four reads fill the constructor parameters
        // in write order.
        ProgressionDefinition def = new ProgressionDefinition(
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
        boolean legendaryEnabled = buf.readBoolean();
        boolean legendaryEligible = buf.readBoolean();

        // Clamped into 0..512: a sent size of 600 reads 512 entries, and a negative size reads
        // none.
        int shopCount = Math.max(0, Math.min(buf.m_130242_(), MAX_SHOP_ENTRIES));
        List<ProgressionSnapshot.ShopEntryView> shop = new ArrayList<>(shopCount);
        for (int i = 0; i < shopCount; i++) {
            // Left-to-right evaluation reads id, item id, count and price in the order write
            // emitted them.
            shop.add(new ProgressionSnapshot.ShopEntryView(
                    buf.m_130281_(), buf.m_130281_(),
                    buf.m_130242_(), buf.m_130258_()));
        }

        int skillCount = Math.max(0, Math.min(buf.m_130242_(), MAX_SKILLS));
        List<ProgressionSnapshot.SkillNodeView> skills = new ArrayList<>(skillCount);
        for (int i = 0; i < skillCount; i++) {
            ResourceLocation id = buf.m_130281_();
            int level = buf.m_130242_();
            long cost = buf.m_130258_();
            int anchor = buf.m_130242_();
            SkillNodeDefinition.Side side = buf.m_130066_(SkillNodeDefinition.Side.class);
            int lane = buf.m_130242_();
            // The parent count is clamped into 0..256 separately for each node, like the skill
            // count.
            int parentCount = Math.max(0, Math.min(buf.m_130242_(), MAX_SKILLS));
            List<ResourceLocation> parents = new ArrayList<>(parentCount);
            for (int parent = 0; parent < parentCount; parent++) parents.add(buf.m_130281_());
            ResourceLocation icon = buf.m_130281_();
            String nameKey = buf.m_130277_();
            String descriptionKey = buf.m_130277_();
            SkillNodeDefinition.InputHint inputHint = buf.m_130066_(SkillNodeDefinition.InputHint.class);
            // Parents are copied into an unmodifiable list before being stored in the view.
            skills.add(new ProgressionSnapshot.SkillNodeView(id, level, cost, anchor, side, lane,
                    List.copyOf(parents), icon, nameKey, descriptionKey, inputHint));
        }

        // The tray size shares the 256 cap; the cursor stack and the contribution value are read
        // after the tray whatever its size.
        int traySize = Math.max(0, Math.min(buf.m_130242_(), MAX_SKILLS));
        List<ItemStack> contribution = new ArrayList<>(traySize);
        for (int slot = 0; slot < traySize; slot++) contribution.add(buf.m_130267_());
        ItemStack cursor = buf.m_130267_();
        long contributionValue = buf.m_130258_();

        // Every list passes through List.copyOf, so the snapshot the client receives holds only
        // unmodifiable lists.
        return new ProgressionSnapshot(corePos, queenLevel, souls, def,
                List.copyOf(shop), List.copyOf(skills), legendaryEnabled, legendaryEligible,
                List.copyOf(contribution), cursor, contributionValue);
    }

    public static void handle(S2CProgressionSnapshotPacket packet,
                              Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context ctx = supplier.get();
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ProgressionClientState.acceptSnapshot(packet.snapshot, packet.openScreen);
        }
        ctx.setPacketHandled(true);
    }
}
