// Stand-in for Minecraft 1.20.1's net.minecraft.gametest.framework.TestFunction: only what the mod calls.
package net.minecraft.gametest.framework;

import java.util.function.Consumer;

public class TestFunction {
    private final String batchName;
    private final String testName;
    private final String structureName;
    private final int maxTicks;
    private final long setupTicks;
    private final boolean required;
    private final Consumer<GameTestHelper> function;

    public TestFunction(String batchName, String testName, String structureName, int maxTicks, long setupTicks,
            boolean required, Consumer<GameTestHelper> function) {
        this.batchName = batchName;
        this.testName = testName;
        this.structureName = structureName;
        this.maxTicks = maxTicks;
        this.setupTicks = setupTicks;
        this.required = required;
        this.function = function;
    }

    public void run(GameTestHelper helper) {
        function.accept(helper);
    }

    public String batchName() {
        return batchName;
    }

    public String testName() {
        return testName;
    }

    public String structureName() {
        return structureName;
    }

    public int maxTicks() {
        return maxTicks;
    }

    public long setupTicks() {
        return setupTicks;
    }

    public boolean required() {
        return required;
    }
}
