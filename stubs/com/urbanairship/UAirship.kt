// Stand-in for the Airship SDK's take-off and shared instance (com.urbanairship.android), which no
// registry serves. There is no Airship server: take-off keeps the options, hands the instance to
// the ready callback and registers a channel made on this device.
package com.urbanairship

import android.app.Application
import com.urbanairship.channel.AirshipChannel
import com.urbanairship.contacts.Contact
import com.urbanairship.push.PushManager

class UAirship private constructor(airshipConfigOptions: AirshipConfigOptions) {

    val privacyManager = PrivacyManager(airshipConfigOptions.enabledFeatures)

    val contact = Contact()

    val pushManager = PushManager()

    val channel = AirshipChannel()

    fun interface OnReadyCallback {
        fun onAirshipReady(airship: UAirship)
    }

    companion object {
        @Volatile
        private var instance: UAirship? = null

        @Volatile
        private var takingOff = false

        @JvmStatic
        fun isFlying(): Boolean = instance != null

        @JvmStatic
        fun isTakingOff(): Boolean = takingOff

        @JvmStatic
        fun shared(): UAirship = checkNotNull(instance) { "Take off must be called before shared()" }

        @JvmStatic
        fun takeOff(application: Application, options: AirshipConfigOptions, readyCallback: OnReadyCallback?) {
            takingOff = true
            val airship = UAirship(options)
            instance = airship
            takingOff = false
            readyCallback?.onAirshipReady(airship)
            airship.channel.register()
        }
    }
}
