package obfuscated

import android.app.Application
import com.tealium.core.Environment
import com.tealium.core.Tealium
import com.tealium.core.TealiumConfig
import de.talvovio.meincongstar.core.util.observe
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Creates the app's Tealium instance, one profile per brand, and lets it join the trace whose id
 * is set in [traceId] (for checking the tracking of a device live); null leaves the trace.
 */
@Singleton
class TealiumProvider @Inject constructor(
    private val application: Application,
) {
    val traceId = MutableStateFlow<String?>(null)

    private var traceObserver: Job? = null

    fun createInstance(): Tealium = Tealium[INSTANCE_NAME] ?: Tealium.create(
        INSTANCE_NAME,
        TealiumConfig(
            application = application,
            accountName = application.packageName,
            profileName = AppFlavor.current.getIdentifier(),
            environment = if (ConfigProvider.getConfig().isProduction) Environment.PROD else Environment.DEV,
        ),
    )

    fun observeTraceId() {
        if (traceObserver != null) return
        traceObserver = traceId.observe(ApplicationScope) { id ->
            Tealium[INSTANCE_NAME]?.let { tealium -> if (id == null) tealium.leaveTrace() else tealium.joinTrace(id) }
        }
    }

    private companion object {
        const val INSTANCE_NAME = "main"
    }
}
