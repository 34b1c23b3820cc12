// Stand-in for DataFixerUpper's RecordCodecBuilder: a record's codec, built from its fields (each a field codec and
// the getter that takes it from the record) and the constructor that makes the record from them.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public record RecordCodecBuilder<O, F>(Function<O, F> getter, MapCodec<F> field) implements App<RecordCodecBuilder.Mu<O>, F> {
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> field) { return new RecordCodecBuilder<>(getter, field); }

    /** The codec of records O that builder makes from their fields. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return new RecordCodec<>(builder.apply(new Instance<>()));
    }

    public static final class Mu<O> {}

    /** What a record's codec is built in: its fields are grouped, then the constructor applied to them. */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
        public <T1, T2, T3, T4> Products.P4<Mu<O>, T1, T2, T3, T4> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2, App<Mu<O>, T3> t3, App<Mu<O>, T4> t4) {
            return new Products.P4<>(t1, t2, t3, t4);
        }
    }

    record RecordCodec<O>(App<Mu<O>, O> record) implements Codec<O> {}
}
