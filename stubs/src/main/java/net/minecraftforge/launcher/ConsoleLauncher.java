// Stand-in for Forge's mod loader and the game's main loop: loads the mod named in META-INF/mods.toml as FML does
// (its @Mod class, its @Mod.EventBusSubscriber classes, its @GameTestHolder tests), fires the mod-bus events in Forge's
// order, runs a single-player game (integrated server, client, one player) at 20 ticks a second and plays it from
// standard input: "/command", "press KEY_NAME", end of input quits. main() and JUnit tests use the same small API.
package net.minecraftforge.launcher;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.github.alexthe666.iceandfire.IceAndFire;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.gametest.framework.TestCommand;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ConsoleLauncher {
    /**
     * Printed at console start and for any non-blank line that is neither a command nor a press.
     */
    private static final String HELP = "Type /command (as the player, permission 4), press KEY_NAME (e.g. press "
            + "key.spiderqueen_hungrycraft.wall_crawl), or end the input (Ctrl-D) to quit.";
    // The other mods that have a stand-in main class, built on their own mod bus when named with --with.
    private static final Map<String, Consumer<IEventBus>> OTHER_MODS = Map.of("iceandfire", IceAndFire::new);
    // Forge posts RegisterEvent registry by registry, the game's own registries first in the game's order.
    private static final List<String> REGISTRY_ORDER = List.of("sound_event", "fluid", "mob_effect", "block",
            "enchantment", "entity_type", "item", "potion", "particle_type", "block_entity_type", "menu", "attribute",
            "creative_mode_tab");
    /**
     * Installed as System.out on the first start; System.err is not wrapped, so tick failures
     * printed there never appear in what run() or tick() return.
     */
    private static final Capture OUT = new Capture(System.out);

    /**
     * Null until the first start; it doubles as the loaded flag, so later starts skip loadMods()
     * and their --with options have no effect.
     */
    private static String modId;
    /**
     * Filled in load order: Forge's bus, then the mod's, then one per --with mod that has an entry
     * in OTHER_MODS, in --with order; postMod() posts to them in this order.
     */
    private static final List<IEventBus> MOD_BUSES = new ArrayList<>();
    private static Minecraft minecraft;

    private final IntegratedServer server;
    private final ServerPlayer player;
    private final LocalPlayer localPlayer;
    /**
     * Filled by RegisterClientCommandsEvent in the constructor; command() checks a line's first
     * word against its roots.
     */
    private final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /**
     * Keys clicked by press() and not yet released; ticks() releases and clears them after its
     * first tick.
     */
    private final List<KeyMapping> pressed = new ArrayList<>();

    // ---- the API (main() below uses it too) ----

    /**
     * Loads the mods (once per JVM: the options of the first start count) and starts a game with one player.
     * Options: --with MODID (repeatable) marks another mod present.
     */
    public static ConsoleLauncher start(String... args) {
        // A LinkedHashSet keeps the --with order and drops repeats, so "--with a --with a" marks a
        // once.
        Set<String> with = new LinkedHashSet<>();
        for (int i = 0; i < args.length; i++) {
            // A trailing "--with" with no value fails this test and falls to the error below, as
            // "Unknown option --with"; blank arguments are skipped.
            if (args[i].equals("--with") && i + 1 < args.length) {
                with.add(args[++i]);
            } else if (!args[i].isBlank()) {
                throw new IllegalArgumentException("Unknown option " + args[i] + " (known: --with MODID)");
            }
        }
        // Only the first start redirects output and loads the mods, so the game's later output
        // also passes through OUT.
        if (modId == null) {
            System.setOut(OUT);
            loadMods(with);
        }
        // Every call builds a new server, player and client side on top of the same loaded mods.
        return new ConsoleLauncher();
    }

    /** Runs one input line ("/command" or "press KEY_NAME") and returns what it printed; tests it starts run to the end. */
    public String run(String line) {
        // begin() and end() nest; the buffer is reset only at the outermost begin, so the value
        // returned is everything printed since then.
        OUT.begin();
        try {
            line = line.strip();
            if (line.startsWith("/")) {
                command(line.substring(1));
                // Each test command ends only once its tests finish, so run() ticks the game until
                // TestCommand reports none running.
                while (TestCommand.isRunning()) {
                    ticks(1);
                }
            } else if (line.startsWith("press ")) {
                press(line.substring("press ".length()).strip());
            } else if (!line.isEmpty()) {
                System.out.println(HELP);
            }
        } finally {
            OUT.end();
        }
        // Read after end(), because the buffer keeps its contents until the next outermost
        // begin().
        return OUT.last();
    }

    /** Presses the key mapping of that name for the next client tick. */
    public void press(String name) {
        KeyMapping key = KeyMapping.get(name);
        // An unknown name prints a message and queues nothing, so the next tick runs with no key
        // pressed.
        if (key == null) {
            System.out.println("No key mapping named " + name);
            return;
        }
        // Passing true to m_7249_ here and false in ticks() after the next tick bounds the press
        // to that one tick; click() is recorded as well.
        key.click();
        key.m_7249_(true);
        pressed.add(key);
    }

    /** Runs n game ticks (the server's, then the client's) and returns what they printed. */
    public String tick(int n) {
        OUT.begin();
        try {
            ticks(n);
        } finally {
            OUT.end();
        }
        return OUT.last();
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            try {
                // The server always ticks before the client, so in a single tick the client sees
                // what the server did.
                server.tickServer(() -> true);
            } catch (RuntimeException | StackOverflowError e) {
                // A server failure is first offered to TestCommand; only when no running test
                // takes it is it printed to System.err, and the loop goes on to the client tick
                // either way.
                if (!TestCommand.failRunning(e)) {
                    System.err.println("Server tick failed:");
                    e.printStackTrace();
                }
            }
            try {
                // Client failures are printed and never stop the loop; StackOverflowError is
                // caught on both sides as well as runtime exceptions.
                minecraft.tick();
            } catch (RuntimeException | StackOverflowError e) {
                System.err.println("Client tick failed:");
                e.printStackTrace();
            }
            // Keys are released after the first tick, so with n of 3 a pressed key is down for
            // tick 1 only.
            for (KeyMapping key : pressed) {
                key.m_7249_(false);
            }
            pressed.clear();
        }
    }

    /** Logs the player out and stops the server (ServerStopping, ServerStopped). */
    public void stop() {
        // LoggingOut is posted while the server and the client still hold the player, before the
        // server stops and the references are cleared.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(localPlayer));
        server.stopServer();
        NetworkRegistry.connectClient(null);
        ServerLifecycleHooks.setCurrentServer(null);
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
        minecraft.setConnection(null);
        minecraft.setSingleplayerServer(null);
    }

    public IntegratedServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public LocalPlayer localPlayer() {
        return localPlayer;
    }

    // ---- the console ----

    public static void main(String[] args) throws InterruptedException {
        // Output of run() is not used here: Capture also writes everything to the real standard
        // output.
        ConsoleLauncher game = start(args);
        // Lines go from the reader thread to the game loop through this queue, so the loop never
        // blocks on standard input.
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // A distinct String object compared by identity below, so a typed line reading "end of
        // input" is not taken for the end.
        String end = new String("end of input");
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                // Even after a read failure the end marker is still queued, so the game still
                // stops.
                System.err.println("Standard input failed: " + e);
            }
            lines.add(end);
        }, "stdin");
        // A daemon thread, so a read blocked in readLine() does not keep the JVM alive after main
        // returns.
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready. " + HELP);
        long next = System.nanoTime();
        while (true) {
            // One line a tick, so that a key pressed by a line is down during the tick after it.
            String line = lines.poll();
            // poll() returns null when no line is waiting; the end marker stops the game and
            // leaves the loop.
            if (line == end) {
                game.stop();
                return;
            }
            if (line != null) {
                game.run(line);
            }
            // The game ticks on every pass, with or without input.
            game.ticks(1);
            // 50,000,000 ns is 50 ms, giving 20 ticks a second; next advances by a fixed step, so
            // time spent on a slow line is taken from the following sleep rather than adding up.
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                // The wait is split into milliseconds and the rest in nanoseconds: 12,345,678 ns
                // sleeps 12 ms and 345,678 ns.
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            } else {
                // When behind schedule the clock restarts from now instead of running a burst of
                // ticks to catch up.
                next = System.nanoTime();
            }
        }
    }

    // ---- the game: the integrated server, its player and the client's side of that player ----

    private ConsoleLauncher() {
        // Registry data is loaded from the class path's data folder before any level or tag is
        // created from it.
        ResourceManager data = ResourceManager.ofClasspath("data");
        RegistryDataLoader.loadAll(data);
        server = new IntegratedServer("world");
        server.setResourceManager(data);
        ServerLifecycleHooks.setCurrentServer(server);
        // One level per JSON file under dimension: for dimension/overworld.json the code strips
        // "dimension/" and ".json", giving the name overworld in the file's namespace.
        data.listResources("dimension", id -> id.m_135815_().endsWith(".json")).keySet().forEach(file -> {
            String path = file.m_135815_();
            server.createLevel(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(file.m_135827_(),
                    path.substring("dimension/".length(), path.length() - ".json".length()))));
        });
        TagLoader.loadAll(data);
        // Mods add their data reload listeners through this Forge-bus event; each listener then
        // reloads from the same data right away, in the order added.
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        for (PreparableReloadListener listener : reload.getListeners()) {
            listener.reload(data);
        }
        // The listener is on the Forge bus only while m_129892_() runs, so TestCommand registers
        // into that dispatcher and no later RegisterCommandsEvent sees it.
        Consumer<RegisterCommandsEvent> testCommand = event -> TestCommand.register(event.getDispatcher());
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class, testCommand);
        server.m_129892_();
        MinecraftForge.EVENT_BUS.unregister(testCommand);
        // Posted once the levels, tags, reload listeners and commands are set up, and before any
        // player exists.
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        ServerLevel overworld = server.m_129783_();
        // nameUUIDFromBytes always gives the same UUID for "Player", so every game has a player
        // with one fixed id.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new ServerPlayer(server, overworld, profile);
        // The player gets its connection before NetworkRegistry connects it as the client's
        // player.
        player.f_8906_ = new ServerGamePacketListenerImpl(player);
        NetworkRegistry.connectClient(player);

        // The client level takes its key from the overworld's, and the local player is set up from
        // the server player's values before it joins that level.
        ClientLevel clientLevel = new ClientLevel(overworld.m_46472_());
        localPlayer = new LocalPlayer(clientLevel, profile);
        localPlayer.m_20234_(player.m_19879_());
        localPlayer.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(),
                player.m_146909_());
        // The client's level, player, connection and server are all set before LoggingIn is
        // posted, so listeners of that event can reach them through minecraft.
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = localPlayer;
        minecraft.setConnection(new ClientPacketListener());
        minecraft.setSingleplayerServer(server);
        clientLevel.m_7967_(localPlayer);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(localPlayer));
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));

        // The player is placed on the server only after the client side exists, and the data pack
        // sync event follows for that player.
        server.m_6846_().placeNewPlayer(player);
        MinecraftForge.EVENT_BUS.post(new OnDatapackSyncEvent(server.m_6846_(), player));
    }

    // A command typed in chat: the client's own commands run on the client, the rest on the server as the player.
    private void command(String line) {
        // The root is the first word: "spiderqueen reload now" gives "spiderqueen".
        String root = line.split(" ", 2)[0];
        // A root that exists among the client commands runs only on the client, even if the server
        // has a command of the same name.
        if (clientCommands.getRoot().getChild(root) != null) {
            // Forge's client command source: the local player, its feedback shown in the chat.
            CommandSourceStack source = new CommandSourceStack(message -> System.out.println("[chat] "
                    + message.getString()), localPlayer.m_20182_(), Vec2.ZERO, null, 4,
                    localPlayer.m_7755_().getString(), localPlayer.m_5446_(), server, localPlayer);
            try {
                // The source has permission 4 and prints its feedback prefixed by "[chat] " to
                // standard output, so run() captures it.
                clientCommands.execute(line, source);
            } catch (CommandSyntaxException e) {
                // Syntax errors are reported through the source as feedback, not thrown out of
                // run().
                source.m_81352_(Component.m_237113_(e.getMessage()));
            }
            return;
        }
        // Everything else runs on the server through the player's source raised to permission 4,
        // as HELP says.
        server.m_129892_().m_230957_(player.m_20203_().m_81325_(4), line);
    }

    // ---- Forge's part: finding and loading the mods, and the mod-bus events ----

    private static void loadMods(Set<String> with) {
        // Only @Mod.EventBusSubscriber classes whose value contains this side are registered
        // below.
        FMLEnvironment.dist = Dist.CLIENT;
        URL toml = ConsoleLauncher.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/mods.toml on the class path");
        }
        // (?s) lets .*? cross lines, and being lazy it takes the first modId after the first
        // [[mods]] header: "[[mods]]\nmodId = \"examplemod\"" gives examplemod.
        Matcher id = Pattern.compile("(?s)\\[\\[mods]].*?modId\\s*=\\s*\"([^\"]+)\"").matcher(read(toml));
        if (!id.find()) {
            throw new IllegalStateException("No modId in " + toml);
        }
        modId = id.group(1);
        Path root = rootOf(toml);
        // Mods named with --with are put into ModList at the same root as the mod, whether or not
        // they have a main class in OTHER_MODS.
        ModList.get().add(modId, root);
        for (String other : with) {
            ModList.get().add(other, root);
        }

        minecraft = new Minecraft(new Window(854, 480, 2.0), ResourceManager.ofClasspath("assets"));
        // Forge itself is a mod with its own bus and registries, loaded before the others.
        ModList.get().add("minecraft", root);
        // Forge's bus is added to MOD_BUSES first, so every mod-bus event reaches Forge's
        // listeners before the mod's.
        ModList.get().add("forge", root);
        IEventBus forgeBus = new EventBus();
        MOD_BUSES.add(forgeBus);
        ForgeMod.register(forgeBus);
        Class<?> modClass = null;
        List<Class<?>> holders = new ArrayList<>();
        IEventBus modBus = new EventBus();
        MOD_BUSES.add(modBus);
        List<Class<?>> subscribers = new ArrayList<>();
        // Names come sorted, so the scan order is the same on every run; the last matching @Mod
        // class in that order is the one kept.
        for (String name : classNames(root)) {
            Class<?> type;
            try {
                // Loaded without initialization, so scanning runs no static initializer; classes
                // that cannot be found or linked are skipped.
                type = Class.forName(name, false, ConsoleLauncher.class.getClassLoader());
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                modClass = type;
            }
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // An empty modid counts as this mod's; a subscriber that lists only the other side is
            // left out.
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(modId))
                    && List.of(subscriber.value()).contains(FMLEnvironment.dist)) {
                subscribers.add(type);
            }
            if (type.isAnnotationPresent(GameTestHolder.class)) {
                holders.add(type);
            }
        }
        // Missing this class is fatal; subscribers and game tests found without it are not
        // registered.
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root);
        }
        // Other mods are built on their own buses before the mod is constructed, so their
        // listeners are in place for every mod-bus event.
        for (String other : with) {
            if (OTHER_MODS.containsKey(other)) {
                IEventBus otherBus = new EventBus();
                MOD_BUSES.add(otherBus);
                OTHER_MODS.get(other).accept(otherBus);
            }
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modId, modBus);
        // The mod is constructed before its subscribers are registered, and both before any
        // RegisterEvent is posted.
        construct(modClass, context);
        // Bus.MOD subscribers go to the mod's bus; any other bus value sends the class to the
        // Forge bus.
        for (Class<?> type : subscribers) {
            Mod.EventBusSubscriber.Bus bus = type.getAnnotation(Mod.EventBusSubscriber.class).bus();
            (bus == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        // Game tests are registered before any registry event, only from classes of the mod's own
        // root.
        for (Class<?> holder : holders) {
            registerGameTests(holder);
        }

        List<ResourceKey<? extends Registry<?>>> registries = new ArrayList<>();
        for (String path : REGISTRY_ORDER) {
            // Registries are matched on the path alone, so a registry of any namespace whose path
            // is in REGISTRY_ORDER is placed with that entry.
            for (ForgeRegistry<?> registry : ForgeRegistry.all()) {
                if (registry.getRegistryKey().m_135782_().m_135815_().equals(path)) {
                    registries.add(registry.getRegistryKey());
                }
            }
        }
        // Registries whose path is not in REGISTRY_ORDER follow after creative_mode_tab, in the
        // order ForgeRegistry.all() gives them.
        for (ForgeRegistry<?> registry : new ArrayList<>(ForgeRegistry.all())) {
            if (!registries.contains(registry.getRegistryKey())) {
                registries.add(registry.getRegistryKey());
            }
        }
        for (ResourceKey<? extends Registry<?>> key : registries) {
            // One RegisterEvent per registry, each passed to every bus before the next registry's
            // event.
            postMod(new RegisterEvent(key));
        }
        Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
                net.minecraft.world.entity.ai.attributes.AttributeSupplier> created = new LinkedHashMap<>();
        // The collected suppliers are stored in DefaultAttributes only after every bus has seen
        // the event.
        postMod(new EntityAttributeCreationEvent(created));
        created.forEach(DefaultAttributes::put);
        Map<net.minecraft.world.entity.EntityType<? extends net.minecraft.world.entity.LivingEntity>,
                List<net.minecraft.world.entity.ai.attributes.Attribute>> added = new LinkedHashMap<>();
        // Attribute additions are applied after the creation step, so they reach types created
        // just above.
        postMod(new EntityAttributeModificationEvent(added));
        added.forEach((type, attributes) -> attributes.forEach(a -> DefaultAttributes.addAttribute(type, a)));
        postMod(new SpawnPlacementRegisterEvent(new HashMap<>()));
        postMod(new RegisterCapabilitiesEvent());
        // Configs are loaded after the capability event and before common setup, so setup handlers
        // read loaded values.
        for (ModConfig config : context.getConfigs()) {
            config.getSpec().load();
        }
        postMod(new FMLCommonSetupEvent());
        postMod(new FMLClientSetupEvent());
        postMod(new RegisterKeyMappingsEvent(new ArrayList<>()));

        // Renderer providers are kept until the client reload below; only then are they turned
        // into renderers.
        Map<net.minecraft.world.entity.EntityType<?>, EntityRendererProvider<?>> renderers = new LinkedHashMap<>();
        postMod(new EntityRenderersEvent.RegisterRenderers(renderers, new HashMap<>()));
        Map<net.minecraft.client.model.geom.ModelLayerLocation,
                java.util.function.Supplier<net.minecraft.client.model.geom.builders.LayerDefinition>> layers =
                new LinkedHashMap<>();
        postMod(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        // Each layer definition's supplier is called once here and its result registered under its
        // location.
        layers.forEach((location, definition) -> minecraft.m_167973_().register(location, definition.get()));
        List<NamedGuiOverlay> overlays = new ArrayList<>();
        // One overlay per vanilla overlay, each drawing nothing, so mods can place theirs relative
        // to the vanilla ids.
        for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
            overlays.add(new NamedGuiOverlay(overlay.id(), (gui, graphics, partialTick, width, height) -> { }));
        }
        postMod(new RegisterGuiOverlaysEvent(overlays, modId));
        Map<net.minecraft.core.particles.ParticleType<?>,
                net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration<?>> particles = new HashMap<>();
        postMod(new RegisterParticleProvidersEvent(particles));
        // Each provider is registered on the client's particle engine after every bus has seen the
        // event.
        particles.forEach(ConsoleLauncher::registerParticle);
        Map<net.minecraft.world.level.block.Block, net.minecraft.client.color.block.BlockColor> colors = new HashMap<>();
        postMod(new RegisterColorHandlersEvent.Block(colors));
        // Each block's color handler is registered with its block once the event has reached every
        // bus.
        colors.forEach((block, color) -> minecraft.m_91298_().register(color, block));
        List<PreparableReloadListener> clientListeners = new ArrayList<>();
        postMod(new RegisterClientReloadListenersEvent(clientListeners));

        // The client's resource reload: the mod's listeners, then the entity renderers and the player layers.
        for (PreparableReloadListener listener : clientListeners) {
            // Client reload listeners run in the order the mods added them, before any entity
            // renderer is built.
            listener.reload(minecraft.m_91098_());
        }
        // One context is shared by every renderer built below, including the two player renderers.
        EntityRendererProvider.Context renderContext = new EntityRendererProvider.Context(minecraft.m_91290_(),
                new ItemRenderer(), new ItemInHandRenderer(), minecraft.m_167973_(), minecraft.m_91304_());
        // Each provider is called once, replacing any renderer already stored for its entity type.
        renderers.forEach((type, provider) -> minecraft.m_91290_().renderers.put(type,
                provider.create(renderContext)));
        // The player renderers are keyed "default" and "slim", the second built with true.
        minecraft.m_91290_().playerRenderers.put("default", new PlayerRenderer(renderContext, false));
        minecraft.m_91290_().playerRenderers.put("slim", new PlayerRenderer(renderContext, true));
        // AddLayers gets a copy of the player renderer map, and the layer registry used above.
        postMod(new EntityRenderersEvent.AddLayers(new HashMap<String, EntityRenderer<?>>(
                minecraft.m_91290_().playerRenderers), minecraft.m_167973_()));
    }

    /**
     * The raw casts let a ParticleType<?> and a SpriteParticleRegistration<?> from the map be
     * passed together, since their wildcards cannot be matched.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void registerParticle(net.minecraft.core.particles.ParticleType<?> type,
            net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration<?> registration) {
        minecraft.f_91061_.register((net.minecraft.core.particles.ParticleType) type,
                (net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration) registration);
    }

    private static void postMod(Event event) {
        // Every mod-bus event reaches all buses, in MOD_BUSES order: Forge, the mod, then the
        // --with mods.
        for (IEventBus bus : MOD_BUSES) {
            bus.post(event);
        }
    }

    private static void construct(Class<?> modClass, FMLJavaModLoadingContext context) {
        try {
            // Only public constructors are considered; one taking just an FMLJavaModLoadingContext
            // is used first, then a public no-argument one.
            for (Constructor<?> constructor : modClass.getConstructors()) {
                if (constructor.getParameterCount() == 1
                        && constructor.getParameterTypes()[0] == FMLJavaModLoadingContext.class) {
                    constructor.newInstance(context);
                    return;
                }
            }
            modClass.getConstructor().newInstance();
        } catch (InvocationTargetException e) {
            // An exception thrown by the mod's constructor is reported with its own cause; a class
            // with neither constructor ends up in the next branch.
            throw new IllegalStateException("The mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("The mod " + modId + " cannot be constructed", e);
        }
    }

    // Forge's part of the game tests: every @GameTest method of a @GameTestHolder class, the holder's value as the
    // namespace of its template, and the class's @BeforeBatch/@AfterBatch methods.
    private static void registerGameTests(Class<?> holder) {
        String namespace = holder.getAnnotation(GameTestHolder.class).value();
        // Names use the lower-cased simple class name: class MyTests with method checksDoor,
        // holder value examplemod, gives the test mytests.checksdoor and the template
        // examplemod:mytests.checksdoor.
        String className = holder.getSimpleName().toLowerCase();
        for (Method method : holder.getDeclaredMethods()) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test != null) {
                String testName = className + "." + method.getName().toLowerCase();
                // A method's own @PrefixGameTestTemplate overrides the class's; with neither, the
                // prefix is added.
                PrefixGameTestTemplate prefix = method.getAnnotation(PrefixGameTestTemplate.class);
                if (prefix == null) {
                    prefix = holder.getAnnotation(PrefixGameTestTemplate.class);
                }
                // An empty template name falls back to the lower-cased method name.
                String template = test.m_177046_().isEmpty() ? method.getName().toLowerCase() : test.m_177046_();
                if (prefix == null || prefix.value()) {
                    template = className + "." + template;
                }
                // A template namespace set on @GameTest overrides the holder's value.
                String templateNamespace = test.templateNamespace().isEmpty() ? namespace : test.templateNamespace();
                GameTestRegistry.register(new TestFunction(test.m_177043_(), testName,
                        templateNamespace + ":" + template, test.m_177042_(), test.m_177047_(), true,
                        helper -> invoke(method, helper)));
            }
            // Batch hooks are found in the same pass, so one method can be a test and a batch hook
            // at once.
            BeforeBatch before = method.getAnnotation(BeforeBatch.class);
            if (before != null) {
                GameTestRegistry.registerBeforeBatch(before.m_177037_(), level -> invoke(method, level));
            }
            AfterBatch after = method.getAnnotation(AfterBatch.class);
            if (after != null) {
                GameTestRegistry.registerAfterBatch(after.m_177036_(), level -> invoke(method, level));
            }
        }
    }

    private static void invoke(Method method, Object argument) {
        try {
            // Static methods are called with no target; otherwise each call builds a new instance
            // through the public no-argument constructor.
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : method.getDeclaringClass().getConstructor().newInstance();
            method.invoke(target, argument);
        } catch (InvocationTargetException e) {
            // The method's own exception is rethrown unchanged, checked or not, so the test
            // framework sees it and not a reflection wrapper.
            throw ConsoleLauncher.<RuntimeException>rethrow(e.getCause());
        } catch (ReflectiveOperationException e) {
            // Any other reflection failure, such as a missing no-argument constructor, becomes an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The cast to E is erased, so with E as RuntimeException any Throwable, checked ones included,
     * leaves without being declared; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> E rethrow(Throwable t) throws E {
        throw (E) t;
    }

    // The class-path entry (folder or jar) that holds the mod's mods.toml.
    private static Path rootOf(URL toml) {
        try {
            // For jar:file:/mods/x.jar!/META-INF/mods.toml the path is
            // file:/mods/x.jar!/META-INF/mods.toml, cut before "!/" to file:/mods/x.jar.
            if (toml.getProtocol().equals("jar")) {
                String file = toml.getPath().substring(0, toml.getPath().indexOf("!/"));
                return Path.of(new URL(file).toURI());
            }
            // A folder entry holds META-INF/mods.toml, so two parents up from the file is the
            // folder on the class path.
            return Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException("Cannot locate " + toml, e);
        }
    }

    private static List<String> classNames(Path root) {
        List<String> names = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (var files = Files.walk(root)) {
                    // Paths are made relative to the root with '/' separators on every platform,
                    // so com/x/Y.class becomes com.x.Y.
                    files.map(p -> root.relativize(p).toString().replace(File.separatorChar, '/'))
                            .filter(p -> p.endsWith(".class")).forEach(p -> names.add(className(p)));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    for (JarEntry entry : java.util.Collections.list(jar.entries())) {
                        if (entry.getName().endsWith(".class")) {
                            names.add(className(entry.getName()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot list the classes of " + root, e);
        }
        // module-info describes a module, not a class, so it is dropped before scanning.
        names.remove("module-info");
        // Sorting makes the order independent of the file system or the jar's entry order.
        java.util.Collections.sort(names);
        return names;
    }

    private static String className(String path) {
        // Strips the .class suffix and turns slashes into dots: a/b/C.class gives a.b.C.
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static String read(URL url) {
        try (InputStream in = url.openStream()) {
            // The whole file is read at once as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }

    // Standard output, also copied into a buffer while a line of input runs (what run() returns).
    private static final class Capture extends PrintStream {
        /**
         * Holds what was printed since the outermost begin(); it is written only while depth is
         * above zero.
         */
        private final ByteArrayOutputStream copy = new ByteArrayOutputStream();
        private int depth;

        Capture(OutputStream out) {
            // Autoflush on, so printed lines reach the real output at once.
            super(out, true, StandardCharsets.UTF_8);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) {
            super.write(buf, off, len);
            if (depth > 0) {
                copy.write(buf, off, len);
            }
        }

        @Override
        public synchronized void write(int b) {
            super.write(b);
            if (depth > 0) {
                copy.write(b);
            }
        }

        synchronized void begin() {
            // Only the outermost begin() clears the copy, so a nested capture adds to the outer
            // one instead of wiping it.
            if (depth++ == 0) {
                copy.reset();
            }
        }

        synchronized void end() {
            depth--;
        }

        /**
         * Still readable after end(), until the next outermost begin() resets it.
         */
        synchronized String last() {
            return copy.toString(StandardCharsets.UTF_8);
        }
    }
}
