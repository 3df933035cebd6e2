/*
 * Adds the repository's Instagram status source to the view model's mediator and copies only
 * successful results, so a failure keeps the last status.
 */
package app.follow.instagram

import motivation.daily.quotes.ui.social.FollowInstagramViewModel

class RefreshStatusCoroutine(private val model: FollowInstagramViewModel) {
    suspend fun refreshStatus() {
        model.mutableInstagramStatus.addSource(model.quotesRepository.getInstagramStatus()) {
            if (it.isSuccess) {
                model.mutableInstagramStatus.value = it.getOrNull()
            }
        }
    }
}
