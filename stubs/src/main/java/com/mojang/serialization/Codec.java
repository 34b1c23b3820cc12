// Stand-in for DataFixerUpper's Codec, which no registry here serves: how values of a type are written as data and
// read back. The game asks each particle type for one; this program writes no particle as data, so a codec here
// only holds what it is made of.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<A> {
    Codec<Float> FLOAT = new Primitive<>("float");
    Codec<String> STRING = new Primitive<>("string");

    /** A codec of a value that carries no data: it always reads back that value. */
    static <A> Codec<A> unit(A value) { return new Unit<>(value); }

    /** This codec's data read as S through to, and S written back through from. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return new Mapped<>(this, to, from);
    }

    /** This codec under a field name, as one field of a record. */
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(name, this); }

    record Primitive<A>(String name) implements Codec<A> {}

    record Unit<A>(A value) implements Codec<A> {}

    record Mapped<A, S>(Codec<A> codec, Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) implements Codec<S> {}
}
