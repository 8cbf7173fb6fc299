// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.TagParser: only what the mod calls (SNBT to a compound).
package net.minecraft.nbt;

import java.util.ArrayList;
import java.util.List;

public class TagParser {
    private final String s;
    private int pos;

    private TagParser(String s) {
        this.s = s;
    }

    /**
     * Malformed text throws IllegalArgumentException here, while the game's parseTag throws the
     * checked CommandSyntaxException.
     */
    public static CompoundTag m_129359_(String text) {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skip();
        if (parser.pos != text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private IllegalArgumentException error(String message) {
        return new IllegalArgumentException(message + " at position " + pos + ": " + s);
    }

    private void skip() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
            pos++;
        }
    }

    private boolean peek(char c) {
        skip();
        return pos < s.length() && s.charAt(pos) == c;
    }

    private void expect(char c) {
        if (!peek(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private CompoundTag compound() {
        expect('{');
        CompoundTag tag = new CompoundTag();
        if (peek('}')) {
            pos++;
            return tag;
        }
        while (true) {
            String key = string();
            expect(':');
            tag.m_128365_(key, value());
            if (peek(',')) {
                pos++;
                continue;
            }
            expect('}');
            return tag;
        }
    }

    private Tag value() {
        skip();
        if (peek('{')) {
            return compound();
        }
        if (peek('[')) {
            return list();
        }
        if (peek('"') || peek('\'')) {
            return StringTag.m_129297_(quoted());
        }
        return scalar(unquoted());
    }

    private Tag list() {
        expect('[');
        // Any numeric element is narrowed to the array's kind, so [B;300] stores 44; the game
        // rejects an element whose type differs from the array's.
        if (pos + 1 < s.length() && s.charAt(pos + 1) == ';' && "BIL".indexOf(s.charAt(pos)) >= 0) {
            char kind = s.charAt(pos);
            pos += 2;
            List<Number> values = new ArrayList<>();
            while (!peek(']')) {
                Tag t = scalar(unquoted());
                if (!(t instanceof NumericTag n)) {
                    throw error("Expected a number in array");
                }
                values.add(n.asNumber());
                if (peek(',')) {
                    pos++;
                }
            }
            pos++;
            if (kind == 'B') {
                byte[] a = new byte[values.size()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = values.get(i).byteValue();
                }
                return new ByteArrayTag(a);
            }
            if (kind == 'I') {
                return new IntArrayTag(values.stream().mapToInt(Number::intValue).toArray());
            }
            return new LongArrayTag(values.stream().mapToLong(Number::longValue).toArray());
        }
        ListTag list = new ListTag();
        if (peek(']')) {
            pos++;
            return list;
        }
        while (true) {
            list.add(value());
            if (peek(',')) {
                pos++;
                continue;
            }
            expect(']');
            return list;
        }
    }

    private String string() {
        skip();
        return peek('"') || peek('\'') ? quoted() : unquoted();
    }

    private String quoted() {
        char quote = s.charAt(pos++);
        StringBuilder b = new StringBuilder();
        while (pos < s.length()) {
            char c = s.charAt(pos++);
            if (c == '\\' && pos < s.length()) {
                b.append(s.charAt(pos++));
            } else if (c == quote) {
                return b.toString();
            } else {
                b.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String unquoted() {
        skip();
        int start = pos;
        while (pos < s.length()) {
            char c = s.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '+') {
                pos++;
            } else {
                break;
            }
        }
        if (start == pos) {
            throw error("Expected a value");
        }
        return s.substring(start, pos);
    }

    private static Tag scalar(String text) {
        try {
            char last = Character.toLowerCase(text.charAt(text.length() - 1));
            String body = text.substring(0, text.length() - 1);
            // Java's parsers here take NaN or Infinity before a suffix, and 007 counts as an int
            // below; the game's patterns leave such text as strings.
            switch (last) {
                case 'b':
                    return new ByteTag(Byte.parseByte(body));
                case 's':
                    return new ShortTag(Short.parseShort(body));
                case 'l':
                    return new LongTag(Long.parseLong(body));
                case 'f':
                    return FloatTag.m_128566_(Float.parseFloat(body));
                case 'd':
                    return DoubleTag.m_128500_(Double.parseDouble(body));
                default:
                    break;
            }
            if (text.matches("[-+]?[0-9]+")) {
                return new IntTag(Integer.parseInt(text));
            }
            // A number with an exponent but no dot, such as 1e5, becomes a double here; the game
            // needs a dot for an unsuffixed double.
            if (text.matches("[-+]?([0-9]+\\.?|[0-9]*\\.[0-9]+)([eE][-+]?[0-9]+)?")) {
                return DoubleTag.m_128500_(Double.parseDouble(text));
            }
        } catch (NumberFormatException e) {
            // Not a number of that kind: read it as text below.
        }
        if (text.equals("true")) {
            return new ByteTag((byte) 1);
        }
        if (text.equals("false")) {
            return new ByteTag((byte) 0);
        }
        return StringTag.m_129297_(text);
    }
}
