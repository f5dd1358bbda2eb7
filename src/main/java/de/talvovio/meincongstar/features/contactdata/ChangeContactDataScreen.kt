/*
 * Screen showing the contact data change view; it sends a tracking view event on every resume and
 * switches the secure window setting through its lifecycle.
 */
package de.talvovio.meincongstar.features.contactdata

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.meincongstar.core.ui.BaseScreen

class ChangeContactDataScreen(bundle: Bundle) :
	BaseScreen(bundle) {

	override fun onShow() {
		setSecureWindow(false)
	}

	override fun onResume() {
		tracking.trackView(Tracking.ViewEvent(listOf("profil", "kundendaten-aendern")))
	}

	override fun onPause() {
		setSecureWindow(false)
	}

	/**
	 * Sets the secure window back to true, after onShow and onPause set it false.
	 */
	override fun onDestroyView() {
		setSecureWindow(true)
	}

	@Composable
	override fun Content() {
		ChangeContactDataView()
	}
}
