// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.Items: only the entries the mod names, registered
// under their game ids.
package net.minecraft.world.item;

import java.util.List;

import com.mojang.datafixers.util.Pair;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ToolAction;
import net.minecraftforge.common.ToolActions;

/**
 * Registers each named item under its game id with Minecraft's stack sizes and durabilities; most
 * entries are plain items with no use of their own, so buckets, eggs, pearls, potions and fire
 * charges here do none of what Minecraft's do.
 */
public class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    /**
     * Block ids such as cobweb, stone and dirt are plain items here, so using one on a block
     * places nothing; in Minecraft they are block items that place their block.
     */
    public static final Item f_41870_ = register("cobweb", new Item(new Item.Properties()));
    public static final Item f_41905_ = register("stone", new Item(new Item.Properties()));
    public static final Item f_42329_ = register("dirt", new Item(new Item.Properties()));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(Tiers.IRON, 3, -2.4F, new Item.Properties()));
    public static final Item f_42386_ = register("iron_axe", new AxeItem(Tiers.IRON, 6.0F, -3.1F, new Item.Properties()));
    public static final Item f_42388_ = register("diamond_sword", new SwordItem(Tiers.DIAMOND, 3, -2.4F, new Item.Properties()));
    public static final Item f_42398_ = register("stick", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42406_ = register("bread", food(5, 0.6F, false, List.of()));
    public static final Item f_42407_ = register("leather_helmet", new Dyeable(ArmorItem.Type.HELMET));
    public static final Item f_42408_ = register("leather_chestplate", new Dyeable(ArmorItem.Type.CHESTPLATE));
    public static final Item f_42409_ = register("flint_and_steel", new Item(new Item.Properties().m_41503_(64)));
    public static final Item f_42411_ = register("bow", new BowItem(new Item.Properties().m_41503_(384)));
    public static final Item ARROW = register("arrow", new ArrowItem(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42416_ = register("iron_ingot", new Item(new Item.Properties()));
    public static final Item f_42417_ = register("gold_ingot", new Item(new Item.Properties()));
    public static final Item f_42418_ = register("netherite_ingot", new Item(new Item.Properties().m_41486_()));
    public static final Item f_42433_ = register("diamond_axe", new AxeItem(Tiers.DIAMOND, 5.0F, -3.0F, new Item.Properties()));
    /**
     * Both apples keep common rarity and no glint here; Minecraft makes the golden apple rare and
     * the enchanted one epic with a glint.
     */
    public static final Item f_42436_ = register("golden_apple", food(4, 1.2F, false, List.of(
            effect(MobEffects.f_19605_, 100, 1, 1.0F), effect(MobEffects.f_19617_, 2400, 0, 1.0F))));
    public static final Item f_42437_ = register("enchanted_golden_apple", food(4, 1.2F, false, List.of(
            effect(MobEffects.f_19605_, 400, 1, 1.0F), effect(MobEffects.f_19617_, 2400, 3, 1.0F),
            effect(MobEffects.f_19606_, 6000, 0, 1.0F), effect(MobEffects.f_19607_, 6000, 0, 1.0F))));
    public static final Item f_42446_ = register("bucket", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42447_ = register("water_bucket", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42450_ = register("saddle", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42452_ = register("fire_charge", new Item(new Item.Properties()));
    public static final Item f_42468_ = register("iron_helmet", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42469_ = register("iron_chestplate", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42470_ = register("iron_leggings", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final Item f_42471_ = register("iron_boots", new ArmorItem(ArmorMaterials.IRON, ArmorItem.Type.BOOTS, new Item.Properties()));
    public static final Item f_42472_ = register("diamond_helmet", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final Item f_42473_ = register("diamond_chestplate", new ArmorItem(ArmorMaterials.DIAMOND, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final Item f_42481_ = register("netherite_chestplate", new ArmorItem(ArmorMaterials.NETHERITE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_()));
    public static final Item f_42521_ = register("egg", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42574_ = register("shears", new Item(new Item.Properties().m_41503_(238)));
    public static final Item f_42580_ = register("cooked_beef", food(8, 0.8F, true, List.of()));
    /**
     * No hunger effect here; Minecraft's rotten flesh gives one with a 0.8 chance.
     */
    public static final Item f_42583_ = register("rotten_flesh", food(4, 0.1F, true, List.of()));
    public static final Item f_42584_ = register("ender_pearl", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42589_ = register("potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42591_ = register("spider_eye", food(2, 0.8F, false, List.of(
            effect(MobEffects.f_19614_, 100, 0, 1.0F))));
    public static final Item f_42593_ = register("blaze_powder", new Item(new Item.Properties()));
    public static final Item f_42616_ = register("emerald", new Item(new Item.Properties()));
    public static final Item f_42651_ = register("iron_horse_armor", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42686_ = register("nether_star", new Item(new Item.Properties()));
    public static final Item WHITE_BANNER = register("white_banner", new Item(new Item.Properties().m_41487_(16)));
    public static final Item f_42713_ = register("trident", new TridentItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42717_ = register("crossbow", new CrossbowItem(new Item.Properties().m_41503_(465)));
    public static final Item f_42736_ = register("splash_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42739_ = register("lingering_potion", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_42740_ = register("shield", new Shield());
    public static final Item f_42779_ = register("totem_of_undying", new Item(new Item.Properties().m_41487_(1)));
    public static final Item f_151056_ = register("glow_berries", food(2, 0.1F, false, List.of()));

    // Named only by the mod's data (the icon of the necromancy skill nodes), never by its code.
    static {
        register("skeleton_skull", new Item(new Item.Properties()));
    }

    private static Item food(int nutrition, float saturation, boolean meat,
                             List<Pair<MobEffectInstance, Float>> effects) {
        return new Item(new Item.Properties().food(new FoodProperties(nutrition, saturation, meat, effects)));
    }

    private static Pair<MobEffectInstance, Float> effect(MobEffect effect, int duration, int amplifier, float chance) {
        return Pair.of(new MobEffectInstance(effect, duration, amplifier), chance);
    }

    private static Item register(String id, Item item) {
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), item);
    }

    // Leather armour takes a dye colour.
    private static final class Dyeable extends ArmorItem implements DyeableLeatherItem {
        Dyeable(ArmorItem.Type type) {
            super(ArmorMaterials.LEATHER, type, new Item.Properties());
        }
    }

    private static final class Shield extends Item {
        Shield() {
            super(new Item.Properties().m_41503_(336));
        }

        @Override
        public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
            return toolAction == ToolActions.SHIELD_BLOCK;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            player.m_6672_(hand);
            return InteractionResultHolder.consume(player.m_21120_(hand));
        }
    }
}
