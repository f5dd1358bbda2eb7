package obfuscated

/** A transfer speed as shown: its formatted amount ("50", "12,3") and its unit ("Mbit/s"). */
data class SpeedValue(
    val value: String,
    val unit: String,
)

/** Whether this amount has no fractional part (50.0 yes, 12.3 no). */
fun Double.isWholeNumber(): Boolean = this % 1.0 == 0.0

/** Whether [amount] has no fractional part. */
@JvmName("isWholeAmount")
fun isWholeNumber(amount: Double): Boolean = amount.isWholeNumber()
