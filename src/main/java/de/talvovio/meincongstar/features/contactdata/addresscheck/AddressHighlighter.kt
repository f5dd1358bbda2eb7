package de.talvovio.meincongstar.features.contactdata.addresscheck

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/** Marks the part of an address that the check changed. */
internal object AddressHighlighter {

    /** [text] in bold where it differs from [entered]; all of it when nothing is given to compare. */
    fun highlight(text: String, entered: String?): AnnotatedString = buildAnnotatedString {
        if (text == entered) append(text) else withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(text) }
    }
}
