package de.talvovio.meincongstar.shared.tracking

/**
 * Properties of the user that the tracking reports along with the events.
 */
enum class UserProperties(val propertyName: String) {
    AUTH_WITH_SMARTLOCK("auth_with_smartlock"),
    DEVICE_SUPPORTS_OCR("device_supports_ocr")
}
