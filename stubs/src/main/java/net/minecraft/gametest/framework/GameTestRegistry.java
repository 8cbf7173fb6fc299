// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.GameTestRegistry: the registered test functions and
// the before/after hooks of their batches (filled by the launcher, which does Forge's part of finding them).
package net.minecraft.gametest.framework;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;

public class GameTestRegistry {
    private static final List<TestFunction> TEST_FUNCTIONS = new ArrayList<>();
    private static final Map<String, Consumer<ServerLevel>> BEFORE_BATCH = new HashMap<>();
    private static final Map<String, Consumer<ServerLevel>> AFTER_BATCH = new HashMap<>();

    public static void register(TestFunction function) {
        TEST_FUNCTIONS.add(function);
    }

    /**
     * A second hook for the same batch silently replaces the first here, where Minecraft throws a
     * RuntimeException when a batch has more than one.
     */
    public static void registerBeforeBatch(String batch, Consumer<ServerLevel> hook) {
        BEFORE_BATCH.put(batch, hook);
    }

    public static void registerAfterBatch(String batch, Consumer<ServerLevel> hook) {
        AFTER_BATCH.put(batch, hook);
    }

    public static Collection<TestFunction> getAllTestFunctions() {
        return TEST_FUNCTIONS;
    }

    public static Optional<TestFunction> findTestFunction(String name) {
        return TEST_FUNCTIONS.stream().filter(f -> f.testName().equals(name)).findFirst();
    }

    public static Consumer<ServerLevel> beforeBatch(String batch) {
        return BEFORE_BATCH.getOrDefault(batch, level -> { });
    }

    public static Consumer<ServerLevel> afterBatch(String batch) {
        return AFTER_BATCH.getOrDefault(batch, level -> { });
    }
}
