/*
 * Runtime-retained qualifier, kept through shrinking, that marks methods, fields or parameters as
 * one named variant among same-typed injected values.
 */
package de.talvovio.meincongstar.core.ui.injection.qualifiers;

import androidx.annotation.Keep;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.inject.Qualifier;

@Keep
@Qualifier
@Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface DateTime {
}
