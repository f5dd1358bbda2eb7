package de.talvovio.meincongstar.features.productchange.configurator

/** The configurator's events that its dialogs send, under the name the view model uses. */
internal object ProductChangeConfiguratorAction {
    val OnDismiss = ConfiguratorEvent.OnDismiss
    val OnLoadRetryClick = ConfiguratorEvent.OnLoadRetryClick
    val OnLoadCancelClick = ConfiguratorEvent.OnLoadCancelClick
}
