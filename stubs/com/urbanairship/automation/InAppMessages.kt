// Part of the Airship stand-in (see InAppAutomation): the in-app messages the project's Airship
// account schedules, by the custom event that triggers each. Their buttons open the app's
// custom-action deep links.
package com.urbanairship.automation

import com.urbanairship.iam.InAppMessage

internal object InAppMessages {

    private const val LINK = "mobilecarrier://app?action=customaction&type="

    val scheduled: Map<String, InAppMessage> = listOf(
        InAppMessage(
            "push_opt_in",
            heading = "Nichts mehr verpassen",
            body = "Erlaube Benachrichtigungen, dann sagen wir dir Bescheid, wenn dein Datenvolumen knapp wird oder eine neue Rechnung da ist.",
            buttons = listOf(InAppMessage.Button("Benachrichtigungen erlauben", "${LINK}push_opt_in"), InAppMessage.Button("Später", null)),
        ),
        InAppMessage(
            "marketing_opt_in",
            heading = "Angebote per Push",
            body = "Möchtest du auch über Aktionen und Angebote per Push informiert werden?",
            buttons = listOf(
                InAppMessage.Button("Ja, gerne", "${LINK}marketing_opt_in&optIn=true"),
                InAppMessage.Button("Nein, danke", "${LINK}marketing_opt_in&optIn=false"),
            ),
        ),
    ).associateBy { it.name!! }
}
