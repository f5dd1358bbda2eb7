/*
 * Maps one Uri to another, declaring MalformedURLException for Java callers.
 */
package obfuscated

import android.net.Uri
import java.net.MalformedURLException

interface UriResolver {

    @Throws(MalformedURLException::class)
    fun resolve(uri: Uri): Uri
}
