package de.talvovio.validation

import androidx.annotation.StringRes
import de.talvovio.validation.predicate.FieldPredicate

/** A rule that passes while this predicate holds and shows [message] otherwise. */
fun <T> FieldPredicate<T>.withMessage(message: CharSequence): Rule2<T> = isTrueWithMessage(this, message)

/** A rule that passes while this predicate holds and shows the text [message] otherwise. */
fun <T> FieldPredicate<T>.withResource(@StringRes message: Int): Rule2<T> = isTrueWithResource(this, message)

/** The same as [withResource]: the text [error] is the field's error while the predicate fails. */
fun <T> FieldPredicate<T>.withError(@StringRes error: Int): Rule2<T> = isTrueWithResource(this, error)

/** The same as [withResource], written between predicate and text. */
infix fun <T> FieldPredicate<T>.withMessage(@StringRes message: Int): Rule2<T> = isTrueWithResource(this, message)
