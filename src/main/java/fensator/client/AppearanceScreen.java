/*
 * A screen for picking a beast skin and a player appearance for the core at snapshot.corePos. open
 * shows the screen and sends action 0, and accept applies a matching server reply and sets loaded.
 * Buttons stay inactive while loaded is false. A click sends buy (1), equip (2) or player equip
 * (3), then clears loaded, so nothing else can be clicked until the next reply arrives. All
 * positions are recomputed from the current screen size through the layout helpers, and closing
 * returns to ProgressionScreen.
 */
package fensator.client;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.appearance.PlayerAppearance;
import fensator.beast.BeastSkin;
import fensator.client.appearance.PlayerAppearancePreview;
import fensator.network.C2SAppearancePacket;
import fensator.network.HungryCraftNetwork;
import fensator.network.S2CAppearancePacket;
import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSnapshot;

@OnlyIn(Dist.CLIENT)
public final class AppearanceScreen extends Screen {
    private final ProgressionSnapshot snapshot;
    private final Map<BeastSkin, Button> buttons = new EnumMap<>(BeastSkin.class);
    private final Map<Integer, Button> playerButtons = new LinkedHashMap<>();
    private final PlayerAppearancePreview playerPreview = new PlayerAppearancePreview();
    private int playerSelected = 1;
    private int selected = 1;
    /**
     * Bitmask of owned beast skins indexed by skin id; the default 2 sets only bit 1, so id 1
     * counts as owned before the server answers.
     */
    private int unlocked = 2;
    /**
     * Gate for every button; false until accept runs, and reset to false by each click so requests
     * can't overlap.
     */
    private boolean loaded;

    public AppearanceScreen(ProgressionSnapshot snapshot) {
        super(text("title"));
        this.snapshot = snapshot;
    }

    public static ItemStack tabIcon() {
        ItemStack stack = new ItemStack(Items.f_42408_);
        ((DyeableLeatherItem) stack.m_41720_()).m_41115_(stack, 0xFED83D);
        return stack;
    }

    public static void open(ProgressionSnapshot snapshot) {
        Minecraft.m_91087_().m_91152_(new AppearanceScreen(snapshot));
        // Opening request with action 0 and skin 0; the screen only fills in once accept gets a
        // reply for this core.
        HungryCraftNetwork.sendToServer(new C2SAppearancePacket(snapshot.corePos(), 0, 0));
    }

    public static void accept(S2CAppearancePacket packet) {
        // Replies are dropped when this screen is no longer current or the packet names a
        // different core.
        if (Minecraft.m_91087_().f_91080_ instanceof AppearanceScreen screen
                && screen.snapshot.corePos().equals(packet.core())) {
            screen.selected = packet.selected();
            screen.unlocked = packet.unlockedMask();
            screen.playerSelected = PlayerAppearance.normalize(packet.playerSelected());
            screen.loaded = true;
            SoulClientState.acceptServerSouls(packet.souls());
            screen.updateButtons();
        }
    }

    public static void acceptSelection(UUID owner, int selected) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Only the local player's own selection changes are applied here; loaded is left
        // unchanged, so a pending request still blocks clicks.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_20148_().equals(owner)
                && minecraft.f_91080_ instanceof AppearanceScreen screen) {
            screen.playerSelected = PlayerAppearance.normalize(selected);
            screen.updateButtons();
        }
    }

    private static Component text(String path, Object... args) {
        return Component.m_237110_("gui.spiderqueen_hungrycraft.appearance." + path, args);
    }

    private boolean owns(BeastSkin skin) {
        // Tests bit skin.id(); for example, unlocked 6 (binary 110) owns ids 1 and 2 but not 3.
        return (unlocked & (1 << skin.id())) != 0;
    }

    private int panelWidth() {
        // Capped at 340 pixels, and shrinks with the window while keeping an 8 pixel margin on
        // each side.
        return Math.min(340, this.f_96543_ - 16);
    }

    private int panelHeight() {
        return Math.min(330, this.f_96544_ - 34);
    }

    private int left() {
        return (this.f_96543_ - panelWidth()) / 2;
    }

    private int top() {
        return (this.f_96544_ - panelHeight()) / 2;
    }

    private int cardWidth() {
        // Three cards share a row after 32 pixels of side margins and gaps; a panel width of 340
        // gives (340 - 32) / 3 = 102.
        return (panelWidth() - 32) / 3;
    }

    private int cardLeft(BeastSkin skin) {
        // Ids start at 1, so id 1 sits 12 pixels in from the panel and each later id moves right
        // by one card width plus a 4 pixel gap.
        return left() + 12 + (skin.id() - 1) * (cardWidth() + 4);
    }

    private int cardTop() {
        return top() + 42;
    }

    private int cardHeight() {
        // Two card rows split the panel height left after title, headings and gaps; a height of
        // 330 gives (330 - 76) / 2 = 127.
        return (panelHeight() - 76) / 2;
    }

    private int playerCardTop() {
        // The 23 pixel gap holds the player heading, which render draws 14 pixels above this top.
        return cardTop() + cardHeight() + 23;
    }

    private int playerCardLeft(int skin) {
        return left() + 12 + (skin - 1) * (cardWidth() + 4);
    }

    @Override
    protected void m_7856_() {
        // Clearing first keeps each map limited to the buttons built by the latest call, so
        // updateButtons never touches stale ones.
        this.buttons.clear();
        this.playerButtons.clear();
        for (BeastSkin skin : BeastSkin.values()) {
            Button button = this.m_142416_(Button.m_253074_(Component.m_237119_(), ignored -> {
                if (this.loaded && this.selected != skin.id()) {
                    // Owned skins are equipped (action 2), others are bought (action 1).
                    int action = owns(skin) ? 2 : 1;
                    // Clearing loaded and refreshing before sending turns every button off until
                    // accept brings the server's answer.
                    this.loaded = false;
                    updateButtons();
                    HungryCraftNetwork.sendToServer(new C2SAppearancePacket(this.snapshot.corePos(), action, skin.id()));
                }
            }).m_252987_(cardLeft(skin) + 5, cardTop() + cardHeight() - 23, cardWidth() - 10, 18).m_253136_());
            this.buttons.put(skin, button);
        }
        // Player skins are only ever equipped (action 3): no buying gate.
        for (int skin : PlayerAppearance.CHOICES) {
            Button button = this.m_142416_(Button.m_253074_(Component.m_237119_(), ignored -> {
                // Player skins use the same gate and the same lockout as beast skins.
                if (this.loaded && this.playerSelected != skin) {
                    this.loaded = false;
                    updateButtons();
                    HungryCraftNetwork.sendToServer(new C2SAppearancePacket(this.snapshot.corePos(), 3, skin));
                }
            }).m_252987_(playerCardLeft(skin) + 5, playerCardTop() + cardHeight() - 23, cardWidth() - 10, 18).m_253136_());
            this.playerButtons.put(skin, button);
        }
        // Buttons start with empty labels, so labels and active states are set here right away.
        updateButtons();
    }

    private void updateButtons() {
        this.buttons.forEach((skin, button) -> {
            boolean equipped = this.selected == skin.id();
            button.m_93666_(text(equipped ? "equipped" : owns(skin) ? "use" : "buy"));
            // button.f_93623_ becomes true only once loaded is set and the card is not the
            // equipped one.
            button.f_93623_ = this.loaded && !equipped;
        });
        this.playerButtons.forEach((skin, button) -> {
            boolean equipped = this.playerSelected == skin;
            button.m_93666_(text(equipped ? "equipped" : "use"));
            button.f_93623_ = this.loaded && !equipped;
        });
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Feedback timing advances once per rendered frame, while this screen is open.
        ProgressionClientState.tickFeedback();
        this.m_280273_(graphics);
        int x = left(), y = top(), w = panelWidth(), h = panelHeight();
        graphics.m_280195_(ProgressionScreen.WINDOW, x, y, w, h, 9, 18, 9, 9, 252, 140, 0, 0);
        graphics.m_280614_(this.f_96547_, this.f_96539_, x + 10, y + 6, 0x404040, false);
        Component balance = text("balance", SoulClientState.targetSouls());
        graphics.m_280614_(this.f_96547_, balance, x + w - 10 - this.f_96547_.m_92852_(balance), y + 6, 0x404040, false);
        graphics.m_280614_(this.f_96547_, text("beast"), x + 12, y + 27, 0xFFE8E8E8, false);

        for (BeastSkin skin : BeastSkin.values()) {
            int x0 = cardLeft(skin), y0 = cardTop(), w0 = cardWidth(), h0 = cardHeight();
            graphics.m_280509_(x0, y0, x0 + w0, y0 + h0, 0xE0202020);
            if (skin.id() == this.selected) {
                graphics.m_280637_(x0, y0, w0, h0, 0xFFE9BE48);
            }
            // The preview is clipped to the card above its bottom 38 pixels, where the name and
            // button sit; m_280618_ ends the clip before the name is drawn.
            graphics.m_280588_(x0 + 1, y0 + 1, x0 + w0 - 1, y0 + h0 - 38);
            // With a 102 by 127 card, the three limits are 30, 40.9 and 33.6, so the scale is 30.
            float scale = Math.min(30.0F, Math.min((h0 - 39) / 2.2F, (w0 - 8) / 2.8F));
            QueenBeastRenderer.renderPreview(skin, graphics, x0 + w0 / 2, y0 + (h0 - 38) / 2, scale, 35.0F);
            graphics.m_280618_();
            graphics.m_280653_(this.f_96547_, skin.displayName(), x0 + w0 / 2, y0 + h0 - 35, 0xFFE8E8E8);
        }

        // player section header
        graphics.m_280614_(this.f_96547_, text("player"), x + 12, playerCardTop() - 14, 0xFFE8E8E8, false);
        for (int skin : PlayerAppearance.CHOICES) {
            int x0 = playerCardLeft(skin), y0 = playerCardTop(), w0 = cardWidth(), h0 = cardHeight();
            graphics.m_280509_(x0, y0, x0 + w0, y0 + h0, 0xE0202020);
            if (skin == this.playerSelected) {
                graphics.m_280637_(x0, y0, w0, h0, 0xFFE9BE48);
            }
            graphics.m_280588_(x0 + 1, y0 + 1, x0 + w0 - 1, y0 + h0 - 38);
            // Clamped to 8 through 30; a 102 by 127 card gives 30, 40.5 and 33.6, so the figure is
            // 30.
            int figure = (int) Math.max(8.0F, Math.min(30.0F, Math.min((h0 - 4 - 38) / 2.1F, (w0 - 8) / 2.8F)));
            this.playerPreview.render(skin, graphics, x0 + w0 / 2, y0 + h0 - 2 - 38, figure);
            graphics.m_280618_();
            graphics.m_280653_(this.f_96547_, Component.m_237115_("skin.spiderqueen_hungrycraft.player." + skin),
                    x0 + w0 / 2, y0 + h0 - 35, 0xFFE8E8E8);
        }

        // Buttons are drawn after the cards so they appear on top; feedback, the loading text and
        // tooltips come after them.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        Component feedback = ProgressionClientState.feedbackMessage();
        if (feedback != null) {
            graphics.m_280653_(this.f_96547_, feedback, this.f_96543_ / 2, y + h + 3, 0xFFA0E0A0);
        }
        if (!this.loaded) {
            // Drawn at the same spot as feedback and later, so while loading it overlaps any
            // feedback line.
            graphics.m_280653_(this.f_96547_, text("loading"), this.f_96543_ / 2, y + h + 3, 0xFFA0A0A0);
        }
        for (Map.Entry<BeastSkin, Button> entry : this.buttons.entrySet()) {
            // Tooltips appear only over hovered skins the player doesn't own; they show the price,
            // plus a yellow buy hint when targetSouls covers it or a red shortfall message when it
            // doesn't.
            if (!owns(entry.getKey()) && entry.getValue().m_198029_()) {
                long price = entry.getKey().price();
                graphics.m_280677_(this.f_96547_, List.of(
                                text("price", price),
                                SoulClientState.targetSouls() >= price
                                        ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.click_to_buy").m_130940_(ChatFormatting.YELLOW)
                                        : ProgressionClientState.message(ProgressionFeedback.INSUFFICIENT_SOULS).m_6881_().m_130940_(ChatFormatting.RED)),
                        Optional.empty(), entry.getValue().m_252754_() + 20, entry.getValue().m_252907_() + 8);
            }
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Replaces this screen with a ProgressionScreen for the same snapshot.
        Minecraft.m_91087_().m_91152_(new ProgressionScreen(this.snapshot));
    }
}
