/*
 * Web activity tracked under the "extra.screen" extra, else its simple class name.
 */
package motivation.daily.quotes.ui.base

class H5Activity: BaseWebActivity() {

    override fun getPageName(): String {
        return intent.getStringExtra("extra.screen") ?: H5Activity::class.java.simpleName
    }
}
