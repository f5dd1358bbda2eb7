// Stand-in for @CheckedWithErrorView of the Saripaar version the app was written against; the
// served Saripaar 2.0.3 has none. Like @Checked, and it names the TextView that shows the error.
package com.mobsandgeeks.saripaar.annotation;

import com.mobsandgeeks.saripaar.rule.CheckedWithErrorViewRule;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ValidateUsing(CheckedWithErrorViewRule.class)
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface CheckedWithErrorView {
    int errorViewId();

    int sequence() default -1;

    int messageResId() default -1;

    String message() default "";
}
