/*
 * An immutable record of what a probe found: a success flag plus its report lines, with factories
 * for success, failure and missing Ice and Fire.
 */
package fensator.compat.iceandfire;

import java.util.List;

/**
 * What a probe found, and whether it found it.
 */
public record ProbeReport(boolean ok, List<String> lines) {

    public ProbeReport {
        // Copying keeps later changes to the caller's list out of the report.
        lines = List.copyOf(lines);
    }

    public static ProbeReport success(List<String> lines) {
        return new ProbeReport(true, lines);
    }

    public static ProbeReport failure(List<String> lines) {
        return new ProbeReport(false, lines);
    }

    public static ProbeReport failure(String line) {
        return new ProbeReport(false, List.of(line));
    }

    public static ProbeReport unavailable() {
        return failure("Ice and Fire is not installed.");
    }
}
