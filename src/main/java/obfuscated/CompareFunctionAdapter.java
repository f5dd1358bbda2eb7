/*
 * Adapts a two-argument Kotlin function into a java.util.Comparator. Each compare call invokes the
 * function and narrows its Number result to an int, whose sign decides the order.
 */
package obfuscated;

import java.util.Comparator;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CompareFunctionAdapter implements Comparator {
    public final Function2 compareFunction;

    public CompareFunctionAdapter(Function2 compareFunction) {
        this.compareFunction = compareFunction;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        Function2 function2 = this.compareFunction;
        Intrinsics.checkNotNullParameter(function2, "$tmp0");
        return ((Number) function2.invoke(obj, obj2)).intValue();
    }
}
