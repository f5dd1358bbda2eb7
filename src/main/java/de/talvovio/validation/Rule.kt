/*
 * Builds anonymous Rule2 instances around a FieldPredicate. Each pairs a validity test with an
 * error message that is either fixed or read from a string resource when it is requested.
 */
package de.talvovio.validation

import android.content.res.Resources
import androidx.annotation.StringRes
import de.talvovio.validation.predicate.FieldPredicate

/**
 * The message lambda ignores both the value and Resources and always returns orShowError.
 */
fun <T> isTrueWithMessage(predicate: FieldPredicate<T>, orShowError: CharSequence): Rule2<T> = object : Rule2<T>(predicate, { _, _ -> orShowError }) {
    override fun isValid(source: ValidatedField<T>, o: T): Boolean {
        return predicate.test(source, o)
    }
}

fun <T> isTrueWithResource(predicate: FieldPredicate<T>, @StringRes orShowError: Int): Rule2<T> = object : Rule2<T>(predicate, { _, resources: Resources ->
    resources.getString(orShowError)
}) {
    override fun isValid(source: ValidatedField<T>, o: T): Boolean {
        return predicate.test(source, o)
    }
}

/**
 * Inverted: the rule passes only when the predicate returns false.
 */
fun <T> isFalseWithResource(predicate: FieldPredicate<T>, @StringRes orShowError: Int): Rule2<T> = object : Rule2<T>(predicate, { _, resources: Resources ->
    resources.getString(orShowError)
}) {
    override fun isValid(source: ValidatedField<T>, o: T): Boolean {
        return !predicate.test(source, o)
    }
}
