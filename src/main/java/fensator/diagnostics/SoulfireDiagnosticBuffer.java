/*
 * Keeps a ring of JSON rows from the last two seconds and, on trigger, starts a capture made of
 * those rows plus every row added during the next three seconds. add feeds both the ring and any
 * active capture, trigger starts a capture, poll or finish ends it, and snapshot copies the state
 * without ending anything. Every public method synchronizes on the instance, so all fields are
 * shared under one lock. A capture is marked truncated when a row was dropped for budget within
 * the pre-window, or when the capture itself exceeds its budget.
 */
package fensator.diagnostics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Lock-protected ring of UTF-8 JSON rows with row and byte budgets. A trigger copies the
 * retained two-second pre-window and keeps collecting rows for three seconds afterwards.
 */
public final class SoulfireDiagnosticBuffer {
    public static final long PRE_NANOS = 2_000_000_000L;
    public static final long POST_NANOS = 3_000_000_000L;
    public static final int MAX_ROWS = 4_096;
    public static final int MAX_BYTES = 8 * 1024 * 1024 - 64 * 1024;

    public record Row(long nanos, String json, int bytes) {}

    public record Capture(String reason, long triggerNanos, long endNanos,
                          String completion, boolean truncated, List<Row> rows) {}

    private final ArrayDeque<Row> ring = new ArrayDeque<>();
    private final ArrayList<Row> capture = new ArrayList<>();
    private int ringBytes;
    private int captureBytes;
    private boolean truncated;
    private String reason;
    private long triggerNanos;
    private long lastTriggerNanos;
    private boolean triggeredBefore;
    private long lastCapacityDrop = Long.MIN_VALUE;

    public synchronized void add(long now, String json) {
        prune(now);
        // Each row is charged its UTF-8 length plus one byte; a row larger than the whole byte
        // budget is dropped rather than emptying the ring to fit it.
        int bytes = json.getBytes(StandardCharsets.UTF_8).length + 1;
        if (bytes > MAX_BYTES) {
            // The row was not retained, so every near-trigger window has lost history.
            lastCapacityDrop = now; truncated = true; return;
        }
        Row row = new Row(now, json, bytes);
        ring.addLast(row); ringBytes += bytes;
        // Evicts the oldest rows until both budgets hold, recording the time so that trigger and
        // snapshot can tell the pre-window lost history.
        while (ring.size() > MAX_ROWS || ringBytes > MAX_BYTES) {
            ringBytes -= ring.removeFirst().bytes(); lastCapacityDrop = now;
        }
        // Post-window rows share Row objects with the ring; the capture is never pruned, only
        // capped by the same row and byte budgets.
        if (reason != null && now <= triggerNanos + POST_NANOS) {
            if (capture.size() < MAX_ROWS && captureBytes + bytes <= MAX_BYTES) {
                capture.add(row); captureBytes += bytes;
            } else {
                truncated = true;
            }
        }
    }

    /** Starts one capture unless another is active or the passive trigger is cooling down. */
    public synchronized boolean trigger(long now, String why, long cooldownNanos, boolean manual) {
        // Manual triggers skip the cooldown but are still refused while a capture is active;
        // triggeredBefore keeps the first passive trigger from being compared against the initial
        // zero time.
        if (reason != null || (!manual && triggeredBefore && now - lastTriggerNanos < cooldownNanos)) {
            return false;
        }
        prune(now);
        reason = why; triggerNanos = now; lastTriggerNanos = now; triggeredBefore = true;
        capture.clear(); capture.addAll(ring); captureBytes = ringBytes;
        // For example, a drop at 1.0 s and a trigger at 2.5 s are 1.5 s apart, inside the 2 s
        // pre-window, so the capture starts truncated.
        truncated = lastCapacityDrop != Long.MIN_VALUE && now - lastCapacityDrop <= PRE_NANOS;
        return true;
    }

    public synchronized Capture poll(long now) {
        // Returns null until three seconds have passed since the trigger.
        if (reason == null || now - triggerNanos < POST_NANOS) return null;
        return finish(now, "post_window_complete");
    }

    public synchronized Capture finish(long now, String completion) {
        // With no capture running, the completion string becomes the reason of a ring snapshot.
        if (reason == null) return snapshot(now, completion);
        Capture result = new Capture(reason, triggerNanos, now, completion, truncated, List.copyOf(capture));
        // truncated is left as it is because the next trigger resets it, and lastTriggerNanos
        // keeps the cooldown running after the capture ends.
        reason = null; capture.clear(); captureBytes = 0;
        return result;
    }

    /** Copies the active capture, or the retained ring when none is running, without ending a capture. */
    public synchronized Capture snapshot(long now, String why) {
        prune(now);
        if (reason != null) {
            return new Capture(reason, triggerNanos, now, "manual_export_before_completion",
                    truncated, List.copyOf(capture));
        }
        return new Capture(why, now, now, "manual_ring_export",
                lastCapacityDrop != Long.MIN_VALUE && now - lastCapacityDrop <= PRE_NANOS,
                List.copyOf(ring));
    }

    public synchronized boolean capturing() { return reason != null; }
    public synchronized int size() { return ring.size(); }

    private void prune(long now) {
        // Only the head is checked, so rows added out of time order can stay in the ring past two
        // seconds.
        while (!ring.isEmpty() && now - ring.peekFirst().nanos() > PRE_NANOS) {
            ringBytes -= ring.removeFirst().bytes();
        }
    }
}
