/*
 * Renders the queen-progression window. Five tabs sit above a centred frame: three of them draw
 * their content here, and two open separate screens. Drawing and input share mutable state: the
 * server snapshot, the selected page, a scroll offset for each page, drag bookkeeping, and hover
 * fields that each frame fills while drawing and reads back for tooltips. Clicking an unlocked
 * skill sets a listening hint, and the next key or mouse press becomes its binding. Level-ups,
 * skill unlocks and purchases go to the server as packets, and refresh swaps in the confirmed
 * snapshot while the screen stays open.
 */
package fensator.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.network.C2SProgressionPurchasePacket;
import fensator.network.C2SProgressionSkillPacket;
import fensator.network.C2SProgressionUpgradePacket;
import fensator.network.HungryCraftNetwork;
import fensator.progression.ProgressionFeedback;
import fensator.progression.ProgressionSnapshot;
import fensator.progression.QueenSkills;
import fensator.progression.SkillNodeDefinition;
import fensator.progression.SkillNodes;
import fensator.progression.SkillState;
import fensator.progression.SkillTreeLayout;

/**
 * Progression GUI: a 252x140 advancements-style window with tabs above the frame.
 * Each tab renders its own content inside the window.
 */
@OnlyIn(Dist.CLIENT)
public final class ProgressionScreen extends Screen {
    /**
     * Texture drawn as the window frame at the window origin; only its top-left 252x140 region is
     * used.
     */
    public static final ResourceLocation WINDOW =
        ResourceLocation.withDefaultNamespace("textures/gui/advancements/window.png");
    public static final ResourceLocation WIDGETS =
        ResourceLocation.withDefaultNamespace("textures/gui/advancements/widgets.png");

    /**
     * Window size; windowLeft and windowTop centre a box of this size on screen, and every other
     * position is an offset from those two values.
     */
    public static final int WINDOW_WIDTH = 252;
    public static final int WINDOW_HEIGHT = 140;

    /**
     * Content area inside the frame: it starts 9 px in and 18 px down, leaving 9 px on the right
     * (9 + 234 = 243 of 252) and 9 px at the bottom (18 + 113 = 131 of 140). Hit tests, clipping
     * and both scroll clamps use these bounds.
     */
    public static final int INSIDE_X = 9;
    public static final int INSIDE_Y = 18;
    public static final int INSIDE_WIDTH = 234;
    public static final int INSIDE_HEIGHT = 113;

    /** The tabs sitting on top of the window frame. */
    private enum Page { GROWTH, SHOP, LEGEND, CONTRIBUTION, APPEARANCE }

    /**
     * Latest server state, possibly null; every renderer and click path checks it before reading.
     * Replaced only by refresh.
     */
    private ProgressionSnapshot snapshot;
    /**
     * Only GROWTH, SHOP and LEGEND are ever stored here, since clicks on the other two tabs open
     * separate screens instead.
     */
    private Page page = Page.GROWTH;

    /**
     * The field initialiser only holds an empty layout, so the real one is built here; clamping
     * and button setup wait for the init override, which runs once the screen has its size.
     */
    public ProgressionScreen(final ProgressionSnapshot snapshot) {
        super(Component.m_237115_("gui.spiderqueen_hungrycraft.progression.title"));
        this.snapshot = snapshot;
        this.rebuildSkillLayout();
    }

    /** Updates the content after a server confirmed action, keeping the open screen. */
    public void refresh(final ProgressionSnapshot fresh) {
        // Order matters: the layout is rebuilt before clamping because clampSkillScroll bounds the
        // offset by the new layout height. For example, a tree shrinking from 200 to 150 px moves
        // the lowest allowed offset from -87 to -37. The shop offset is not re-clamped here.
        this.snapshot = fresh;
        this.rebuildSkillLayout();
        this.clampSkillScroll();
        this.updateUpgradeButton();
    }

    private void rebuildSkillLayout() {
        // A null snapshot still gives a layout over an empty list, so later height reads stay
        // defined.
        this.skillLayout = SkillTreeLayout.of(this.snapshot == null ? List.of() : this.snapshot.skills(), INSIDE_WIDTH);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The button spans window x 186..244 and y 1..17, in the frame's title strip. Its handler
        // re-checks the page and the max level instead of relying on the active flag, then asks
        // the server for exactly one level above the current one. The snapshot only changes when
        // refresh arrives.
        this.upgradeButton = this.m_142416_(Button.m_253074_(Component.m_237119_(), button -> {
            if (this.page == Page.GROWTH && this.snapshot != null
                && this.snapshot.queenLevel() < this.snapshot.definition().maxLevel()) {
                HungryCraftNetwork.sendToServer(new C2SProgressionUpgradePacket(
                    this.snapshot.corePos(), this.snapshot.queenLevel() + 1));
            }
        }).m_252987_(windowLeft() + WINDOW_WIDTH - 66, windowTop() + 1, 58, 16).m_253136_());
        // Both calls run after the button exists, since updateUpgradeButton returns early while
        // the field is null.
        this.clampSkillScroll();
        this.updateUpgradeButton();
    }

    /**
     * Called after init, on each refresh and on each tab switch, which are the points where page,
     * level or button can change.
     */
    private void updateUpgradeButton() {
        if (this.upgradeButton == null) {
            return;
        }
        // A null snapshot counts as not at max, so the label reads level-up while the button stays
        // inactive.
        final boolean atMax = this.snapshot != null
            && this.snapshot.queenLevel() >= this.snapshot.definition().maxLevel();
        // Visibility follows the tab and the active flag follows the level, so at max level the
        // button is shown but disabled.
        this.upgradeButton.f_93624_ = this.page == Page.GROWTH;
        this.upgradeButton.f_93623_ = this.snapshot != null && !atMax;
        this.upgradeButton.m_93666_(Component.m_237115_(atMax
            ? "gui.spiderqueen_hungrycraft.progression.level_max"
            : "gui.spiderqueen_hungrycraft.progression.level_up"));
    }

    private int windowLeft() {
        // Integer division centres the window; a 427 px wide screen gives (427 - 252) / 2 = 87,
        // and the odd pixel falls on the right.
        return (this.f_96543_ - WINDOW_WIDTH) / 2;
    }

    private int windowTop() {
        return (this.f_96544_ - WINDOW_HEIGHT) / 2;
    }

    private int contentLeft() {
        // Top-left of the 234x113 content area in screen coordinates, recomputed on each call so
        // it follows resizes.
        return this.windowLeft() + INSIDE_X;
    }

    private int contentTop() {
        return this.windowTop() + INSIDE_Y;
    }

    // Tabs ---------------------------------------------------------------------------------------------------------------

    public static final ResourceLocation TABS =
        ResourceLocation.withDefaultNamespace("textures/gui/advancements/tabs.png");
    /** Tab sprite cell size in TABS. */
    private static final int TAB_WIDTH = 28;
    /**
     * Tabs are placed every 32 px, leaving a 4 px gap between 28 px cells. They start 28 px above
     * the window, so the lower 4 px of each 32 px cell overlaps the frame.
     */
    private static final int TAB_HEIGHT = 32;
    private static final int TAB_STEP = 32;
    private static final int TAB_ABOVE_Y = -TAB_WIDTH;
    /**
     * Horizontal sprite offsets for the first, middle and last cell columns of TABS; the selected
     * row lies one cell height (32 px) below the unselected one.
     */
    private static final int TAB_SPRITE_FIRST = 0;
    private static final int TAB_SPRITE_MIDDLE = TAB_WIDTH;
    private static final int TAB_SPRITE_LAST = 2 * TAB_WIDTH;
    private static final int TAB_SPRITE_V_SELECTED = TAB_HEIGHT;

    /** 26x26 skill node cells in widgets.png: row Y=128 = obtained, Y=154 = not obtained. */
    private static final int FRAME_SIZE = 26;
    /**
     * Shop cards always use the obtained row; locked skill nodes and the legend icon use the
     * unobtained one.
     */
    private static final int FRAME_V_OBTAINED = 128;
    private static final int FRAME_V_UNOBTAINED = 154;

    /** Tab icons for the fixed pages. */
    private static final ItemStack TAB_ICON_GROWTH = new ItemStack(Items.f_42416_);
    /**
     * Static stacks shared by every instance and every frame; this class only draws them and never
     * changes them.
     */
    private static final ItemStack TAB_ICON_SHOP = new ItemStack(Items.f_42591_);
    private static final ItemStack TAB_ICON_LEGEND = new ItemStack(Items.f_42686_);
    private static final ItemStack TAB_ICON_CONTRIBUTION = new ItemStack(Items.f_42779_);

    /**
     * The title colour has no alpha byte, unlike the other colours, and is always drawn with
     * shadow off.
     */
    private static final int COLOR_TITLE = 0x404040;
    private static final int COLOR_TEXT = 0xFFE8E8E8;
    private static final int COLOR_DIM = 0xFF9E9E9E;
    private static final int COLOR_HINT = 0xFFA0E0A0;
    private static final int COLOR_LINE_DARK = 0xFF3E3E3E;
    private static final int COLOR_LINE_LIGHT = 0xFFB8B8B8;

    private int tabLeft(final int index) {
        // Tab index i starts at windowLeft + 32 * i, so the five tabs span x 0..156 relative to
        // the window.
        return this.windowLeft() + TAB_STEP * index;
    }

    private int tabTop() {
        return this.windowTop() + TAB_ABOVE_Y;
    }

    @Override
    public void m_88315_(final GuiGraphics graphics, final int mouseX, final int mouseY, final float partialTick) {
        // Each frame ticks the shared feedback state and clears both hover fields first. The page
        // renderers set them again when the cursor is over a node or card, and the tooltip step at
        // the end reads them, so a hover from an earlier frame never shows.
        ProgressionClientState.tickFeedback();
        hoveredProduct = null;
        hoveredSkill = null;
        this.m_280273_(graphics);
        final int left = this.windowLeft();
        final int top = this.windowTop();
        // The frame goes down first, so the content fill, page content and tabs all draw over it.
        graphics.m_280218_(WINDOW, left, top, 0, 0, WINDOW_WIDTH, WINDOW_HEIGHT);
        graphics.m_280614_(this.f_96547_, this.f_96539_, left + 8, top + 6, COLOR_TITLE, false);
        if (this.page == Page.GROWTH && this.snapshot != null) {
            final Component level = Component.m_237110_(
                "gui.spiderqueen_hungrycraft.progression.current_level",
                this.snapshot.queenLevel());
            // The level label starts 10 px after the measured title width, so it clears the title
            // in any language.
            graphics.m_280614_(this.f_96547_, level,
                left + 8 + this.f_96547_.m_92852_(this.f_96539_) + 10, top + 6, COLOR_TITLE, false);
        }

        // Content frame
        final int contentLeft = this.contentLeft();
        final int contentTop = this.contentTop();
        // Translucent dark fill over the whole content area; it is drawn for every page, so it
        // also appears under the empty default branch below.
        graphics.m_280509_(contentLeft, contentTop, contentLeft + INSIDE_WIDTH, contentTop + INSIDE_HEIGHT, 0xB0101010);

        // CONTRIBUTION and APPEARANCE never become the current page, so the default branch has
        // nothing to draw.
        switch (this.page) {
            case GROWTH -> this.renderGrowth(graphics, mouseX, mouseY);
            case SHOP -> this.renderShop(graphics, mouseX, mouseY);
            case LEGEND -> this.renderLegend(graphics);
            default -> {
            }
        }

        // Tab row after the content so the tabs sit on top of the frame.
        this.renderTabs(graphics, mouseX, mouseY);
        this.renderFeedback(graphics, left, top);
        this.renderBindingPrompt(graphics);
        // Registered widgets, including the upgrade button, are drawn by the superclass after the
        // custom layers.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // Tooltips last so they draw above the tab row.
        if (this.page == Page.GROWTH) {
            // At most one growth tooltip is shown: the hovered skill wins, then the upgrade
            // button, and the scroll hint appears only when neither applies.
            if (this.hoveredSkill != null) {
                this.renderSkillTooltip(graphics, this.hoveredSkill, mouseX, mouseY);
            } else if (this.upgradeButton != null && this.upgradeButton.m_198029_()) {
                // The upgrade tooltip is anchored at the button centre rather than the mouse, so
                // it stays put while the cursor moves over the button.
                this.renderUpgradeTooltip(graphics, this.upgradeButton.m_252754_() + this.upgradeButton.m_5711_() / 2,
                    this.upgradeButton.m_252907_() + this.upgradeButton.m_93694_() / 2);
            } else {
                this.renderScrollHint(graphics);
            }
        }
    }

    /**
     * Drawn only while a skill key is being listened for. It sits 42 px above the screen bottom,
     * centred, on a backing box padded 6 px left and right, 4 px above and down to y + 12.
     */
    private void renderBindingPrompt(final GuiGraphics graphics) {
        if (this.bindingHint == null) {
            return;
        }
        final Component prompt = Component.m_237110_(
            "gui.spiderqueen_hungrycraft.progression.skill.key.binding_prompt",
            this.skillNameOf(bindingHint));
        final int centreX = this.f_96543_ / 2;
        final int y = this.f_96544_ - 42;
        final int half = this.f_96547_.m_92852_(prompt) / 2;
        graphics.m_280509_(centreX - half - 6, y - 4, centreX + half + 6, y + 12, 0xC0101010);
        graphics.m_280653_(this.f_96547_, prompt, centreX, y, 0xFFFFE070);
    }

    private Component skillNameOf(final SkillNodeDefinition.InputHint hint) {
        // Returns the name of the first skill in the snapshot whose hint matches; with no snapshot
        // or no match it falls back to the hint's id as literal text.
        if (this.snapshot != null) {
            for (final ProgressionSnapshot.SkillNodeView node : this.snapshot.skills()) {
                if (node.inputHint() == hint) {
                    return Component.m_237115_(node.nameKey());
                }
            }
        }
        return Component.m_237113_(hint.id());
    }

    private void renderFeedback(final GuiGraphics graphics, final int left, final int top) {
        // The message comes from shared client state and is centred 4 px below the window's bottom
        // edge; null means nothing to show.
        final Component line = ProgressionClientState.feedbackMessage();
        if (line != null) {
            graphics.m_280653_(this.f_96547_, line, left + WINDOW_WIDTH / 2, top + WINDOW_HEIGHT + 4, COLOR_HINT);
        }
    }

    private void renderTabs(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // Tab order and count follow the enum's declaration order, so reordering Page moves the
        // tabs and changes which index gets the first and last sprite.
        final Page[] pages = Page.values();
        for (int index = 0; index < pages.length; index++) {
            final Page tab = pages[index];
            // Edge cells have shaped corners, so the first and last tab keep their sprites.
            final int u = index == 0 ? TAB_SPRITE_FIRST
                : index == pages.length - 1 ? TAB_SPRITE_LAST : TAB_SPRITE_MIDDLE;
            // Selection picks the lower sprite row; the icon is placed 6 px in and 9 px down
            // inside the 28x32 cell.
            final int v = tab == this.page ? TAB_SPRITE_V_SELECTED : 0;
            final int x = this.tabLeft(index);
            final int y = this.tabTop();
            graphics.m_280218_(TABS, x, y, u, v, TAB_WIDTH, TAB_HEIGHT);
            graphics.m_280203_(tabIcon(tab), x + 6, y + 9);
            // The title tooltip follows the mouse and appears only for the tab whose cell contains
            // the cursor.
            if (this.isOverTab(index, mouseX, mouseY)) {
                graphics.m_280557_(this.f_96547_,
                    Component.m_237115_(tabTitleKey(tab)), mouseX, mouseY);
            }
        }
    }

    private ItemStack tabIcon(final Page tab) {
        // Covers all five pages; a new page needs a case here and in tabTitleKey, or the switch no
        // longer compiles.
        return switch (tab) {
            case GROWTH -> TAB_ICON_GROWTH;
            case SHOP -> TAB_ICON_SHOP;
            case LEGEND -> TAB_ICON_LEGEND;
            case CONTRIBUTION -> TAB_ICON_CONTRIBUTION;
            case APPEARANCE -> AppearanceScreen.tabIcon();
        };
    }

    private String tabTitleKey(final Page tab) {
        return switch (tab) {
            case GROWTH -> "gui.spiderqueen_hungrycraft.progression.tab.growth";
            case SHOP -> "gui.spiderqueen_hungrycraft.progression.tab.shop";
            case LEGEND -> "gui.spiderqueen_hungrycraft.progression.tab.legend";
            case CONTRIBUTION -> "gui.spiderqueen_hungrycraft.contribution.title";
            case APPEARANCE -> "gui.spiderqueen_hungrycraft.appearance.title";
        };
    }

    private boolean isOverTab(final int index, final double mouseX, final double mouseY) {
        final int x = this.tabLeft(index);
        final int y = this.tabTop();
        // Half-open bounds: a tab at x covers x..x+27, so the 4 px gaps between tabs belong to no
        // tab.
        return mouseX >= x && mouseX < x + TAB_WIDTH && mouseY >= y && mouseY < y + TAB_HEIGHT;
    }

    // Growth tab (queen skill tree) --------------------------------------------------------------------------------

    /** Outline colour for skills that can be unlocked now. */
    private static final int COLOR_SKILL_AVAILABLE = 0xFFFFD24A;
    /**
     * Vertical offsets added to the skill and shop content; they stay at or below 0, where 0 shows
     * the top and more negative values scroll further down.
     */
    private double skillScroll;
    private double shopScroll;
    /**
     * Positions in the layout are relative to the content origin; the constructor replaces this
     * empty instance.
     */
    private SkillTreeLayout skillLayout = SkillTreeLayout.of(List.of(), INSIDE_WIDTH);
    private Button upgradeButton;
    /**
     * Drag bookkeeping: the anchor is the mouse Y at press time and the start scroll is that
     * page's offset at that moment. Drags set the offset absolutely from these two values instead
     * of adding per-event deltas.
     */
    private boolean dragging;
    private double dragAnchorY;
    private double dragStartScroll;
    /**
     * Filled while drawing when the cursor is over a card or node, and cleared at the start of
     * every frame.
     */
    private ProgressionSnapshot.ShopEntryView hoveredProduct;
    private ProgressionSnapshot.SkillNodeView hoveredSkill;
    /**
     * Non-null while waiting for the next key or mouse press to bind to that hint; cleared by
     * binding, Escape, unbinding or closing.
     */
    private SkillNodeDefinition.InputHint bindingHint;
    /**
     * Pixel width that skill descriptions are wrapped to.
     */
    private static final int TOOLTIP_WIDTH = 200;

    /**
     * One wheel notch moves the tree 24 px; the shop moves one card height per notch instead.
     */
    private static final int SCROLL_STEP = 24;
    /**
     * Shop cards are 34 px tall and stacked with no gap. The same value places the skill band
     * separators and the text x offset inside a card.
     */
    private static final int CARD_HEIGHT = 34;
    private static final int CARD_MARGIN = 8;
    private static final int BUTTON_WIDTH = 56;
    private static final int BUTTON_HEIGHT = 16;

    /** Shade drawn over locked skill icons. */
    private static final int COLOR_FUTURE_SHADE = 0xB8000000;

    /**
     * Bands go first, then branches, then nodes, so nodes sit over their lines. All of it is
     * clipped to the content rectangle until the paired call at the end.
     */
    private void renderGrowth(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        if (this.snapshot == null) {
            return;
        }

        graphics.m_280588_(this.contentLeft(), this.contentTop(),
            this.contentLeft() + INSIDE_WIDTH, this.contentTop() + INSIDE_HEIGHT);
        for (final SkillTreeLayout.Band band : this.skillLayout.bands()) {
            // Band labels and separators use the same rounded scroll as the nodes, so they move
            // together.
            final int y = this.contentTop() + band.y() + (int) Math.round(this.skillScroll);
            graphics.m_280056_(this.f_96547_, "LV " + band.requiredLevel(),
                this.contentLeft() + 6, y + 9, COLOR_DIM, false);
            // The separator runs from 6 px in to 7 px before the right edge, 34 px below the band
            // top.
            graphics.m_280656_(this.contentLeft() + 6, this.contentLeft() + INSIDE_WIDTH - 7,
                y + CARD_HEIGHT, 0xFF282828);
        }
        this.renderSkillBranches(graphics);
        this.renderSkillNodes(graphics, mouseX, mouseY);
        graphics.m_280618_();
    }

    private void clampSkillScroll() {
        // The allowed range is [min(0, 113 - height), 0]: a 200 px tree allows -87..0, and a tree
        // of 113 px or less is pinned at 0.
        this.skillScroll = Mth.m_14008_(this.skillScroll, Math.min(0.0, INSIDE_HEIGHT - this.skillLayout.height()), 0.0);
    }

    private int skillNodeX(final ProgressionSnapshot.SkillNodeView node) {
        // Requires the layout to hold a position for the node id; drawing and hit tests both use
        // these helpers, so they always agree.
        return this.contentLeft() + this.skillLayout.positions().get(node.id()).x();
    }

    private int skillNodeY(final ProgressionSnapshot.SkillNodeView node) {
        return this.contentTop() + this.skillLayout.positions().get(node.id()).y()
            + (int) Math.round(this.skillScroll);
    }

    private SkillState skillState(final ProgressionSnapshot.SkillNodeView node) {
        // Recomputed on every call from the snapshot level, the client's unlocked set, the
        // required level and the parents; nothing is cached, so a change in SkillClientState shows
        // on the next frame.
        return QueenSkills.stateOf(this.snapshot.queenLevel(), SkillClientState.unlocked(),
            node.requiredLevel(), node.id(), node.parents());
    }

    private ProgressionSnapshot.SkillNodeView skillAt(final double mouseX, final double mouseY) {
        // Returns the first node whose 26x26 frame holds the point; points outside the content
        // area return null, so nodes scrolled out of view cannot be clicked.
        if (this.snapshot == null || !this.isInsideContent(mouseX, mouseY)) {
            return null;
        }
        for (final ProgressionSnapshot.SkillNodeView node : this.snapshot.skills()) {
            final int x = this.skillNodeX(node);
            final int y = this.skillNodeY(node);
            if (mouseX >= x && mouseX < x + FRAME_SIZE && mouseY >= y && mouseY < y + FRAME_SIZE) {
                return node;
            }
        }
        return null;
    }

    private ProgressionSnapshot.SkillNodeView skillNode(final ResourceLocation id) {
        // Linear search by id that returns null when the id is not in the snapshot; requires a
        // non-null snapshot.
        for (final ProgressionSnapshot.SkillNodeView node : this.snapshot.skills()) {
            if (node.id().equals(id)) {
                return node;
            }
        }
        return null;
    }

    /**
     * L-shaped branches running from each parent's bottom to the child's top. A child may
     * have multiple parents, so branches are drawn separately instead of as a tree.
     */
    private void renderSkillBranches(final GuiGraphics graphics) {
        // Counts the long branches drawn so far this frame; each one takes the next of three
        // lanes.
        int longEdge = 0;
        for (final ProgressionSnapshot.SkillNodeView node : this.snapshot.skills()) {
            // x is the child's horizontal centre and y its top edge.
            final int x = this.skillNodeX(node) + FRAME_SIZE / 2;
            final int y = this.skillNodeY(node);
            for (final ResourceLocation parent : node.parents()) {
                final ProgressionSnapshot.SkillNodeView previous = this.skillNode(parent);
                // A parent id not found in the snapshot gets no branch.
                if (previous == null) {
                    continue;
                }
                final int parentY = this.skillNodeY(previous);
                final int fromX = this.skillNodeX(previous) + FRAME_SIZE / 2;
                // A parent on the same row starts from its top edge instead of its bottom, so the
                // line rises to the elbow 7 px above both nodes rather than running through the
                // parent frame.
                final int fromY = parentY == y ? parentY : parentY + FRAME_SIZE;
                final int elbowY = y - 7;
                // Lit only when both ends are unlocked; every other combination draws the dark
                // core.
                final boolean lit = this.skillState(node) == SkillState.UNLOCKED
                    && this.skillState(previous) == SkillState.UNLOCKED;
                // Parents more than one band above are routed along the right edge.
                if (Math.abs(y - parentY) > 42) {
                    // This parses as (longEdge++ % 3) * 4, giving lanes at content offsets 227,
                    // 223 and 219 that repeat: the first long branch uses 227, the second 223, the
                    // fourth 227 again. The route drops 6 px below the parent, runs over to the
                    // lane, follows the lane to the elbow, then crosses to the child's centre.
                    final int routeX = this.contentLeft() + INSIDE_WIDTH - 7 - longEdge++ % 3 * 4;
                    final int startY = parentY + FRAME_SIZE + 6;
                    drawBranch(graphics, fromX, parentY + FRAME_SIZE, fromX, startY, lit);
                    drawBranch(graphics, fromX, startY, routeX, startY, lit);
                    drawBranch(graphics, routeX, startY, routeX, elbowY, lit);
                    drawBranch(graphics, routeX, elbowY, x, elbowY, lit);
                } else {
                    drawBranch(graphics, fromX, fromY, fromX, elbowY, lit);
                    drawBranch(graphics, fromX, elbowY, x, elbowY, lit);
                }
                // Both routes end with this segment from the elbow to the child's top edge.
                drawBranch(graphics, x, elbowY, x, y, lit);
            }
        }
    }

    /**
     * Draws an L: a horizontal run at fromY from fromX to toX, then a vertical run at toX from
     * fromY to toY. Equal X or equal Y values reduce it to one straight run, and min/max make the
     * endpoint order irrelevant.
     */
    private void drawBranch(final GuiGraphics graphics, final int fromX, final int fromY,
                            final int toX, final int toY, final boolean lit) {
        // 3px line: a uniform shadow ring, then a 1px core.
        for (int offset = -1; offset <= 1; offset++) {
            graphics.m_280656_(Math.min(fromX, toX), Math.max(fromX, toX), fromY + offset, 0xFF080808);
            graphics.m_280315_(toX + offset, Math.min(fromY, toY), Math.max(fromY, toY), 0xFF080808);
        }
        // The core goes on after all three shadow offsets, so it lands on the centre pixel.
        final int color = lit ? COLOR_LINE_LIGHT : COLOR_LINE_DARK;
        graphics.m_280656_(Math.min(fromX, toX), Math.max(fromX, toX), fromY, color);
        graphics.m_280315_(toX, Math.min(fromY, toY), Math.max(fromY, toY), color);
    }

    private void renderSkillNodes(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // Drawing and hover detection share one pass; if several frames hold the cursor, the last
        // node in the list wins.
        for (final ProgressionSnapshot.SkillNodeView node : this.snapshot.skills()) {
            final int x = this.skillNodeX(node);
            final int y = this.skillNodeY(node);
            this.drawSkillNode(graphics, x, y, node);
            if (this.isInsideContent(mouseX, mouseY)
                && mouseX >= x && mouseX < x + FRAME_SIZE && mouseY >= y && mouseY < y + FRAME_SIZE) {
                this.hoveredSkill = node;
            }
        }
    }

    /** Node frame by state: locked nodes are shaded, available ones get a gold outline. */
    private void drawSkillNode(final GuiGraphics graphics, final int x, final int y,
                               final ProgressionSnapshot.SkillNodeView node) {
        // UNLOCKED and AVAILABLE both use the obtained frame and differ only in their overlay.
        final SkillState state = this.skillState(node);
        graphics.m_280218_(WIDGETS, x, y, 0, state == SkillState.LOCKED ? FRAME_V_UNOBTAINED : FRAME_V_OBTAINED,
            FRAME_SIZE, FRAME_SIZE);
        // A 16 px item icon centred in the 26 px frame: (26 - 16) / 2 = 5.
        graphics.m_280203_(this.skillIcon(node), x + 5, y + 5);
        if (state == SkillState.LOCKED) {
            // The shade covers the frame inset by 3 px on every side.
            graphics.m_280509_(x + 3, y + 3, x + FRAME_SIZE - 3, y + FRAME_SIZE - 3, COLOR_FUTURE_SHADE);
        } else if (state == SkillState.AVAILABLE) {
            this.drawGoldFrame(graphics, x, y);
        }
    }

    /** 1px gold outline around a node that can be unlocked now. */
    private void drawGoldFrame(final GuiGraphics graphics, final int x, final int y) {
        // The outline lies 1 px outside the frame, from x - 1 to x + 26 and from y - 1 to y + 26.
        graphics.m_280656_(x - 1, x + FRAME_SIZE, y - 1, COLOR_SKILL_AVAILABLE);
        graphics.m_280656_(x - 1, x + FRAME_SIZE, y + FRAME_SIZE, COLOR_SKILL_AVAILABLE);
        graphics.m_280315_(x - 1, y - 1, y + FRAME_SIZE, COLOR_SKILL_AVAILABLE);
        graphics.m_280315_(x + FRAME_SIZE, y - 1, y + FRAME_SIZE, COLOR_SKILL_AVAILABLE);
    }

    private ItemStack skillIcon(final ProgressionSnapshot.SkillNodeView node) {
        // The stack comes from the registry entry for the node's icon id. Definition NBT is
        // applied only when the node has a definition carrying icon NBT and the stack is not
        // empty.
        final ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(node.icon()));
        final CompoundTag iconNbt = SkillNodes.find(node.id())
            .map(SkillNodeDefinition::iconNbt).orElse(null);
        if (iconNbt != null && !stack.m_41619_()) {
            stack.m_41751_(iconNbt.m_6426_());
        }
        return stack;
    }

    /** Greedy word wrap measured with the screen font. */
    private List<String> wrap(final String text, final int width) {
        final List<String> lines = new ArrayList<>();
        final StringBuilder line = new StringBuilder();
        // Each character is tested before it is appended. If it would push the line past the
        // width, the line breaks at its last space and the text after that space carries over.
        // Example: if "ab cd" fits but "ab cde" does not, "ab" is emitted, "cd" is kept, and
        // appending "e" gives "cde".
        for (int index = 0; index < text.length(); index++) {
            final char character = text.charAt(index);
            if (line.length() > 0 && this.f_96547_.m_92895_(line.toString() + character) > width) {
                final int cut = line.lastIndexOf(" ");
                // A line with no space, or only a leading one at index 0, is emitted whole, and
                // the character starts a fresh line.
                if (cut > 0) {
                    lines.add(line.substring(0, cut));
                    line.delete(0, cut + 1);
                } else {
                    lines.add(line.toString());
                    line.setLength(0);
                }
            }
            line.append(character);
        }
        // Empty text yields an empty list.
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    private void renderSkillTooltip(final GuiGraphics graphics, final ProgressionSnapshot.SkillNodeView node,
                                    final int mouseX, final int mouseY) {
        // Line order: name, coloured state, required level, prerequisites (each parent green if
        // held, red if not), cost unless unlocked, wrapped description, key line, then an action
        // hint for available or locked skills.
        final List<Component> lines = new ArrayList<>();
        final SkillState state = this.skillState(node);
        lines.add(Component.m_237115_(node.nameKey()));
        lines.add(Component.m_237115_(skillStateKey(state)).m_130940_(skillStateColor(state)));
        lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.skill.required_level",
            node.requiredLevel()).m_130940_(ChatFormatting.GRAY));
        if (!node.parents().isEmpty()) {
            lines.add(Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.prerequisites")
                .m_130940_(ChatFormatting.GRAY));
            for (final ResourceLocation parent : node.parents()) {
                lines.add(Component.m_237113_(" - ").m_7220_(skillName(parent))
                    .m_130940_(SkillClientState.has(parent) ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
        }
        if (state != SkillState.UNLOCKED) {
            lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.skill.cost", node.soulCost()));
        }
        for (final String piece : this.wrap(Component.m_237115_(node.descriptionKey()).getString(), TOOLTIP_WIDTH)) {
            lines.add(Component.m_237113_(piece).m_130940_(ChatFormatting.GRAY));
        }
        lines.add(this.keyLine(node, state));
        if (state == SkillState.AVAILABLE) {
            final long souls = SoulClientState.targetSouls();
            // The hint compares the client's soul count with the cost; 40 souls against a cost of
            // 50 shows the red insufficient-souls message instead of the click prompt.
            lines.add(souls >= node.soulCost()
                ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.click_to_unlock").m_130940_(ChatFormatting.YELLOW)
                : ProgressionClientState.message(ProgressionFeedback.INSUFFICIENT_SOULS).m_6881_().m_130940_(ChatFormatting.RED));
        } else if (state == SkillState.LOCKED) {
            lines.add(Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.locked_hint").m_130940_(ChatFormatting.DARK_GRAY));
        }
        graphics.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
    }

    private String skillStateKey(final SkillState state) {
        return switch (state) {
            case UNLOCKED -> "gui.spiderqueen_hungrycraft.progression.skill.state.unlocked";
            case AVAILABLE -> "gui.spiderqueen_hungrycraft.progression.skill.state.available";
            case LOCKED -> "gui.spiderqueen_hungrycraft.progression.skill.state.locked";
        };
    }

    private ChatFormatting skillStateColor(final SkillState state) {
        return switch (state) {
            case UNLOCKED -> ChatFormatting.GREEN;
            case AVAILABLE -> ChatFormatting.YELLOW;
            case LOCKED -> ChatFormatting.GRAY;
        };
    }

    private Component skillName(final ResourceLocation id) {
        // Falls back to the raw id as literal text when the parent is not in the snapshot.
        final ProgressionSnapshot.SkillNodeView node = this.skillNode(id);
        return node == null ? Component.m_237113_(id.toString()) : Component.m_237115_(node.nameKey());
    }

    /** Describes the key bound to the skill's input hint. */
    private Component keyLine(final ProgressionSnapshot.SkillNodeView node, final SkillState state) {
        // Checks run in order: no mapping for the hint, listening for this very hint, unlocked
        // skill (gold action wording), then unbound or bound in grey for skills not yet unlocked.
        final KeyMapping binding = SkillKeyBindings.mappingOf(node.inputHint());
        if (binding == null) {
            return Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.key.none")
                .m_130940_(ChatFormatting.GRAY);
        }
        if (this.bindingHint == node.inputHint()) {
            return Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.key.listening")
                .m_130940_(ChatFormatting.YELLOW);
        }
        if (state == SkillState.UNLOCKED) {
            return binding.m_90862_()
                ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.key.unbound_action").m_130940_(ChatFormatting.GOLD)
                : Component.m_237110_("gui.spiderqueen_hungrycraft.progression.skill.key.bound_action", binding.m_90863_()).m_130940_(ChatFormatting.GOLD);
        }
        if (binding.m_90862_()) {
            return Component.m_237115_("gui.spiderqueen_hungrycraft.progression.skill.key.unbound").m_130940_(ChatFormatting.GRAY);
        }
        return Component.m_237110_("gui.spiderqueen_hungrycraft.progression.skill.key", binding.m_90863_()).m_130940_(ChatFormatting.GRAY);
    }

    /** Shows the next level's cost and whether the player can afford it. */
    private void renderUpgradeTooltip(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        if (this.snapshot == null) {
            return;
        }
        final List<Component> lines = new ArrayList<>();
        // One above the current level; past the definition's max, only the already-max message is
        // shown.
        final int next = this.snapshot.queenLevel() + 1;
        if (next > this.snapshot.definition().maxLevel()) {
            lines.add(ProgressionClientState.message(ProgressionFeedback.ALREADY_MAX_LEVEL));
        } else {
            // For a queen at level 3 this reads costToReach(4), compared against the client's soul
            // count.
            final long cost = this.snapshot.costToReach(next);
            final long souls = SoulClientState.targetSouls();
            lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.level", next));
            lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.upgrade_cost", cost));
            lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.current_souls",
                souls, cost).m_130940_(ChatFormatting.GRAY));
            lines.add(souls >= cost
                ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.click_to_upgrade")
                    .m_130940_(ChatFormatting.YELLOW)
                : ProgressionClientState.message(ProgressionFeedback.INSUFFICIENT_SOULS).m_6881_()
                    .m_130940_(ChatFormatting.RED));
        }
        graphics.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
    }

    /** Shown below the window when the tree is taller than the content area and no binding is pending. */
    private void renderScrollHint(final GuiGraphics graphics) {
        // The hint goes 16 px below the window; y + 9 <= height requires room for one text line
        // before the screen bottom.
        final int y = this.windowTop() + WINDOW_HEIGHT + 16;
        if (this.bindingHint == null && y + 9 <= this.f_96544_ && this.skillLayout.height() > INSIDE_HEIGHT) {
            graphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.spiderqueen_hungrycraft.progression.scroll_hint"),
                this.contentLeft() + INSIDE_WIDTH / 2, y, COLOR_DIM);
        }
    }

    // Shop tab --------------------------------------------------------------------------------------------------------

    private void renderShop(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        if (this.snapshot == null) {
            return;
        }
        final List<ProgressionSnapshot.ShopEntryView> shop = this.snapshot.shop();
        // An empty shop shows one centred line about halfway down the 113 px area and skips the
        // cards, balance and tooltip.
        if (shop.isEmpty()) {
            graphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.spiderqueen_hungrycraft.progression.shop_empty"),
                this.contentLeft() + INSIDE_WIDTH / 2, this.contentTop() + 56, COLOR_DIM);
            return;
        }
        graphics.m_280588_(this.contentLeft(), this.contentTop(),
            this.contentLeft() + INSIDE_WIDTH, this.contentTop() + INSIDE_HEIGHT);
        for (int index = 0; index < shop.size(); index++) {
            final int y = this.cardTop(index);
            // Cards entirely above or below the visible area are skipped; partly visible ones are
            // drawn and clipped.
            if (y + CARD_HEIGHT < this.contentTop() || y > this.contentTop() + INSIDE_HEIGHT) {
                continue;
            }
            this.renderProductCard(graphics, shop.get(index), y, mouseX, mouseY);
        }
        graphics.m_280618_();
        // The balance is drawn after clipping ends, 11 px above the content bottom, over any card
        // that lies there.
        graphics.m_280653_(this.f_96547_,
            Component.m_237110_("gui.spiderqueen_hungrycraft.progression.shop_balance",
                SoulClientState.targetSouls()),
            this.contentLeft() + INSIDE_WIDTH / 2, this.contentTop() + INSIDE_HEIGHT - 11, COLOR_DIM);
        // The product tooltip is drawn inside the page renderer, so it comes before the tab row in
        // the frame.
        if (this.hoveredProduct != null) {
            this.renderProductTooltip(graphics, this.hoveredProduct, mouseX, mouseY);
        }
    }

    private void renderProductCard(final GuiGraphics graphics,
                                   final ProgressionSnapshot.ShopEntryView entry,
                                   final int y, final int mouseX, final int mouseY) {
        // Card layout: a 218 px wide translucent strip, a frame at (3, 4) with the icon centred in
        // it at (8, 9), name and count at (34, 6), price at (34, 18), and the buy button on the
        // right.
        final ItemStack icon = this.iconOf(entry);
        final int x = this.cardLeft();
        graphics.m_280509_(x, y, x + this.cardWidth(), y + CARD_HEIGHT, 0x60000000);
        graphics.m_280218_(WIDGETS, x + 3, y + CARD_MARGIN / 2, 0, FRAME_V_OBTAINED,
            FRAME_SIZE, FRAME_SIZE);
        graphics.m_280203_(icon, x + 8, y + 9);
        graphics.m_280614_(this.f_96547_,
            Component.m_237110_("gui.spiderqueen_hungrycraft.progression.shop_item",
                icon.m_41786_(), entry.count()),
            x + CARD_HEIGHT, y + 6, COLOR_TEXT, false);
        graphics.m_280614_(this.f_96547_,
            Component.m_237110_("gui.spiderqueen_hungrycraft.progression.shop_price", entry.price()),
            x + CARD_HEIGHT, y + 18, COLOR_DIM, false);

        final boolean overButton = this.isOverBuyButton(y, mouseX, mouseY);
        final int buttonX = this.buyButtonLeft();
        // The button is vertically centred: (34 - 16) / 2 = 9 px below the card top.
        final int buttonY = y + (CARD_HEIGHT - BUTTON_HEIGHT) / 2;
        graphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT,
            overButton ? 0xFF3A5A3A : 0xFF2A2A2A);
        // Light top and left edges with dark bottom and right edges give a raised bevel over the
        // fill.
        graphics.m_280509_(buttonX, buttonY, buttonX + BUTTON_WIDTH, buttonY + 1, 0xFF5A5A5A);
        graphics.m_280509_(buttonX, buttonY, buttonX + 1, buttonY + BUTTON_HEIGHT, 0xFF5A5A5A);
        graphics.m_280509_(buttonX, buttonY + BUTTON_HEIGHT - 1, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, 0xFF1E1E1E);
        graphics.m_280509_(buttonX + BUTTON_WIDTH - 1, buttonY, buttonX + BUTTON_WIDTH, buttonY + BUTTON_HEIGHT, 0xFF1E1E1E);
        graphics.m_280653_(this.f_96547_,
            Component.m_237115_("gui.spiderqueen_hungrycraft.progression.shop_buy"),
            buttonX + BUTTON_WIDTH / 2, buttonY + 4, overButton ? 0xFFFFFFA0 : COLOR_TEXT);

        // Hovering anywhere on the card, not just the button, sets the tooltip.
        if (this.isOverCard(x, y, mouseX, mouseY)) {
            this.hoveredProduct = entry;
        }
    }

    private void renderProductTooltip(final GuiGraphics graphics,
                                      final ProgressionSnapshot.ShopEntryView entry,
                                      final int mouseX, final int mouseY) {
        final List<Component> lines = new ArrayList<>();
        final ItemStack icon = this.iconOf(entry);
        final long souls = SoulClientState.targetSouls();
        lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.shop_item",
            icon.m_41786_(), entry.count()));
        lines.add(Component.m_237110_("gui.spiderqueen_hungrycraft.progression.shop_price", entry.price()));
        // Uses the client's soul count; 100 souls against a price of 120 shows the red
        // insufficient-souls line.
        lines.add(souls >= entry.price()
            ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.click_to_buy")
                .m_130940_(ChatFormatting.YELLOW)
            : ProgressionClientState.message(ProgressionFeedback.INSUFFICIENT_SOULS).m_6881_()
                .m_130940_(ChatFormatting.RED));
        graphics.m_280677_(this.f_96547_, lines, Optional.empty(), mouseX, mouseY);
    }

    private ItemStack iconOf(final ProgressionSnapshot.ShopEntryView entry) {
        // The count is raised to at least 1, so a zero or negative count still builds a non-empty
        // stack for the icon and name.
        return new ItemStack(BuiltInRegistries.f_257033_.m_7745_(entry.itemId()), Math.max(1, entry.count()));
    }

    private int cardLeft() {
        // Cards are inset 8 px on each side, so their width is 234 - 16 = 218.
        return this.contentLeft() + CARD_MARGIN;
    }

    private int cardWidth() {
        return INSIDE_WIDTH - CARD_MARGIN * 2;
    }

    private int cardTop(final int index) {
        // Index 2 with shopScroll -10.4 gives contentTop + 4 + 68 - 10 = contentTop + 62.
        return this.contentTop() + CARD_MARGIN / 2 + index * CARD_HEIGHT + (int) Math.round(this.shopScroll);
    }

    private int buyButtonLeft() {
        // The button's right edge sits 4 px inside the card: cardLeft + 218 - 56 - 4 = cardLeft +
        // 158.
        return this.cardLeft() + this.cardWidth() - BUTTON_WIDTH - CARD_MARGIN / 2;
    }

    private boolean isOverCard(final int x, final int y, final double mouseX, final double mouseY) {
        // Half-open, like the other hit tests, so adjoining cards never both claim a pixel row.
        return mouseX >= x && mouseX < x + this.cardWidth() && mouseY >= y && mouseY < y + CARD_HEIGHT;
    }

    private boolean isOverBuyButton(final int cardY, final double mouseX, final double mouseY) {
        final int x = this.buyButtonLeft();
        final int y = cardY + (CARD_HEIGHT - BUTTON_HEIGHT) / 2;
        return mouseX >= x && mouseX < x + BUTTON_WIDTH && mouseY >= y && mouseY < y + BUTTON_HEIGHT;
    }

    private void clampShopScroll() {
        if (this.snapshot == null) {
            return;
        }
        // Total height is the cards plus 8 px of margin. Five cards give 178, so the lowest offset
        // is 113 - 178 = -65; three cards give 110, which fits, and the offset is pinned at 0.
        final double contentHeight = this.snapshot.shop().size() * (double) CARD_HEIGHT + CARD_MARGIN;
        final double lowest = Math.min(0, INSIDE_HEIGHT - contentHeight);
        this.shopScroll = Mth.m_14008_(this.shopScroll, lowest, 0);
    }

    /** Legend tab: shows whether the legendary unlock is enabled and met. */
    private void renderLegend(final GuiGraphics graphics) {
        // Centred horizontally. The icon is always drawn shaded in the unobtained frame, whatever
        // the eligibility.
        final int centreX = this.contentLeft() + INSIDE_WIDTH / 2;
        final int y = this.contentTop() + 10;
        graphics.m_280218_(WIDGETS, centreX - FRAME_SIZE / 2, y, 0, FRAME_V_UNOBTAINED,
            FRAME_SIZE, FRAME_SIZE);
        graphics.m_280203_(TAB_ICON_LEGEND, centreX - FRAME_SIZE / 2 + 5, y + 5);
        graphics.m_280509_(centreX - FRAME_SIZE / 2 + 3, y + 3,
            centreX + FRAME_SIZE / 2 - 3, y + FRAME_SIZE - 3, COLOR_FUTURE_SHADE);
        graphics.m_280653_(this.f_96547_,
            Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.title"),
            centreX, y + 32, COLOR_TEXT);
        // With legendary enabled, three rows show the locked text, the requirement and done or not
        // done; otherwise, or with no snapshot, a single line appears at y + 50.
        if (this.snapshot != null && this.snapshot.legendaryEnabled()) {
            graphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.locked"),
                centreX, y + 46, COLOR_DIM);
            graphics.m_280653_(this.f_96547_,
                Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.requirement"),
                centreX, y + 60, COLOR_DIM);
            final Component progress = this.snapshot.legendaryEligible()
                ? Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.done")
                : Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.not_done");
            graphics.m_280653_(this.f_96547_, progress, centreX, y + 74, COLOR_DIM);
            return;
        }
        graphics.m_280653_(this.f_96547_,
            Component.m_237115_("gui.spiderqueen_hungrycraft.progression.legend.soon"),
            centreX, y + 50, COLOR_DIM);
    }

    @Override
    public boolean m_6050_(final double mouseX, final double mouseY, final double delta) {
        // A positive delta moves the offset toward 0, showing content higher up, and each change
        // is clamped at once; other pages fall through to the superclass.
        if (this.page == Page.GROWTH) {
            this.skillScroll += delta * SCROLL_STEP;
            this.clampSkillScroll();
            return true;
        }
        if (this.page == Page.SHOP) {
            this.shopScroll += delta * CARD_HEIGHT;
            this.clampShopScroll();
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(final double mouseX, final double mouseY, final int button) {
        // A listening prompt swallows the click as the binding itself.
        if (this.bindingHint != null) {
            // While listening, any mouse button, left and right included, becomes the binding, and
            // the click does nothing else.
            SkillKeyBindings.bind(this.bindingHint, InputConstants.Type.MOUSE.m_84895_(button));
            this.bindingHint = null;
            return true;
        }
        // Right-click unbinds the skill under the cursor.
        if (button == 1) {
            // Only an unlocked skill with a bindable hint is unbound; any other right click goes
            // to the superclass.
            if (this.page == Page.GROWTH) {
                final ProgressionSnapshot.SkillNodeView node = this.skillAt(mouseX, mouseY);
                if (node != null && this.skillState(node) == SkillState.UNLOCKED
                    && SkillKeyBindings.mappingOf(node.inputHint()) != null) {
                    SkillKeyBindings.unbind(node.inputHint());
                    this.bindingHint = null;
                    return true;
                }
            }
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Other non-left buttons pass through untouched.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Tabs are tested before the content area; they lie above the window, so the two regions
        // never overlap.
        for (int index = 0; index < Page.values().length; index++) {
            if (this.isOverTab(index, mouseX, mouseY)) {
                // These two tabs open separate screens and leave the page unchanged; without a
                // snapshot the click is consumed and nothing opens.
                if (Page.values()[index] == Page.APPEARANCE) {
                    if (this.snapshot != null) {
                        AppearanceScreen.open(this.snapshot);
                    }
                    return true;
                }
                if (Page.values()[index] == Page.CONTRIBUTION) {
                    if (this.snapshot != null) {
                        ContributionScreen.open(this.snapshot);
                    }
                    return true;
                }
                this.page = Page.values()[index];
                // Switching cancels any drag and updates the upgrade button; each page keeps its
                // own scroll offset.
                this.dragging = false;
                this.updateUpgradeButton();
                return true;
            }
        }
        // Presses outside both the tabs and the content go to the superclass, which is where
        // widgets such as the upgrade button receive them.
        if (!this.isInsideContent(mouseX, mouseY)) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Pressing inside the content starts a drag.
        this.dragging = true;
        // A drag begins on every left press inside the content, including presses that also pick a
        // node or buy. On LEGEND it starts from shopScroll, but dragging changes nothing there.
        this.dragAnchorY = mouseY;
        this.dragStartScroll = this.page == Page.GROWTH ? this.skillScroll : this.shopScroll;
        if (this.page == Page.GROWTH) {
            final ProgressionSnapshot.SkillNodeView node = this.skillAt(mouseX, mouseY);
            if (node != null) {
                final SkillState state = this.skillState(node);
                // Unlocked and bindable: listen for a key.
                if (state == SkillState.UNLOCKED && SkillKeyBindings.mappingOf(node.inputHint()) != null) {
                    // Listening starts here and ends with the next mouse or key press, which
                    // becomes the binding.
                    this.bindingHint = node.inputHint();
                    return true;
                }
                // Only AVAILABLE nodes send an unlock request; a click on a LOCKED node is
                // consumed with no effect.
                if (this.snapshot != null && state == SkillState.AVAILABLE) {
                    HungryCraftNetwork.sendToServer(new C2SProgressionSkillPacket(
                        this.snapshot.corePos(), node.id()));
                }
                return true;
            }
        } else if (this.page == Page.SHOP) {
            final int index = this.productIndexAt(mouseX, mouseY);
            // A purchase needs the press on the card's buy button, not just anywhere on the card.
            if (index >= 0 && this.snapshot != null && this.isOverBuyButton(this.cardTop(index), mouseX, mouseY)) {
                HungryCraftNetwork.sendToServer(new C2SProgressionPurchasePacket(
                    this.snapshot.corePos(), this.snapshot.shop().get(index).id()));
            }
        }
        // Every left press inside the content is consumed, even when nothing is hit.
        return true;
    }

    @Override
    public boolean m_7979_(final double mouseX, final double mouseY, final int button,
                                final double dragX, final double dragY) {
        if (this.dragging && button == 0) {
            // The offset is computed from the press anchor: anchor 100, start -20 and mouse at 70
            // give -20 + (70 - 100) = -50 before clamping.
            final double deltaY = mouseY - this.dragAnchorY;
            if (this.page == Page.GROWTH) {
                this.skillScroll = this.dragStartScroll + deltaY;
                this.clampSkillScroll();
            } else if (this.page == Page.SHOP) {
                this.shopScroll = this.dragStartScroll + deltaY;
                this.clampShopScroll();
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(final double mouseX, final double mouseY, final int button) {
        // Any released button ends the drag, not only the left one.
        this.dragging = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(final int keyCode, final int scanCode, final int modifiers) {
        if (this.bindingHint != null) {
            // ESC cancels the binding rather than closing the screen mid-listen.
            if (keyCode == 256) {
                this.bindingHint = null;
                return true;
            }
            // Any other key, with its scan code, becomes the binding and is consumed.
            SkillKeyBindings.bind(this.bindingHint, InputConstants.m_84827_(keyCode, scanCode));
            this.bindingHint = null;
            return true;
        }
        // Without a pending binding, keys go to the superclass, where Escape closes the screen as
        // usual.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_7379_() {
        // Cleared first so that a pending listen never outlives the screen.
        this.bindingHint = null;
        super.m_7379_();
    }

    private boolean isInsideContent(final double mouseX, final double mouseY) {
        // The same half-open 234x113 rectangle that is filled and clipped when drawing.
        return mouseX >= this.contentLeft() && mouseX < this.contentLeft() + INSIDE_WIDTH
            && mouseY >= this.contentTop() && mouseY < this.contentTop() + INSIDE_HEIGHT;
    }

    private int productIndexAt(final double mouseX, final double mouseY) {
        // Returns the first card whose rectangle holds the point, or -1; it ignores visibility, so
        // its caller first confirms the point is inside the content area.
        if (this.snapshot == null) {
            return -1;
        }
        for (int index = 0; index < this.snapshot.shop().size(); index++) {
            if (this.isOverCard(this.cardLeft(), this.cardTop(index), mouseX, mouseY)) {
                return index;
            }
        }
        return -1;
    }
}
