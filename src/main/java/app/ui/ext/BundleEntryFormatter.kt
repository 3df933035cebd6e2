/*
 * Function object that turns a key into key=value for the wrapped bundle.
 */
package app.ui.ext

import android.os.Bundle

class BundleEntryFormatter(private val bundle: Bundle) : (String) -> String {
    override fun invoke(key: String) = "$key=${bundle[key]}"
}
