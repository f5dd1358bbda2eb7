package de.talvovio.meincongstar.features.deeplink

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import de.talvovio.injection.InjectedViewModelFactory
import de.talvovio.meincongstar.core.util.DynamicLinkResolver
import de.talvovio.penny.R

/**
 * Opens a deep link of the app: the current app's main activity forwards the links it gets to
 * this activity, and the older screens open their own links with it. A progress shows while
 * [DeepLinkViewModel] works out where the link leads; this activity then starts that screen (or
 * the browser) and closes.
 */
class DeepLinkActivity : AppCompatActivity() {

    private val viewModel: DeepLinkViewModel by viewModels()

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = InjectedViewModelFactory(this, this, intent?.extras ?: Bundle())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deeplink)

        viewModel.actionEvents.observe(this) { action ->
            when (action) {
                is DeepLinkViewModel.Action.StartActivity -> {
                    startActivity(action.intent)
                    finish()
                }
                is DeepLinkViewModel.Action.ShowToast -> Toast.makeText(this, action.message, Toast.LENGTH_LONG).show()
                DeepLinkViewModel.Action.Reset -> finish()
            }
        }

        // A dynamic link that came along is not followed as well: this link is the one to open.
        DynamicLinkResolver.resolveDynamicLink(intent, DiscardedDynamicLinkLogger)
        if (savedInstanceState == null) {
            handleDeepLink(intent)
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleDeepLink(intent)
    }

    private fun handleDeepLink(intent: Intent?) {
        val uri = intent?.data
        if (uri == null) {
            viewModel.handleUnsupportedDeepLinks(this)
        } else {
            viewModel.handleDeepLink(uri, this)
        }
    }
}
