package de.talvovio.meincongstar.features.legipin

import obfuscated.ContactData2

internal object ContactDataLockedSelector : Function1<ContactData2?, Boolean> {
    override fun invoke(data: ContactData2?): Boolean {
        val contactData = data?.contactData
        // Missing contact data or a null locked flag both count as unlocked.
        return contactData?.locked == true
    }
}
