// Stand-in for an Airship in-app message (com.urbanairship.android), which no registry serves:
// a heading, a text and buttons, each of which may open a deep link of the app.
package com.urbanairship.iam

class InAppMessage(
    val name: String?,
    val extras: Map<String, String> = emptyMap(),
    val heading: String? = null,
    val body: String? = null,
    val buttons: List<Button> = emptyList(),
) {
    class Button(val label: String, val deepLink: String?)

    override fun toString(): String = "InAppMessage(name=$name, extras=$extras)"
}
