/*
 * Connects a LiveData to a validation controller: after bind, each change delivered while the
 * controller's lifecycle owner is active reports the target as changed, and unbind removes that
 * same observer.
 */
package de.talvovio.meincongstar.shared.ui.validation

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

class MutableLiveDataWatcher(
 private val validationController: ValidationController,
 private val target: LiveData<*>
) : Watcher {

    /**
     * The emitted value is ignored; only the watched target is passed on.
     */
    private val observer = Observer<Any> { t -> validationController.viewStateChanged(target) }
    override fun bind() {
        target.observe(validationController.lifecycleOwner, observer)
    }

    override val watchedTarget: Any
        get() = target

    override fun unbind() {
        target.removeObserver(observer)
    }

}
