// Stand-in for DataAdapter of the Saripaar version the app was written against; the served
// Saripaar 2.0.3 has only ViewDataAdapter, for views. It reads the value of a field of any type.
package com.mobsandgeeks.saripaar.adapter;

import java.lang.annotation.Annotation;

public interface DataAdapter<DATA, TYPE> {

    TYPE getData(DATA data);

    /**
     * Whether the value counts as left out, for a field marked with
     * {@link com.mobsandgeeks.saripaar.annotation.Optional}.
     */
    <ANNOTATION extends Annotation> boolean containsOptionalValue(DATA data, ANNOTATION annotation);
}
