package motivation.daily.quotes

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.ApiClient
import app.StartupTask
import app.network.QuotesApi
import app.quotes.repo.DefaultQuotesRepository
import app.quotes.repo.QuotesRepository
import app.util.AppUtils
import androidx.work.Configuration
import com.adjust.sdk.Adjust
import com.jakewharton.threetenabp.AndroidThreeTen

/**
 * Application that sets the app context and the ThreeTen time zone data and then runs the
 * StartupTask, in that order, on creation. It also builds the quotes repository and API client and
 * supplies WorkManager's configuration.
 */
class QuotesApp : Application(), Configuration.Provider {

    /**
     * Built on first access, so no API client is made until then; the same repository is returned
     * afterwards.
     */
    val repository: QuotesRepository by lazy { DefaultQuotesRepository(quotesApi()) }

    override fun onCreate() {
        super.onCreate()
        AppUtils.setAppContext(this)
        AndroidThreeTen.init(this)
        // StartupTask is constructed and then invoked at once.
        StartupTask(this)()
    }

    fun quotesApi(): QuotesApi = ApiClient.getSaasApi(this)

    // WorkManager starts on first use with the default configuration.
    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    /**
     * Counts the started activities (the app is active while one is) and tells Adjust of
     * resumes and pauses.
     */
    class LifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            // Stays above zero while any activity is between start and stop.
            startedActivities++
        }

        override fun onActivityStopped(activity: Activity) {
            startedActivities--
        }

        override fun onActivityResumed(activity: Activity) = Adjust.onResume()

        override fun onActivityPaused(activity: Activity) = Adjust.onPause()

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}

        companion object {
            /**
             * Kept in the companion, so every callback instance shares one count.
             */
            @Volatile
            var startedActivities = 0
        }
    }
}
