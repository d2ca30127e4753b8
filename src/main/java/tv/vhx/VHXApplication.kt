package tv.vhx

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import tv.vhx.api.client.local.VHXDatabase

class VHXApplication : Application() {

    companion object {
        lateinit var context: VHXApplication
            private set

        val uiHandler = Handler(Looper.getMainLooper())

        lateinit var preferences: Preferences
            private set

        lateinit var database: VHXDatabase
            private set
    }

    override fun onCreate() {
        super.onCreate()
        context = this
        preferences = Preferences(this)
        database = Room.databaseBuilder(this, VHXDatabase::class.java, "vhx.db").build()
    }
}
