// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: a codec for one named field of a JSON object.
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public A decode(JsonObject object) {
        // Gives the value directly with no DataResult, unlike DataFixerUpper, and an absent field
        // reaches the codec as null.
        return codec.decode(object.get(name));
    }

    public void encode(A value, JsonObject object) {
        object.add(name, codec.encode(value));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decode, (record, object) -> encode(getter.apply(record), object));
    }
}
