/*
 * Reads a LiveData value as a Boolean for the validator. It accepts Boolean and Integer values.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import androidx.lifecycle.LiveData;

import com.mobsandgeeks.saripaar.adapter.DataAdapter;

import java.lang.annotation.Annotation;

public class LiveDataToBooleanAdapter implements DataAdapter<LiveData, Boolean> {
    @Override
    public <ANNOTATION extends Annotation> boolean containsOptionalValue(LiveData data, ANNOTATION annotation) {
        // Gives the same result as getData.
        return getData(data);
    }

    @Override
    public Boolean getData(LiveData data) {
        Object value = data.getValue();
        // An unset value counts as true. An Integer is true unless it is -1, so 0 gives true and
        // -1 gives false. Any other type throws.
        if (value == null) {
            return true;
        } else if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof Integer) {
            return (Integer) value != -1;
        } else {
            throw new IllegalArgumentException("Value type of BindableField has to be a Boolean");
        }
    }
}
