// Stand-in for DataFixerUpper's com.mojang.datafixers.kinds.App: a value of type A in the context F.
package com.mojang.datafixers.kinds;

public interface App<F, A> {
}
