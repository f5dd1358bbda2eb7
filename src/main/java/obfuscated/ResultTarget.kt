package obfuscated

import android.os.Parcelable
import de.talvovio.libs.navigation.ResultReceiver
import kotlinx.parcelize.Parcelize

/**
 * Where the result of an entry goes when the entry is removed: the view model of type [type]
 * (in the shared store [key], or the target entry's own store) of the entry [targetScopeId].
 */
@Parcelize
class ResultTarget<ResultType : Parcelable?, ViewModelType : BaseViewModel>(
    val targetScopeId: String,
    val type: Class<ViewModelType>,
    val key: String?,
    val handler: ResultReceiver<ResultType, ViewModelType>,
) : Parcelable
