// Stand-in for DataFixerUpper's com.mojang.datafixers.Products: the grouped fields of a record codec.
package com.mojang.datafixers;

import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class Products {
    private Products() {
    }

    public static final class P1<F, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        /**
         * Ignores instance and wraps the field in a new RecordCodecBuilder, whereas DataFixerUpper
         * hands function and field to instance.map.
         */
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> function) {
            RecordCodecBuilder<Object, T1> field = RecordCodecBuilder.unbox(t1);
            @SuppressWarnings("unchecked")
            App<F, R> result = (App<F, R>) new RecordCodecBuilder<Object, R>(
                    object -> function.apply(field.decode(object)), field::encode);
            return result;
        }
    }
}
