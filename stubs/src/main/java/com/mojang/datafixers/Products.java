// Stand-in for DataFixerUpper's Products: values of a kind grouped, to have a constructor applied to them.
package com.mojang.datafixers;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Function4;

public final class Products {
    private Products() {}

    public record P4<F, T1, T2, T3, T4>(App<F, T1> t1, App<F, T2> t2, App<F, T3> t3, App<F, T4> t4) {
        /** What function makes from the four grouped values. */
        public <R> App<F, R> apply(Applicative<F, ?> instance, Function4<T1, T2, T3, T4, R> function) {
            return new Applied<>(this, function);
        }
    }

    record Applied<F, R>(P4<F, ?, ?, ?, ?> values, Function4<?, ?, ?, ?, R> function) implements App<F, R> {}
}
