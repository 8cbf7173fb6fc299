/*
 * Game tests for the shared gear rules, each run on a freshly spawned InfestedSteveEntity. One
 * test checks which ground items the body takes through m_7243_. Another checks what
 * InfestedSteveGear.m_7013_ accepts per station, and that m_6836_ writes land on the body's own
 * equipment and stock. A third feeds inheritGearFrom a hand-built compound tag and checks that the
 * armour and sword arrive heavily damaged. Each test fails through expect with its message, then
 * removes the body and calls m_177412_.
 */
package fensator.brood;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;

/** Entity-shared behaviour of the eight Infested Steve gear stations. */
@GameTestHolder("spiderqueen_hungrycraft")
@PrefixGameTestTemplate(false)
public final class InfestedSteveGearGameTest {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private InfestedSteveGearGameTest() {}

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "infested_steve_gear", m_177042_ = 100)
    public static void thebrothertakesmedicinebutnoloot(GameTestHelper helper) {
        final InfestedSteveEntity body = body(helper, new BlockPos(1, 1, 1));

        // The body's m_7243_ is asked directly about each stack; no item entity is dropped.
        expect(helper, "a blade on the ground is not picked up any more",
            !body.m_7243_(new ItemStack(Items.f_42383_)));
        expect(helper, "armour on the ground is not picked up either",
            !body.m_7243_(new ItemStack(Items.f_42469_)));
        expect(helper, "a golden apple is still medicine and is taken",
            body.m_7243_(new ItemStack(Items.f_42436_)));

        // The body is removed before m_177412_ so it does not outlive the test.
        body.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "infested_steve_gear", m_177042_ = 100)
    public static void thegearpagetakesonlyusableequipment(GameTestHelper helper) {
        final InfestedSteveEntity body = body(helper, new BlockPos(1, 1, 1));
        // The gear wraps this same body, so its writes show up through the body's own getters
        // below.
        final InfestedSteveGear gear = new InfestedSteveGear(body);

        expect(helper, "a helmet belongs on the head",
            gear.m_7013_(InfestedSteveGear.HEAD, new ItemStack(Items.f_42468_)));
        expect(helper, "boots do not belong on the head",
            !gear.m_7013_(InfestedSteveGear.HEAD, new ItemStack(Items.f_42471_)));
        expect(helper, "a shield belongs in the offhand",
            gear.m_7013_(InfestedSteveGear.SHIELD, new ItemStack(Items.f_42740_)));
        expect(helper, "a sword is a melee weapon",
            gear.m_7013_(InfestedSteveGear.MELEE, new ItemStack(Items.f_42383_)));
        expect(helper, "a bow is not a melee weapon",
            !gear.m_7013_(InfestedSteveGear.MELEE, new ItemStack(Items.f_42411_)));
        expect(helper, "a bow belongs on the bow hook",
            gear.m_7013_(InfestedSteveGear.BOW, new ItemStack(Items.f_42411_)));
        // Only a BowItem fits the BOW station, so a crossbow is expected to be refused.
        expect(helper, "a crossbow is not taken yet",
            !gear.m_7013_(InfestedSteveGear.BOW, new ItemStack(Items.f_42717_)));
        expect(helper, "a golden apple belongs in the medicine slot",
            gear.m_7013_(InfestedSteveGear.APPLES, new ItemStack(Items.f_42436_)));
        // The apple station takes only the golden-apple item.
        expect(helper, "dirt belongs nowhere on a body",
            !gear.m_7013_(InfestedSteveGear.APPLES, new ItemStack(Items.f_42329_)));

        // Each write goes through m_6836_ straight onto the body; the gear keeps none of it except
        // the apple stack.
        gear.m_6836_(InfestedSteveGear.HEAD, new ItemStack(Items.f_42468_));
        gear.m_6836_(InfestedSteveGear.MELEE, new ItemStack(Items.f_42388_));
        gear.m_6836_(InfestedSteveGear.BOW, new ItemStack(Items.f_42411_));
        gear.m_6836_(InfestedSteveGear.SHIELD, new ItemStack(Items.f_42740_));
        // Five is under MAX_APPLES, so the stock is expected to be exactly 5.
        gear.m_6836_(InfestedSteveGear.APPLES, new ItemStack(Items.f_42436_, 5));

        expect(helper, "the helmet is on the head",
            body.m_6844_(EquipmentSlot.HEAD).m_150930_(Items.f_42468_));
        expect(helper, "the sword is on the belt", body.getMeleeWeapon().m_150930_(Items.f_42388_));
        expect(helper, "the bow is on the belt", body.getBowWeapon().m_150930_(Items.f_42411_));
        expect(helper, "the shield is in the offhand",
            body.m_6844_(EquipmentSlot.OFFHAND).m_150930_(Items.f_42740_));
        expect(helper, "the apples are the medicine stock", body.getGoldenAppleStock() == 5);

        // An empty stack through m_6836_ clears the melee weapon on the body.
        gear.m_6836_(InfestedSteveGear.MELEE, ItemStack.f_41583_);
        expect(helper, "taking the blade away empties the belt", body.getMeleeWeapon().m_41619_());

        body.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177043_ = "infested_steve_gear", m_177042_ = 100)
    public static void theinheritedgeararrivesworn(GameTestHelper helper) {
        final InfestedSteveEntity body = body(helper, new BlockPos(1, 1, 1));
        // Stands in for a saved entity's data, built with the keys inheritGearFrom is given.
        final CompoundTag prey = new CompoundTag();

        final ListTag armour = new ListTag();
        // Each stack is written into its own fresh CompoundTag through m_41739_; the third entry,
        // f_42469_, is the one later expected in the chest slot.
        armour.add(new ItemStack(Items.f_42471_).m_41739_(new CompoundTag()));
        armour.add(new ItemStack(Items.f_42470_).m_41739_(new CompoundTag()));
        armour.add(new ItemStack(Items.f_42469_).m_41739_(new CompoundTag()));
        armour.add(new ItemStack(Items.f_42468_).m_41739_(new CompoundTag()));
        prey.m_128365_("ArmorItems", armour);

        final ListTag hands = new ListTag();
        // The first hand entry is empty and the second carries the shield.
        hands.add(ItemStack.f_41583_.m_41739_(new CompoundTag()));
        hands.add(new ItemStack(Items.f_42740_).m_41739_(new CompoundTag()));
        prey.m_128365_("HandItems", hands);
        prey.m_128365_("MeleeWeapon", new ItemStack(Items.f_42383_).m_41739_(new CompoundTag()));

        body.inheritGearFrom(prey);

        final ItemStack chest = body.m_6844_(EquipmentSlot.CHEST);
        final ItemStack sword = body.getMeleeWeapon();
        expect(helper, "the chestplate came over", chest.m_150930_(Items.f_42469_));
        // Passes only when damage is at least three quarters of the maximum; with a maximum of
        // 100, damage must be 75 or more. The message prints both numbers.
        expect(helper, "the chestplate is worn to twenty percent, damage=" + chest.m_41773_()
                + "/" + chest.m_41776_(),
            chest.m_41773_() >= chest.m_41776_() * 0.75);
        expect(helper, "the sword came over", sword.m_150930_(Items.f_42383_));
        expect(helper, "the sword is worn to twenty percent, damage=" + sword.m_41773_()
                + "/" + sword.m_41776_(),
            sword.m_41773_() >= sword.m_41776_() * 0.75);

        body.m_146870_();
        helper.m_177412_();
    }

    /**
     * Spawns a body at a position relative to the test structure: m_177449_ converts it to an
     * absolute block, and the body is set at that block's horizontal centre, one block up, before
     * m_7967_ adds it.
     */
    private static InfestedSteveEntity body(GameTestHelper helper, BlockPos relative) {
        final ServerLevel level = helper.m_177100_();
        final InfestedSteveEntity body =
            HungryCraftEntities.INFESTED_STEVE.get().m_20615_(level);
        final BlockPos pos = helper.m_177449_(relative);
        body.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.0, pos.m_123343_() + 0.5, 0.0F, 0.0F);
        level.m_7967_(body);
        return body;
    }

    /**
     * A false condition hands the message to m_177284_; a true one does nothing.
     */
    private static void expect(GameTestHelper helper, String what, boolean condition) {
        if (!condition) helper.m_177284_(what);
    }
}
