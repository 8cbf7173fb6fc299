/*
 * Packs a living troop into an item and unpacks it onto a clicked block face. Infested iron golems
 * are saved as a raw entity tag under CarriedIronGolem. Spiders go through SpiderCarrierData plus
 * separate veterancy and gear compounds. Name, tooltip and use each check the golem tag first and
 * read SpiderCarrierData only otherwise. Deploying happens on the server, makes the user the owner
 * in FOLLOW mode, and shrinks the stack after the entity is placed.
 */
package fensator.brood;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import fensator.FensaTor;
import fensator.registry.HungryCraftEntities;
import fensator.registry.HungryCraftItems;

public class SpiderCarrierItem extends Item {
    /** Equipment and hand items held when the spider was packed. */
    public static final String KEY_GEAR = "SpiderGear";

    public SpiderCarrierItem(Properties properties) {
        super(properties);
    }

    /**
     * Saves the whole golem, then strips UUID, position, motion, rotation, riders and leash, so
     * the deployed entity keeps its own fresh UUID and is placed at the clicked spot rather than
     * where it was packed.
     */
    public static ItemStack of(InfestedIronGolemEntity golem) {
        ItemStack stack = new ItemStack(HungryCraftItems.SPIDER_CARRIER.get());
        CompoundTag saved = new CompoundTag();
        golem.m_20240_(saved);
        saved.m_128473_("UUID");
        saved.m_128473_("Pos");
        saved.m_128473_("Motion");
        saved.m_128473_("Rotation");
        saved.m_128473_("Passengers");
        saved.m_128473_("Leash");
        stack.m_41784_().m_128365_("CarriedIronGolem", saved);
        return stack;
    }

    /**
     * A spider stack holds three parts: the carrier data, a veterancy compound, and a gear
     * compound stored only when it is non-empty; the log line fires only for packs with gear.
     */
    public static ItemStack of(SpiderMinionEntity spider) {
        ItemStack stack = new ItemStack(HungryCraftItems.SPIDER_CARRIER.get());
        SpiderCarrierData.capture(spider).writeTo(stack);
        stack.m_41784_().m_128365_("SpiderVeterancy", spider.writeVeterancyTag());
        CompoundTag gear = new CompoundTag();
        spider.writeCarriedGear(gear);
        if (!gear.m_128456_()) {
            stack.m_41784_().m_128365_(KEY_GEAR, gear);
            FensaTor.LOGGER.info("[carrier] packed {} {} with {} keys of gear ({} health)",
                    spider.m_6095_().m_147048_(),
                    spider.m_20149_(),
                    Integer.valueOf(gear.m_128440_()),
                    Float.valueOf(spider.m_21223_()));
        }
        return stack;
    }

    /** Whether the packed spider carries gear. */
    public static boolean carriesGear(ItemStack stack) {
        // Reading a missing KEY_GEAR gives an empty compound, so a stack without gear reports
        // false.
        return stack.m_41782_() && !stack.m_41783_().m_128469_(KEY_GEAR).m_128456_();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // A golem tag takes priority; its saved custom name is JSON text and is parsed back,
        // otherwise the golem's translated type name is shown.
        if (stack.m_41782_() && stack.m_41783_().m_128441_("CarriedIronGolem")) {
            CompoundTag saved = stack.m_41783_().m_128469_("CarriedIronGolem");
            return saved.m_128441_("CustomName")
                    ? Component.Serializer.m_130701_(saved.m_128461_("CustomName"))
                    : Component.m_237115_("entity.spiderqueen_hungrycraft.infested_iron_golem");
        }

        // Falls back to the plain item name when the stack holds no readable spider data.
        SpiderCarrierData data = SpiderCarrierData.from(stack);
        return data == null ? super.m_7626_(stack) : data.getDisplayName();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        if (stack.m_41782_() && stack.m_41783_().m_128441_("CarriedIronGolem")) {
            tooltip.add(Component.m_237115_("entity.spiderqueen_hungrycraft.infested_iron_golem"));
            return;
        }

        SpiderCarrierData data = SpiderCarrierData.from(stack);
        if (data == null) {
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.spider_carrier.empty").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // The species line is added only when the spider has a custom name.
        if (data.getCustomName() != null) {
            tooltip.add(Component.m_237110_("tooltip.spiderqueen_hungrycraft.spider_carrier.species", data.getSpeciesName()).m_130940_(ChatFormatting.GRAY));
        }
        // Health values are rounded up, e.g. 7.2 of 16 shows as 8 / 16.
        tooltip.add(Component.m_237110_(
                "tooltip.spiderqueen_hungrycraft.spider_carrier.health",
                Integer.valueOf(Mth.m_14167_(data.getHealth())),
                Integer.valueOf(Mth.m_14167_(data.getMaxHealth()))).m_130940_(ChatFormatting.GRAY));
        if (carriesGear(stack)) {
            tooltip.add(Component.m_237115_("tooltip.spiderqueen_hungrycraft.spider_carrier.gear").m_130940_(ChatFormatting.GRAY));
        }
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }

        ItemStack stack = context.m_43722_();
        Level level = context.m_43725_();
        if (stack.m_41782_() && stack.m_41783_().m_128441_("CarriedIronGolem")) {
            // The client only reports success; the entity is created on the server alone.
            if (level.f_46443_) {
                return InteractionResult.SUCCESS;
            }

            InfestedIronGolemEntity golem = HungryCraftEntities.INFESTED_IRON_GOLEM.get().m_20615_(level);
            if (golem == null) {
                return InteractionResult.FAIL;
            }

            // Loads the saved tag first, then overwrites position, owner, temporary command and
            // order mode, so the golem follows its new owner from the clicked spot.
            golem.m_20258_(stack.m_41783_().m_128469_("CarriedIronGolem"));
            // The spawn block sits next to the clicked face: clicking the top of (10, 64, 5) gives
            // (10, 65, 5), centred at x 10.5, z 5.5, facing the player's yaw.
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            golem.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
            golem.setOwnerUUID(player.m_20148_());
            golem.clearTemporaryCommand();
            golem.setOrderMode(SpiderOrderMode.FOLLOW);
            // If the space is blocked or the level refuses the entity, FAIL returns before the
            // stack shrinks, so the golem stays packed; this branch shrinks the stack for creative
            // players too.
            if (!level.m_45786_(golem) || !level.m_7967_(golem)) {
                return InteractionResult.FAIL;
            }

            stack.m_41774_(1);
            return InteractionResult.CONSUME;
        }

        SpiderCarrierData data = SpiderCarrierData.from(stack);
        // A stack with no readable spider data warns the player on the server and fails on both
        // sides.
        if (data == null) {
            if (!level.f_46443_) {
                player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.spider_carrier_invalid"), true);
            }
            return InteractionResult.FAIL;
        }

        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // create gives null for an unknown type or a non-spider entity, which ends in the invalid
        // message at the bottom.
        Entity created = create(level, data);
        if (created instanceof SpiderMinionEntity spider) {
            BlockPos pos = context.m_8083_().m_121945_(context.m_43719_());
            spider.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
            spider.setOwnerUUID(player.m_20148_());
            spider.setOrderMode(SpiderOrderMode.FOLLOW);
            Component name = data.getCustomName();
            if (name != null) {
                spider.m_6593_(name);
            }
            // Reading a missing compound yields an empty one, so the veterancy read still gets a
            // tag and the gear is restored only when it has keys.
            spider.readVeterancyTag(stack.m_41783_() == null ? null : stack.m_41783_().m_128469_("SpiderVeterancy"));
            CompoundTag gear = stack.m_41783_() == null ? null : stack.m_41783_().m_128469_(KEY_GEAR);
            if (gear != null && !gear.m_128456_()) {
                spider.readCarriedGear(gear);
                FensaTor.LOGGER.info("[carrier] deployed {} {} with {} keys of gear restored",
                        spider.m_6095_().m_147048_(),
                        spider.m_20149_(),
                        Integer.valueOf(gear.m_128440_()));
            }
            // Health is clamped between 1 and the new spider's maximum: a saved 0.4 deploys at 1,
            // and a saved 30 against a maximum of 24 deploys at 24.
            spider.m_21153_(Mth.m_14036_(data.getHealth(), 1.0F, spider.m_21233_()));
            spider.setAbilityCooldownRemaining(data.getAbilityCooldownTicks());
            // Owner, name, gear, health and cooldown are all set before the spider joins the
            // level.
            level.m_7967_(spider);
            level.m_6263_(null, spider.m_20185_(), spider.m_20186_(), spider.m_20189_(), SoundEvents.f_12432_, SoundSource.NEUTRAL, 0.8F, 0.9F);
            // Creative players keep the carrier.
            if (!player.m_7500_()) {
                stack.m_41774_(1);
            }
            return InteractionResult.m_19078_(false);
        }

        player.m_5661_(Component.m_237115_("message.spiderqueen_hungrycraft.spider_carrier_invalid"), true);
        return InteractionResult.FAIL;
    }

    @Nullable
    private static Entity create(Level level, SpiderCarrierData data) {
        ResourceLocation typeId = data.getTypeId();
        // An id that is not in the entity registry yields null.
        EntityType<?> type = EntityType.m_20632_(typeId.toString()).orElse(null);
        if (type == null) {
            return null;
        }

        Entity created = type.m_20615_(level);
        if (created instanceof SpiderMinionEntity spider) {
            return spider;
        }
        // An entity that is not a SpiderMinionEntity is discarded before null is returned.
        if (created != null) {
            created.m_146870_();
        }
        return null;
    }
}
