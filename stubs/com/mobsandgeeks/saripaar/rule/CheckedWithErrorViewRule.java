// Stand-in for CheckedWithErrorViewRule of the Saripaar version the app was written against; the
// served Saripaar 2.0.3 has none. It passes when the value is checked.
package com.mobsandgeeks.saripaar.rule;

import com.mobsandgeeks.saripaar.AnnotationRule;
import com.mobsandgeeks.saripaar.annotation.CheckedWithErrorView;

public class CheckedWithErrorViewRule extends AnnotationRule<CheckedWithErrorView, Boolean> {

    protected CheckedWithErrorViewRule(CheckedWithErrorView checkedWithErrorView) {
        super(checkedWithErrorView);
    }

    @Override
    public boolean isValid(Boolean checked) {
        return Boolean.TRUE.equals(checked);
    }

    public int getErrorViewId() {
        return mRuleAnnotation.errorViewId();
    }
}
