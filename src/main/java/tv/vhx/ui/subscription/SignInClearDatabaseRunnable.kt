package tv.vhx.ui.subscription

import tv.vhx.VHXApplication

/**
 * Wipes the local database; it does blocking work, so it must run off the main thread.
 */
internal object SignInClearDatabaseRunnable : Runnable {
    override fun run() {
        // Clear all local database tables.
        VHXApplication.database.clearAllTables()
    }
}
