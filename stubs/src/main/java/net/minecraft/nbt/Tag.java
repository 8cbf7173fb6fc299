// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.Tag: only what the mod calls, plus the binary form that
// FriendlyByteBuf uses.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_SHORT = 2;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_BYTE_ARRAY = 7;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag m_6426_();

    String getAsString();

    void write(DataOutput out) throws IOException;

    /**
     * Reads a payload with no byte or depth limit, whereas the game's readers count both through
     * an NbtAccounter and a nesting check.
     */
    static Tag read(byte type, DataInput in) throws IOException {
        switch (type) {
            case TAG_BYTE:
                return new ByteTag(in.readByte());
            case TAG_SHORT:
                return new ShortTag(in.readShort());
            case TAG_INT:
                return new IntTag(in.readInt());
            case TAG_LONG:
                return new LongTag(in.readLong());
            case TAG_FLOAT:
                return FloatTag.m_128566_(in.readFloat());
            case TAG_DOUBLE:
                return DoubleTag.m_128500_(in.readDouble());
            case TAG_BYTE_ARRAY: {
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                return new ByteArrayTag(data);
            }
            case TAG_STRING:
                return StringTag.m_129297_(in.readUTF());
            case TAG_LIST:
                return ListTag.read(in);
            case TAG_COMPOUND:
                return CompoundTag.read(in);
            case TAG_INT_ARRAY: {
                int[] data = new int[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readInt();
                }
                return new IntArrayTag(data);
            }
            case TAG_LONG_ARRAY: {
                long[] data = new long[in.readInt()];
                for (int i = 0; i < data.length; i++) {
                    data[i] = in.readLong();
                }
                return new LongArrayTag(data);
            }
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
