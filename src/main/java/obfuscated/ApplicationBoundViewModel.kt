package obfuscated

import android.app.Application

/**
 * Base view model whose constructor takes the [Application].
 *
 * @param application instance of [Application]
 */
public open class ApplicationBoundViewModel(
    application: Application
) : BaseViewModel() {}
