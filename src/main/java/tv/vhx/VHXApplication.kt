package tv.vhx

import android.app.Application
import android.os.Handler
import android.os.Looper

class VHXApplication : Application() {

    companion object {
        lateinit var context: VHXApplication
            private set

        val uiHandler = Handler(Looper.getMainLooper())

        val preferences: Preferences by lazy { Preferences(context) }
    }

    override fun onCreate() {
        super.onCreate()
        context = this
    }
}
