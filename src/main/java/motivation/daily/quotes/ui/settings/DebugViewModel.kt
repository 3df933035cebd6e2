/*
 * Starts a lookup on the IO dispatcher as soon as the model is created and hands it the model
 * itself; observers read mutableText.
 */
package motivation.daily.quotes.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.ui.settings.listeners.LoadAdIdCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the advertising id, looked up once off the main thread.
 */
class DebugViewModel(application: Application) : AndroidViewModel(application) {
  /**
   * Holds no value until one is set, so observers see nothing before that.
   */
  val mutableText = MutableLiveData<String>()

  init {
    // viewModelScope cancels the lookup if the model is cleared first.
    viewModelScope.launch(Dispatchers.IO) { LoadAdIdCoroutine(this@DebugViewModel).loadAdid() }
  }
}
