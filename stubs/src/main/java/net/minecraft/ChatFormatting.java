// Stand-in for Minecraft 1.20.1's net.minecraft.ChatFormatting: only what the mod calls (the colours it names).
package net.minecraft;

public enum ChatFormatting {
    DARK_GRAY("dark_gray", '8'),
    GRAY("gray", '7'),
    GREEN("green", 'a'),
    AQUA("aqua", 'b'),
    RED("red", 'c'),
    GOLD("gold", '6'),
    YELLOW("yellow", 'e');

    private final String name;
    private final char code;

    ChatFormatting(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public static ChatFormatting byName(String name) {
        for (ChatFormatting f : values()) {
            // The match is exact and case-sensitive, while Minecraft lowercases the name and drops
            // non-letters first.
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
