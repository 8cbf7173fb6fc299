/*
 * Appends one soul item stack to loot rolled for containers. doApply first checks that the loot
 * position belongs to a RandomizableContainerBlockEntity or to an entity that is both a
 * ContainerEntity and a Container. It then collects the ids and tags of the structures found at
 * that block position and hands them to SoulLootRules.roll, together with the queried loot table
 * id and the value from context.m_230907_(). A missing position, a non-container source, an empty
 * roll or an item lookup that gives Items.f_41852_ each return the loot unchanged.
 */
package fensator.loot;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;

import fensator.soul.SoulLootRules;

public class SoulContainerLootModifier extends LootModifier {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Only the conditions are serialized: codecStart supplies them, and the constructor takes
     * nothing else.
     */
    public static final Codec<SoulContainerLootModifier> CODEC = RecordCodecBuilder.create(instance ->
            codecStart(instance).apply(instance, SoulContainerLootModifier::new));

    public SoulContainerLootModifier(LootItemCondition[] conditions) {
        super(conditions);
    }

    @NotNull
    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        // The Vec3 may be null when the context lacks this parameter, which is why the null test
        // comes before the container check.
        Vec3 origin = context.m_78953_(LootContextParams.f_81460_);
        ServerLevel level = context.m_78952_();
        if (origin == null || !isContainer(level, origin, context)) return generatedLoot;

        List<ResourceLocation> structures = new ArrayList<>();
        List<ResourceLocation> tags = new ArrayList<>();
        // BlockPos.m_274446_ turns the Vec3 origin into the block position for the structure
        // lookup, and both lists are filled in place.
        collectStructures(level, BlockPos.m_274446_(origin), structures, tags);

        // tags is a plain list, so a tag shared by two structures at this position appears twice
        // in what the roll receives.
        Optional<SoulLootRules.Drop> drop = SoulLootRules.roll(structures, tags,
                context.getQueriedLootTableId(), context.m_230907_());
        if (drop.isEmpty()) return generatedLoot;

        // The drop's soul id is looked up in the item registry, and an id that yields
        // Items.f_41852_ adds nothing.
        Item soul = BuiltInRegistries.f_257033_.m_7745_(drop.get().soul());
        if (soul == Items.f_41852_) return generatedLoot;
        // The stack size is the drop's count as given, and the stack is appended, so loot already
        // generated is kept.
        generatedLoot.add(new ItemStack(soul, drop.get().count()));
        LOGGER.debug("[SoulLoot] {} at {} pays {} x{}", drop.get().family().id(),
                BlockPos.m_274446_(origin), drop.get().soul(), drop.get().count());
        return generatedLoot;
    }

    /**
     * A null entity fails both instanceof tests, so the method returns false unless the block
     * entity at the origin qualifies.
     */
    private static boolean isContainer(ServerLevel level, Vec3 origin, LootContext context) {
        if (level.m_7702_(BlockPos.m_274446_(origin)) instanceof RandomizableContainerBlockEntity) {
            return true;
        }
        Entity entity = context.m_78953_(LootContextParams.f_81455_);
        return entity instanceof ContainerEntity && entity instanceof Container;
    }

    private static void collectStructures(ServerLevel level, BlockPos pos,
                                          List<ResourceLocation> structures,
                                          List<ResourceLocation> tags) {
        StructureManager manager = level.m_215010_();
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        // Each structure key reported by m_220522_ at pos is kept only if m_220524_ for that
        // structure passes m_73603_ and the registry has an id for it. Its tags are added only
        // when the registry's Optional lookup and m_203636_ both yield a holder.
        for (Structure structure : manager.m_220522_(pos).keySet()) {
            if (!manager.m_220524_(pos, structure).m_73603_()) continue;
            ResourceLocation id = registry.m_7981_(structure);
            if (id == null) continue;
            structures.add(id);
            registry.m_7854_(structure)
                    .flatMap(registry::m_203636_)
                    .ifPresent(holder -> holder.m_203616_().forEach(tag -> tags.add(tag.f_203868_())));
        }
    }

    /**
     * Resolves the soul_container entry from HungryCraftLootModifiers, so this modifier serializes
     * through the CODEC above; register must have run first.
     */
    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return HungryCraftLootModifiers.SOUL_CONTAINER.get();
    }
}
