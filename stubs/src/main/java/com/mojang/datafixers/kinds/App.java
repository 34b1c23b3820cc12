// Stand-in for DataFixerUpper's App: a value of type A inside a kind F (here, a record's field or its built record).
package com.mojang.datafixers.kinds;

public interface App<F, A> {}
