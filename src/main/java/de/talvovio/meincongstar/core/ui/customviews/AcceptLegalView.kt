/*
 * Custom layout that shows legal-acceptance content through data binding and turns the view
 * model's actions into navigation. The constructor inflates the binding into the view itself.
 * setViewmodel must then be called to bind the model, attach a lifecycle owner and start observing
 * nextViewAction. The privacy action opens an in-app path. The terms and withdrawal actions open
 * URLs read from string resources.
 */
package de.talvovio.meincongstar.core.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.tracking.Tracking
import de.talvovio.penny.R
import obfuscated.AcceptLegalViewBinding
import obfuscated.BindingMapper
import obfuscated.FragmentUtils
import obfuscated.Inject
import obfuscated.UrlLauncher

class AcceptLegalView : ConstraintLayout {
  @Inject
  public lateinit var urlLauncher: UrlLauncher

  @Inject
  public lateinit var tracking: Tracking

  @Inject
  public lateinit var navController: NavController

  public val binding: AcceptLegalViewBinding

  public constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
    FragmentUtils.initView(this)
    val layoutInflater = LayoutInflater.from(context)
    binding = BindingMapper.inflateInternal(layoutInflater, R.layout.accept_legal_view, this, true, null)
  }

  public fun setViewmodel(acceptLegalViewModel: AcceptLegalViewModel) {
    binding.setViewmodel(acceptLegalViewModel)
    // The lifecycle owner is looked up from the view hierarchy, so binding LiveData only updates
    // once one is found.
    binding.setLifecycleOwner(FragmentUtils.findLifecycleOwner(this))
    // Observation starts only if a lifecycle owner was found; without one, the model is bound but
    // its actions are never handled.
    binding.lifecycleOwner?.let { lifecycleOwner -> acceptLegalViewModel.nextViewAction.observe(lifecycleOwner, { action ->
        when (action) {
          AcceptLegalViewModel.NextViewAction.OPEN_PRIVACY -> navController.navigateToPath("privacy")
          AcceptLegalViewModel.NextViewAction.OPEN_AGB -> {
            urlLauncher.openUrl(context, context.getString(R.string.agb_tw_url), null)
          }
          AcceptLegalViewModel.NextViewAction.OPEN_WIDERRUFSRECHT -> {
            urlLauncher.openUrl(context, context.getString(R.string.withdrawal_tw_url), null)
          }
        }
      })
    }
  }
}
