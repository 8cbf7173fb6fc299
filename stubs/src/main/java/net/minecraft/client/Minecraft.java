// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft: only what the mod calls.
package net.minecraft.client;

import java.util.function.Function;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The one client. The launcher builds it with its window and resources and sets the level, the
 * player, the connection and the integrated server when the player joins.
 */
public class Minecraft {
    private static Minecraft instance;

    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public HitResult f_91077_;
    public final Options f_91066_ = new Options();
    public final MouseHandler f_91067_ = new MouseHandler();
    public final Font f_91062_ = new Font();
    public final GameRenderer f_91063_ = new GameRenderer();
    public final LevelRenderer f_91060_ = new LevelRenderer();
    public final ParticleEngine f_91061_ = new ParticleEngine();
    private final Window window;
    private final ResourceManager resourceManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ModelManager modelManager = new ModelManager();
    private final BlockColors blockColors = new BlockColors();
    private final TextureManager textureManager = new TextureManager();
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final WorldOpenFlows worldOpenFlows = new WorldOpenFlows();
    private ClientPacketListener connection;
    private IntegratedServer singleplayerServer;
    private boolean pause;
    /**
     * This is never set, so it stays 0, while Minecraft sets it each frame from its timer.
     */
    private float partialTick;

    public Minecraft(Window window, ResourceManager resourceManager) {
        this.window = window;
        this.resourceManager = resourceManager;
        this.entityRenderDispatcher.f_114358_ = f_91063_.m_109153_();
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    /**
     * Unlike Minecraft, a null screen stays null with no title or death screen, and the mouse is
     * neither released nor grabbed.
     */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) {
                return;
            }
            screen = event.getNewScreen();
        }
        // Minecraft skips removed() when the same screen is set again, but this calls it anyway.
        if (f_91080_ != null) {
            f_91080_.removed();
        }
        f_91080_ = screen;
        if (screen != null) {
            screen.init(this, window.m_85445_(), window.m_85446_());
        }
    }

    /** One client tick, as the launcher runs it 20 times a second. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        // A LAN-published singleplayer world still pauses here, while Minecraft also requires that
        // the server not be published.
        pause = singleplayerServer != null && f_91080_ != null && f_91080_.m_7043_();
        if (f_91080_ != null) {
            f_91080_.tick();
        }
        if (!pause) {
            if (f_91073_ != null) {
                f_91073_.tick();
                if (m_91288_() != null) {
                    // No frames are drawn, so the camera follows its entity once a tick.
                    CameraType cameraType = f_91066_.m_92176_();
                    f_91063_.m_109153_().setup(f_91073_, m_91288_(), !cameraType.m_90612_(),
                            cameraType == CameraType.THIRD_PERSON_FRONT, partialTick);
                }
            }
            f_91061_.tick();
        }
        soundManager.tick(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public Window m_91268_() {
        return window;
    }

    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public EntityModelSet m_167973_() {
        return entityModels;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    public ModelManager m_91304_() {
        return modelManager;
    }

    public BlockColors m_91298_() {
        return blockColors;
    }

    public TextureManager m_91097_() {
        return textureManager;
    }

    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) {
        return textureManager.atlas(atlas);
    }

    public LanguageManager m_91102_() {
        return languageManager;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public WorldOpenFlows m_231466_() {
        return worldOpenFlows;
    }

    public ClientPacketListener m_91403_() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public IntegratedServer m_91092_() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(IntegratedServer server) {
        this.singleplayerServer = server;
    }

    public Entity m_91288_() {
        // This is always the local player, while Minecraft returns the camera entity, which
        // differs while spectating another entity.
        return f_91074_;
    }

    public boolean m_91314_(Entity entity) {
        // Only the entity's own glow counts here, while Minecraft also outlines players while a
        // spectator holds the spectator-outlines key.
        return entity.isCurrentlyGlowing();
    }

    public boolean m_91104_() {
        return pause;
    }

    public float m_91296_() {
        return partialTick;
    }
}
