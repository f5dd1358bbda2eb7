/*
 * Reads a LiveData value as a String for the validator. LocalDate values are formatted through
 * DateFormatter.
 */
package de.talvovio.meincongstar.shared.ui.validation;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.mobsandgeeks.saripaar.adapter.DataAdapter;

import de.talvovio.meincongstar.shared.util.DateFormatter;

import java.lang.annotation.Annotation;

import org.threeten.bp.LocalDate;

public class LiveDataToStringAdapter implements DataAdapter<LiveData, String> {
    @Override
    public <ANNOTATION extends Annotation> boolean containsOptionalValue(LiveData data, ANNOTATION annotation) {
        // True when the value is null or yields an empty string.
        return TextUtils.isEmpty(getData(data));
    }

    @Override
    public String getData(LiveData data) {
        String value;
        if (data.getValue() instanceof LocalDate) {
            value = DateFormatter.format((LocalDate) data.getValue());
        } else {
            // A value that is neither a LocalDate nor a String throws ClassCastException here.
            value = (String) data.getValue();
        }
        return (value == null) ? "" : value;
    }
}
