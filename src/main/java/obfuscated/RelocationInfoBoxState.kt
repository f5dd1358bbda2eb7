package obfuscated

/** The hint that a fixed-line contract moves by a call to the hotline at [phoneNumber]. */
data class RelocationInfoBoxState(val isVisible: Boolean, val phoneNumber: String)
