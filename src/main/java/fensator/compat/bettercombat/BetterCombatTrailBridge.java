package fensator.compat.bettercombat;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.bettercombat.api.AttackHand;
import net.bettercombat.api.client.BetterCombatClientEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import fensator.client.trail.SoulfireSlashSprites;
import fensator.client.trail.SoulfireTrailClient;
import fensator.registry.HungryCraftItems;

/**
 * Spawns the soulfire longsword's blade trail when Better Combat starts an
 * attack with it, by listening to Better Combat's {@code ATTACK_START} event.
 */
@OnlyIn(Dist.CLIENT)
public final class BetterCombatTrailBridge {

    /**
     * Guards against a second call to register, which would add a second listener and spawn two
     * trails for each attack.
     */
    private static boolean registered;

    /**
     * Attack animation id → swing length in ticks, or 0 when the animation data
     * does not say. Filled lazily, once per animation.
     */
    private static final Map<String, Integer> WINDOWS = new HashMap<>();

    private BetterCombatTrailBridge() {}

    public static void register() {
        if (registered) return;
        registered = true;
        BetterCombatClientEvents.ATTACK_START.register(BetterCombatTrailBridge::onAttackStart);
    }

    private static void onAttackStart(LocalPlayer player, AttackHand hand) {
        if (player == null || hand == null) return;
        ItemStack stack = hand.itemStack();
        if (stack == null || !stack.m_150930_(HungryCraftItems.SOULFIRE_LONGSWORD.get())) return;

        // With no combo the swing counts as 0, so the arc takes the even side, 1.0F.
        int swing = hand.combo() == null ? 0 : hand.combo().current();
        // Alternate the arc direction swing to swing.
        float side = (swing % 2 == 0) ? 1.0F : -1.0F;
        int windowTicks = windowOf(hand);
        // Sprite slash when enabled, otherwise the basic trail.
        if (SoulfireSlashSprites.enabled()) {
            SoulfireSlashSprites.spawn(player, side, windowTicks, hand.isOffHand());
        } else {
            SoulfireTrailClient.spawn(player, side, windowTicks);
        }
    }

    /**
     * The swing's emote window in ticks, or 0 when the timing is unknown.
     */
    private static int windowOf(AttackHand hand) {
        String animation = hand.attack() == null ? null : hand.attack().animation();
        if (animation == null) return 0;
        // computeIfAbsent also stores a result of 0, so an animation with no usable file is read
        // only once and never retried.
        return WINDOWS.computeIfAbsent(animation, BetterCombatTrailBridge::readWindow);
    }

    /**
     * Reads {@code <ns>:attack_animations/<path>.json} and answers its
     * {@code emote.endTick - emote.beginTick}. Any failure — the file is missing,
     * is not json, or carries no emote — is 0, never an exception.
     */
    private static int readWindow(String animation) {
        ResourceLocation id = ResourceLocation.m_135820_(animation);
        // A null id gives a window of 0 without touching resources.
        if (id == null) return 0;
        ResourceLocation file = new ResourceLocation(id.m_135827_(), "attack_animations/" + id.m_135815_() + ".json");
        try {
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(file).orElse(null);
            if (resource == null) return 0;
            try (InputStream in = resource.m_215507_()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                JsonObject emote = json.getAsJsonObject("emote");
                if (emote == null || !emote.has("beginTick") || !emote.has("endTick")) return 0;
                // For example, beginTick 3 and endTick 15 give 12. endTick 60 clamps to 40, and
                // endTick below beginTick gives a negative value that clamps to 2.
                int ticks = emote.get("endTick").getAsInt() - emote.get("beginTick").getAsInt();
                // Clamped to 2..40 ticks.
                return Math.max(2, Math.min(40, ticks));
            }
        } catch (IOException | RuntimeException ignored) {
            return 0;
        }
    }
}
