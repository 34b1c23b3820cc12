// Stand-in for DataFixerUpper's Applicative: what applies a constructor to grouped values of kind F.
package com.mojang.datafixers.kinds;

public interface Applicative<F, Mu> {}
