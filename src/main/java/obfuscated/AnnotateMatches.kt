package obfuscated

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.VerbatimTtsAnnotation
import androidx.compose.ui.text.buildAnnotatedString

/**
 * The text with each match of [regex] marked to be read out verbatim (a number digit by digit,
 * e.g. an IBAN or a postcode), the rest as it is.
 */
@OptIn(ExperimentalTextApi::class)
fun annotateMatches(text: String, regex: Regex): AnnotatedString = buildAnnotatedString {
    var last = 0
    regex.findAll(text).forEach { match ->
        append(text.substring(last, match.range.first))
        pushTtsAnnotation(VerbatimTtsAnnotation(match.value))
        append(match.value)
        pop()
        last = match.range.last + 1
    }
    append(text.substring(last))
}
