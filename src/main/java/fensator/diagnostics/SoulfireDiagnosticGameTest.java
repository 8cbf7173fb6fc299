/*
 * Game tests for the soulfire diagnostic recorder. Three tests drive SoulfireDiagnosticBuffer
 * directly with synthetic nanosecond timestamps to pin down the capture window edges, the cooldown
 * and manual-override rules, and the row and UTF-8 byte limits. Two tests use a real dragon: one
 * checks that hooks observe only the selected UUID and leave entity state unchanged, the other
 * that a sustained landing-and-hovering conflict triggers a capture exported as bounded JSONL.
 * check reports each failed condition with its message, and the entity tests end early when
 * diagnostics are unavailable.
 */
package fensator.diagnostics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import fensator.registry.HungryCraftEntities;
import fensator.soulfire.SoulfireDragonEntity;

@GameTestHolder("soulfire_diagnostics")
@PrefixGameTestTemplate(false)
public final class SoulfireDiagnosticGameTest {
    /**
     * Hands message to the helper only when ok is false; a passing check does nothing, and the
     * test continues.
     */
    private static void check(GameTestHelper h, boolean ok, String message) { if (!ok) h.m_177284_(message); }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 20, m_177043_ = "soulfire_diagnostics")
    public static void captureKeepsTwoSecondsBeforeAndThreeAfter(GameTestHelper h) {
        SoulfireDiagnosticBuffer b = new SoulfireDiagnosticBuffer();
        // A trigger at 3 s with a 2 s pre-window keeps timestamps from 1 s on: "old" at 0 is
        // dropped, and "boundary" exactly at 1 s is kept, so the lower bound is inclusive.
        b.add(0L, "old"); b.add(1_000_000_000L, "boundary"); b.add(3_000_000_000L, "trigger");
        check(h, b.trigger(3_000_000_000L, "test", 15_000_000_000L, false), "first automatic capture starts");
        // The 3 s post-window ends at 6 s, so 5.999999999 s is inside and 6.000000001 s is
        // outside.
        b.add(5_999_999_999L, "after"); b.add(6_000_000_001L, "outside");
        // poll returns null while the post-window is still open.
        check(h, b.poll(5_999_999_999L) == null, "must wait for the post window");
        SoulfireDiagnosticBuffer.Capture capture = b.poll(6_000_000_001L);
        check(h, capture.rows().stream().map(SoulfireDiagnosticBuffer.Row::json).toList()
                .equals(java.util.List.of("boundary", "trigger", "after")), "exact pre/post boundaries");
        // A row added after poll returned the capture must not grow its rows list.
        b.add(7_000_000_000L, "later");
        check(h, capture.rows().size() == 3, "export snapshot remains immutable");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 20, m_177043_ = "soulfire_diagnostics")
    public static void manualCaptureBypassesCooldownButDoesNotReplaceActiveCapture(GameTestHelper h) {
        SoulfireDiagnosticBuffer b = new SoulfireDiagnosticBuffer();
        // Starts an automatic capture at time 0 with a 15 s cooldown.
        b.trigger(0L, "first", 15_000_000_000L, false);
        // Even a manual trigger with zero cooldown returns false while a capture is active, so the
        // first window is kept.
        check(h, !b.trigger(1L, "replacement", 0L, true), "manual mark must retain the active window");
        // A poll at 3 s closes the first window (trigger at 0 plus the 3 s post-window).
        b.poll(3_000_000_000L);
        // 4 s falls within the 15 s cooldown, so an automatic trigger is refused, while a manual
        // one at the same moment is accepted.
        check(h, !b.trigger(4_000_000_000L, "auto", 15_000_000_000L, false), "automatic cooldown");
        check(h, b.trigger(4_000_000_000L, "manual", 15_000_000_000L, true), "manual bypass");
        // finish ends the active capture early and records the given label as its completion.
        check(h, b.finish(4_000_000_001L, "disabled_early").completion().equals("disabled_early"), "early stop labelled");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 20, m_177043_ = "soulfire_diagnostics")
    public static void capacityLimitsReportMissingHistoryAndNeverExceedUtf8Budget(GameTestHelper h) {
        SoulfireDiagnosticBuffer b = new SoulfireDiagnosticBuffer();
        // Each row is 2048 three-byte characters, that is 6144 UTF-8 bytes but only 2048 chars, so
        // a limit counted in characters would admit three times the data.
        String row = "龙".repeat(2048);
        // 2000 rows of 6144 bytes come to 12,288,000 bytes, above the 8,323,072-byte budget, so
        // older history must be dropped and the snapshot flagged.
        for (int i = 0; i < 2000; i++) b.add(i, row);
        SoulfireDiagnosticBuffer.Capture before = b.snapshot(2000L, "manual");
        check(h, before.truncated(), "capacity-limited prehistory must be labelled truncated");
        check(h, before.rows().stream().mapToInt(SoulfireDiagnosticBuffer.Row::bytes).sum() <= 8_323_072, "UTF8 budget rather than character count");
        // The manual trigger bypasses cooldown; the 2999 rows that follow overflow the capture,
        // which must stay within 4096 rows and the byte budget.
        b.trigger(2000L, "limited", 0L, true);
        for (int i = 2001; i < 5000; i++) b.add(i, row);
        SoulfireDiagnosticBuffer.Capture captured = b.finish(5000L, "test");
        check(h, captured.truncated() && captured.rows().size() <= 4096, "capture remains bounded after overflow");
        check(h, captured.rows().stream().mapToInt(SoulfireDiagnosticBuffer.Row::bytes).sum() <= 8_323_072, "capture byte budget");
        SoulfireDiagnosticBuffer count = new SoulfireDiagnosticBuffer();
        // 4097 tiny rows stay far below the byte budget, which isolates the 4096-row cap: the
        // buffer holds 4096 and the snapshot is flagged truncated.
        for (int i = 0; i <= 4096; i++) count.add(i, "{}");
        check(h, count.size() == 4096 && count.snapshot(5000L, "test").truncated(), "independent row limit");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 20, m_177043_ = "soulfire_diagnostics")
    public static void realEntityHooksObserveOnlySelectedUuidAndDoNotMutateState(GameTestHelper h) {
        // Creates a dragon from the registered entity type through the helper.
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        check(h, dragon != null, "dragon registered");
        // Without diagnostics, the test only verifies that nothing is watched and that ticking
        // creates no session.
        if (!SoulfireDiagnostics.AVAILABLE) {
            check(h, !SoulfireDiagnostics.watching(dragon), "default disabled guard");
            dragon.m_8119_();
            check(h, SoulfireDiagnostics.session(SoulfireDiagnostics.Side.SERVER) == null, "no disabled session");
            h.m_177412_();
            return;
        }
        // A random UUID practically never equals the dragon's, so ticking must add no rows.
        SoulfireDiagnostics.enable(SoulfireDiagnostics.Side.SERVER, java.util.UUID.randomUUID());
        check(h, !SoulfireDiagnostics.watching(dragon), "other UUID excluded");
        dragon.m_8119_();
        check(h, SoulfireDiagnostics.session(SoulfireDiagnostics.Side.SERVER).buffer.size() == 0, "other UUID allocates no rows");
        // Enabling with the dragon's own UUID returns the session whose buffer the later checks
        // read.
        SoulfireDiagnostics.Session session = SoulfireDiagnostics.enable(SoulfireDiagnostics.Side.SERVER, dragon.m_20148_());
        JsonObject before = SoulfireDiagnostics.state(dragon);
        // Calls the sampling hook directly with the entity's current values; the JSON state before
        // and after must match, showing that sampling writes nothing back.
        SoulfireDiagnostics.tick(dragon, "observation_only", null, 0, dragon.f_20883_, dragon.f_19797_);
        check(h, before.equals(SoulfireDiagnostics.state(dragon)), "sampling does not mutate entity");
        dragon.m_8119_();
        // Each row is JSON with a phase field, and one real tick must emit all four hook phases.
        java.util.List<String> phases = session.buffer.snapshot(System.nanoTime(), "test").rows().stream()
                .map(row -> JsonParser.parseString(row.json()).getAsJsonObject().get("phase").getAsString()).toList();
        check(h, phases.containsAll(java.util.List.of("tick_entry", "after_super", "after_tickAim", "tick_end")), "actual server tick traverses all four hooks");
        // The row count after disable is recorded, then the dragon ticks again; an unchanged count
        // shows the hooks stop writing after off.
        SoulfireDiagnostics.disable(SoulfireDiagnostics.Side.SERVER);
        int recorded = session.buffer.size();
        dragon.m_8119_();
        check(h, session.buffer.size() == recorded && !SoulfireDiagnostics.watching(dragon), "off stops observations");
        h.m_177412_();
    }

    @GameTest(m_177046_ = "humanspawn_flat", m_177042_ = 80, m_177043_ = "soulfire_diagnostics_export")
    public static void conflictTriggersAfterTwoTicksAndExportsBoundedJsonl(GameTestHelper h) {
        // Without diagnostics there is nothing to export, so the test succeeds at once.
        if (!SoulfireDiagnostics.AVAILABLE) { h.m_177412_(); return; }
        SoulfireDragonEntity dragon = HungryCraftEntities.SOULFIRE_DRAGON.get().m_20615_(h.m_177100_());
        // Places the dragon at the helper-mapped position of (2, 10, 2), orders a landing 3 blocks
        // lower and forces hovering on, which gives the landing-and-hovering conflict.
        dragon.m_21557_(true); dragon.m_146884_(h.m_177449_(new BlockPos(2, 10, 2)).m_252807_());
        dragon.landTo(dragon.m_20182_().m_82520_(0, -3, 0), dragon.getCommandVersion());
        dragon.setHovering(true);
        check(h, dragon.isLanding() && dragon.isHovering(), "fixture establishes an actual entity state conflict");
        SoulfireDiagnostics.Session session = SoulfireDiagnostics.enable(SoulfireDiagnostics.Side.SERVER, dragon.m_20148_());
        // The tick counter is advanced by hand before each tick; a single conflict tick must not
        // trigger, matching the consecutive-tick filter.
        dragon.f_19797_++; dragon.m_8119_();
        check(h, !session.buffer.capturing(), "one transient tick is filtered");
        dragon.f_19797_++; dragon.m_8119_();
        // The second consecutive conflict tick starts the capture.
        check(h, session.buffer.capturing(), "two conflict ticks trigger the recorder");
        // Marking and then disabling mid-capture should give an export labelled disabled_early
        // that still holds the player_mark row.
        SoulfireDiagnostics.mark(SoulfireDiagnostics.Side.SERVER, "test mark during active capture");
        SoulfireDiagnostics.disable(SoulfireDiagnostics.Side.SERVER);
        // The export is asynchronous, so these checks sit in a block the helper evaluates;
        // lastExport reads "none" until a file path is recorded.
        h.m_177361_(() -> {
            h.m_246336_(session.exportError.equals("none"), "export error: " + session.exportError);
            h.m_246336_(!session.lastExport.equals("none"), "waiting for asynchronous export");
            try {
                java.nio.file.Path path = java.nio.file.Path.of(session.lastExport);
                // 8 MiB is 8,388,608 bytes, which leaves 65,536 bytes above the 8,323,072-byte row
                // budget.
                h.m_246336_(java.nio.file.Files.size(path) <= 8_388_608L, "file stays below 8 MiB");
                java.util.List<String> lines = java.nio.file.Files.readAllLines(path);
                // The first line is the header carrying reason and completion; every following
                // line is a row.
                JsonObject header = JsonParser.parseString(lines.get(0)).getAsJsonObject();
                h.m_246336_(header.get("reason").getAsString().equals("landing_and_hovering"), "automatic trigger reason retained");
                h.m_246336_(header.get("completion").getAsString().equals("disabled_early"), "partial window explicitly labelled");
                // Each row after the header must carry the watched dragon's UUID.
                h.m_246336_(lines.stream().skip(1).allMatch(line -> JsonParser.parseString(line).getAsJsonObject().get("uuid").getAsString()
                        .equals(dragon.m_20148_().toString())), "export filters UUID");
                h.m_246336_(lines.stream().anyMatch(line -> line.contains("player_mark")), "mark retained during active capture");
            } catch (java.io.IOException ex) { h.m_177284_(ex.toString()); }
        });
    }
}
