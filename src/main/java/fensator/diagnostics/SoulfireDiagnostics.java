/*
 * Records snapshots of one watched dragon per side into a rolling buffer and writes captured
 * windows to JSON Lines files on a background thread. It runs only when the JVM property is set,
 * with one server session and one client session, each bound to a single entity UUID. tick, render
 * and animation build a state object, record stamps it and appends it to the session buffer, and
 * trigger asks the buffer to start a capture. pulse polls for a finished capture and queueExport
 * hands it to a one-thread executor, which writes a header line and then each row. A session gets
 * at most eight exports.
 */
package fensator.diagnostics;

import com.google.gson.JsonObject;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.loading.FMLPaths;

import fensator.FensaTor;
import fensator.soulfire.SoulfireDragonEntity;

public final class SoulfireDiagnostics {
  /**
   * Read once at class initialisation; Boolean.getBoolean is true only when the property's value
   * is "true", ignoring case, so setting the property later in the run has no effect.
   */
  public static final boolean AVAILABLE =
      Boolean.getBoolean("spiderqueen.soulfire.diagnostics");

  public enum Side { SERVER, CLIENT }

  /**
   * Volatile so that when enable or disable swaps the reference, other threads see the change; the
   * Session's own counters are plain fields.
   */
  private static volatile Session server;
  private static volatile Session client;

  private SoulfireDiagnostics() {}

  public static final class Session {
    public final UUID uuid;
    public final Side side;
    /**
     * Base for every relative time: row timeNs and the header's trigger and end times are offsets
     * from this value.
     */
    public final long started = System.nanoTime();
    /**
     * Random per session and part of the file name, so re-enabling the same UUID starts new files
     * instead of failing on CREATE_NEW.
     */
    public final String id = UUID.randomUUID().toString();
    public final SoulfireDiagnosticBuffer buffer = new SoulfireDiagnosticBuffer();
    /**
     * Compared against the absolute body jump; the export header labels it in degrees.
     */
    public double endpointThreshold = 1.0;
    /**
     * Fifteen seconds, passed to the buffer on each trigger and shown in whole seconds by status.
     */
    public long cooldownNanos = 15_000_000_000L;
    public int consecutiveTicks = 2;
    /**
     * Volatile because the export thread writes these two fields and status reads them.
     */
    public volatile String lastExport = "none";
    public volatile String exportError = "none";
    private long sequence;
    private long renderCall;
    /**
     * Starts at MIN_VALUE so the first render call always counts as a new tick and resets
     * callsInTick.
     */
    private int renderTick = Integer.MIN_VALUE;
    private int callsInTick;
    private int endpointStreak;
    private int conflictStreak;
    /**
     * MIN_VALUE means the first matching tick never follows a previous tick, so its streak starts
     * at 1.
     */
    private int lastEndpointTick = Integer.MIN_VALUE;
    private int lastConflictTick = Integer.MIN_VALUE;
    private int exports;
    /**
     * Set by disable; record drops rows once it is set, so a caller still holding the old session
     * adds nothing.
     */
    private boolean closed;

    private Session(UUID uuid, Side side) {
      this.uuid = uuid;
      this.side = side;
    }
  }

  /**
   * Returns null when that side has no session.
   */
  public static Session session(Side side) { return side == Side.SERVER ? server : client; }

  public static boolean watching(SoulfireDragonEntity entity) {
    if (!AVAILABLE) return false;
    // The entity counts as client-side when its level's f_46443_ flag is set; the same flag picks
    // the side in tick.
    Session session = session(entity.m_9236_().f_46443_ ? Side.CLIENT : Side.SERVER);
    return session != null && session.uuid.equals(entity.m_20148_());
  }

  public static Session enable(Side side, UUID uuid) {
    if (!AVAILABLE) throw new IllegalStateException(
        "Start Java with -Dspiderqueen.soulfire.diagnostics=true");
    // Disabling first closes the previous session and exports any capture it has in progress,
    // marked disabled_early.
    disable(side);
    Session session = new Session(uuid, side);
    if (side == Side.SERVER) server = session; else client = session;
    return session;
  }

  public static void disable(Side side) {
    Session old = session(side);
    if (side == Side.SERVER) server = null; else client = null;
    if (old != null) {
      // Closed before finish, so no row can be added to the capture while it is being finalised.
      old.closed = true;
      if (old.buffer.capturing()) queueExport(old, old.buffer.finish(System.nanoTime(), "disabled_early"));
    }
  }

  public static JsonObject state(SoulfireDragonEntity e) {
    JsonObject o = new JsonObject();
    o.addProperty("uuid", e.m_20148_().toString());
    o.addProperty("entityId", e.m_19879_());
    o.addProperty("tick", e.f_19797_);
    o.addProperty("gameTime", e.m_9236_().m_46467_());
    o.addProperty("dimension", e.m_9236_().m_46472_().m_135782_().toString());
    o.addProperty("flying", e.isFlying());
    o.addProperty("hovering", e.isHovering());
    o.addProperty("landing", e.isLanding());
    o.addProperty("onGround", e.m_20096_());
    o.addProperty("noGravity", e.m_20068_());
    o.addProperty("stance", e.breathStance().name());
    o.addProperty("landingBlend", e.landingAnimationProgress());
    o.addProperty("biting", e.isBiting());
    o.addProperty("biteProgress", e.biteProgress());
    o.addProperty("breathing", e.isBreathing());
    o.addProperty("commandVersion", e.getCommandVersion());
    o.addProperty("order", e.getOrderMode().name());
    o.addProperty("stage", e.getStage());
    o.addProperty("width", e.m_20205_());
    // Derived as max(14, width*4+6): width 3 gives 18, width 1 gives 10 and is raised to 14.
    o.addProperty("followStopDistance",
        Math.max(14.0, e.m_20205_() * 4.0 + 6.0));
    o.addProperty("yRot", e.m_146908_());
    o.addProperty("yBodyRot", e.f_20883_);
    o.addProperty("yBodyRotO", e.f_20884_);
    o.addProperty("yHeadRot", e.f_20885_);
    o.addProperty("yHeadRotO", e.f_20886_);
    o.addProperty("pitch", e.m_146909_());
    o.addProperty("syncedBodyYaw", e.syncedBodyYaw());
    o.addProperty("syncedHeadYaw", e.syncedHeadYaw());
    o.addProperty("syncedHeadPitch", e.syncedHeadPitch());
    o.addProperty("syncedAirBank", e.syncedAirBank());
    o.addProperty("fullyFrozen", e.m_146890_());
    o.addProperty("passenger", e.m_20159_());
    o.addProperty("deathTime", e.f_20919_);
    o.addProperty("pose", e.m_20089_().name());
    o.add("position", vector(e.m_20182_()));
    o.add("velocity", vector(e.m_20184_()));
    o.add("moveOrderTarget", vector(e.getMoveTarget()));
    o.addProperty("actualTarget", e.m_5448_() == null ? "none" : e.m_5448_().m_20148_().toString());
    o.addProperty("flightActive", e.isFlightActive());
    PathNavigation navigation = e.m_21573_();
    Path path = navigation.m_26570_();
    o.addProperty("navigationDone", navigation.m_26571_());
    // The identity hash lets rows show whether the path object changed between ticks; 0 means no
    // path.
    o.addProperty("pathIdentity", path == null ? 0 : System.identityHashCode(path));
    o.addProperty("pathCanReach", path != null && path.m_77403_());
    o.addProperty("pathNodes", path == null ? 0 : path.m_77398_());
    // -1 means there is no path.
    o.addProperty("pathIndex", path == null ? -1 : path.m_77399_());
    o.addProperty("pathTarget", path == null ? "none" : path.m_77406_().m_123344_());
    MoveControl move = e.m_21566_();
    o.addProperty("moveHasWanted", move.m_24995_());
    // Packs the move control's three wanted coordinates into one vector.
    o.add("controlWanted", vector(new Vec3(
        move.m_25000_(), move.m_25001_(), move.m_25002_())));
    return o;
  }

  public static JsonObject vector(Vec3 value) {
    // A null vector goes into the JSON as null, as with moveOrderTarget or flightTarget.
    if (value == null) return null;
    JsonObject o = new JsonObject();
    o.addProperty("x", value.f_82479_);
    o.addProperty("y", value.f_82480_);
    o.addProperty("z", value.f_82481_);
    return o;
  }

  public static void tick(SoulfireDragonEntity e, String phase, Vec3 flightTarget,
      int landingTicks, float entryBody, int entryTick) {
    if (!watching(e)) return;
    Session session = session(e.m_9236_().f_46443_ ? Side.CLIENT : Side.SERVER);
    JsonObject o = state(e);
    o.add("flightTarget", vector(flightTarget));
    o.addProperty("flightTargetAuthority", e.m_9236_().f_46443_
        ? "server_only_unavailable" : "server");
    o.addProperty("landingTicks", landingTicks);
    o.addProperty("entryBody", entryBody);
    o.addProperty("entryTick", entryTick);
    // The body-jump check runs only on the client at tick_end and compares f_20884_ with the
    // entryBody passed in.
    if (e.m_9236_().f_46443_ && phase.equals("tick_end")) {
      float jump = Mth.m_14177_(e.f_20884_ - entryBody);
      o.addProperty("endpointJump", jump);
      // Ticks 0 to 2 never count as discontinuous. With the default threshold of 1.0, a jump of
      // -2.5 counts and 0.8 does not.
      boolean discontinuous = e.f_19797_ > 2 && Math.abs(jump) > session.endpointThreshold;
      session.endpointStreak = streak(session.endpointStreak, session.lastEndpointTick,
          e.f_19797_, discontinuous);
      session.lastEndpointTick = e.f_19797_;
      // The state row is recorded before trigger, so the row that completes the streak is already
      // in the buffer before the trigger row.
      record(session, phase, o);
      // With consecutiveTicks 2, matches on ticks 10 and 11 give streaks 1 and 2, so the trigger
      // fires on tick 11. It is retried on every later matching tick, and the buffer's cooldown
      // decides whether a retry starts anything.
      if (session.endpointStreak >= session.consecutiveTicks) {
        trigger(session, "client_body_endpoint", false);
      }
    } else {
      record(session, phase, o);
    }
    if (phase.equals("tick_end")) {
      // Counts ticks in which the dragon reports landing and hovering together; this runs on both
      // sides.
      session.conflictStreak = streak(session.conflictStreak,
          session.lastConflictTick, e.f_19797_, e.isLanding() && e.isHovering());
      session.lastConflictTick = e.f_19797_;
      if (session.conflictStreak >= session.consecutiveTicks) {
        trigger(session, "landing_and_hovering", false);
      }
    }
  }

  /** Counts consecutive matching ticks; a miss resets to 0 and a gap restarts at 1. */
  private static int streak(int previous, int previousTick, int tick, boolean matches) {
    // Previous 3 at tick 9, then a match at tick 10, gives 4; a match at tick 12 instead gives 1;
    // the count is capped at 1,000.
    return !matches ? 0 : previousTick == tick - 1 ? Math.min(previous + 1, 1_000) : 1;
  }

  /**
   * Returns the new render call number, or -1 when the entity is not watched.
   */
  public static long render(SoulfireDragonEntity e, float partial, boolean delegateLoaded) {
    if (!watching(e)) return -1;
    Session session = client;
    // callsInTick counts render calls within one entity tick and resets when f_19797_ changes.
    if (session.renderTick != e.f_19797_) {
      session.renderTick = e.f_19797_;
      session.callsInTick = 0;
    }
    long call = ++session.renderCall;
    JsonObject o = state(e);
    o.addProperty("renderCall", call);
    o.addProperty("callsInTick", ++session.callsInTick);
    o.addProperty("partialTick", partial);
    // Combines f_20884_ and f_20883_ with the partial tick through m_14189_.
    o.addProperty("interpolatedBodyYaw", Mth.m_14189_(partial, e.f_20884_, e.f_20883_));
    o.addProperty("delegateLoaded", delegateLoaded);
    record(session, "render_entry", o);
    return call;
  }

  /**
   * Gives the latest render call number, so an animation row can be matched to its render row; -1
   * when there is no client session.
   */
  public static long renderCall() { return client == null ? -1 : client.renderCall; }

  public static void animation(SoulfireDragonEntity e, JsonObject observation) {
    if (!watching(e)) return;
    JsonObject o = state(e);
    o.addProperty("renderCall", renderCall());
    o.add("animation", observation);
    record(client, "animation", o);
  }

  public static void mark(Side side, String note) {
    Session session = session(side);
    if (session == null) return;
    JsonObject o = new JsonObject();
    o.addProperty("note", note);
    record(session, "player_mark", o);
    // Records the note and then forces a manual trigger, with the note as part of the reason.
    trigger(session, "manual_mark:" + note, true);
  }

  public static void capture(Side side) {
    Session session = session(side);
    if (session != null) trigger(session, "manual_capture", true);
  }

  public static void export(Side side) {
    Session session = session(side);
    // Exports a snapshot of the buffer at once, with no capture window.
    if (session != null) queueExport(session, session.buffer.snapshot(System.nanoTime(), "manual_export"));
  }

  private static void trigger(Session session, String reason, boolean manual) {
    // No new captures start once all eight exports are used.
    if (session.exports >= 8) return;
    // The buffer decides, from the cooldown and the manual flag, whether to start a capture; a
    // trigger row is recorded only when it does.
    if (session.buffer.trigger(System.nanoTime(), reason, session.cooldownNanos, manual)) {
      JsonObject o = new JsonObject();
      o.addProperty("reason", reason);
      record(session, "trigger", o);
    }
  }

  /**
   * Finished captures are exported only here, so pulse must be called repeatedly for automatic
   * captures to reach disk.
   */
  public static void pulse(Side side) {
    if (!AVAILABLE) return;
    Session session = session(side);
    if (session == null) return;
    SoulfireDiagnosticBuffer.Capture capture = session.buffer.poll(System.nanoTime());
    if (capture != null) queueExport(session, capture);
  }

  private static void record(Session session, String phase, JsonObject o) {
    if (session == null || session.closed) return;
    long now = System.nanoTime();
    o.addProperty("side", session.side.name());
    o.addProperty("uuid", session.uuid.toString());
    // seq rises only for rows that are actually recorded, because closed sessions return earlier.
    o.addProperty("seq", ++session.sequence);
    o.addProperty("timeNs", now - session.started);
    o.addProperty("wallTimeMs", System.currentTimeMillis());
    o.addProperty("phase", phase);
    // The object is turned into a string now, so later changes to o do not alter the stored row.
    session.buffer.add(now, o.toString());
  }

  public static String status(Side side) {
    Session session = session(side);
    return session == null
        ? side + " diagnostic off"
        : side + " uuid=" + session.uuid + " rows=" + session.buffer.size()
            + " capturing=" + session.buffer.capturing() + " threshold="
            + session.endpointThreshold + " consecutive=" + session.consecutiveTicks
            + " cooldownSeconds=" + session.cooldownNanos / 1_000_000_000L
            + " exports=" + session.exports + "/8"
            + " last=" + session.lastExport + " error=" + session.exportError;
  }

  private static void queueExport(Session session,
      SoulfireDiagnosticBuffer.Capture capture) {
    // Over the limit, the capture is dropped and the reason is kept for status.
    if (session.exports >= 8) {
      session.exportError = "session_export_limit_8";
      return;
    }
    // The count rises before submission, so a rejected export still uses one of the eight slots.
    int ordinal = ++session.exports;
    try {
      // One worker and a queue of two allow one write running and two waiting; a fourth is
      // rejected.
      Writer.EXECUTOR.execute(() -> write(session, ordinal, capture));
    } catch (RejectedExecutionException ex) {
      session.exportError = "export_queue_full";
    }
  }

  private static void write(Session session, int ordinal,
      SoulfireDiagnosticBuffer.Capture capture) {
    java.nio.file.Path dir = FMLPaths.GAMEDIR.get().resolve("logs/soulfire-diagnostics");
    // The name is side, UUID, session id and export number, for example
    // server-<uuid>-<id>-1.jsonl.
    java.nio.file.Path file = dir.resolve(session.side.name().toLowerCase(Locale.ROOT) + "-"
        + session.uuid + "-" + session.id + "-" + ordinal + ".jsonl");
    try {
      Files.createDirectories(dir);
      // CREATE_NEW throws if the file already exists; that lands in the catch below.
      try (BufferedWriter writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8,
          StandardOpenOption.CREATE_NEW, StandardOpenOption.WRITE)) {
        JsonObject header = new JsonObject();
        header.addProperty("schema", "soulfire-round9b1-v1");
        header.addProperty("side", session.side.name());
        header.addProperty("uuid", session.uuid.toString());
        header.addProperty("session", session.id);
        header.addProperty("reason", capture.reason());
        header.addProperty("triggerTimeNs", capture.triggerNanos() - session.started);
        header.addProperty("endTimeNs", capture.endNanos() - session.started);
        header.addProperty("completion", capture.completion());
        header.addProperty("truncated", capture.truncated());
        header.addProperty("rows", capture.rows().size());
        // These three header values are fixed literals, not read from the buffer.
        header.addProperty("preSeconds", 2);
        header.addProperty("postSeconds", 3);
        header.addProperty("maxBytes", 8388608);
        header.addProperty("maxRows", SoulfireDiagnosticBuffer.MAX_ROWS);
        header.addProperty("endpointThresholdDegrees", session.endpointThreshold);
        header.addProperty("consecutiveTicks", session.consecutiveTicks);
        header.addProperty("cooldownSeconds", session.cooldownNanos / 1_000_000_000L);
        writer.write(header.toString());
        writer.newLine();
        for (SoulfireDiagnosticBuffer.Row row : capture.rows()) {
          writer.write(row.json());
          writer.newLine();
        }
      }
      // Updated only after the writer has closed without error.
      session.lastExport = file.toAbsolutePath().toString();
      FensaTor.LOGGER.info("[SoulfireDiagnostics] exported {}", file);
    } catch (IOException | RuntimeException ex) {
      session.exportError = ex.toString();
      FensaTor.LOGGER.warn("[SoulfireDiagnostics] export failed: {}", ex.toString());
    }
  }

  /**
   * A holder class, so the executor is created only when the first export is submitted.
   */
  private static final class Writer {
    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(
        1, 1, 30, TimeUnit.SECONDS, new ArrayBlockingQueue<>(2), runnable -> {
          Thread thread = new Thread(runnable, "Soulfire diagnostic export");
          thread.setDaemon(true);
          return thread;
        });

    static {
      // Lets the single daemon thread exit after 30 idle seconds; the executor starts a new thread
      // for the next export.
      EXECUTOR.allowCoreThreadTimeOut(true);
    }
  }
}
