package obfuscated

import java.util.Locale

/**
 * Splits an amount into its euros and its two-digit cents as Germans write them: 39.98 gives "39"
 * and "98", 12.0 gives "12" and "00".
 */
fun splitIntoIntegerAndDecimalParts(amount: Double): Pair<String, String> =
    String.format(Locale.GERMAN, "%.2f", amount).split(",").let { it[0] to it[1] }
