package de.talvovio.meincongstar.features.settings

import androidx.biometric.BiometricManager
import de.talvovio.meincongstar.features.biometrics.BiometricsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import rx.Emitter
import rx.Observable

/*
 * The fingerprint login as the settings screen of the older app asks for it, answered by the
 * biometrics helper: the device's biometric status, whether a password is kept for it, and
 * dropping that password.
 */

/**
 * The device's biometric status as [BiometricManager.canAuthenticate] reports it: 0 when a
 * biometric can be checked now, 1 when the hardware is unavailable for the moment, 11 when no
 * biometric is enrolled yet.
 */
fun BiometricsHelper.checkFingerprintStatus(): Int = BiometricManager.from(context).canAuthenticate()

/**
 * The device has biometric hardware, so the fingerprint login can be offered (it may still need
 * an enrolment first).
 */
fun BiometricsHelper.isFingerprintAvailable(): Boolean =
    checkFingerprintStatus() != BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE

/**
 * Whether a password is kept for the fingerprint login, now and on every change, until
 * unsubscribed.
 */
fun BiometricsHelper.observeFingerprintLoginSaved(): Observable<Boolean> =
    Observable.create({ emitter ->
        val collecting = CoroutineScope(Dispatchers.Main.immediate).launch {
            biometricsEnabled.collect { emitter.onNext(it) }
        }
        emitter.setCancellation { collecting.cancel() }
    }, Emitter.BackpressureMode.LATEST)

/**
 * Ends the fingerprint login: the kept password is dropped.
 */
fun BiometricsHelper.removeFingerprintLogin() = clearStoredPassword()
