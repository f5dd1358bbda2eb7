// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// serves. The app only names the type (CrashlyticsProvider looks it up as a Firebase component,
// and none is registered), so nothing is reported anywhere.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor()
