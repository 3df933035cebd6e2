package app.share2

object SyncState {
    /**
     * Shared across the process; stays 0 until something records a sync.
     */
    var lastSyncTime:Long = 0
}
