// Stand-in for a resolved Firebase dynamic link (com.google.firebase:firebase-dynamic-links),
// which no registry serves: the deep link it carries.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
