/*
 * Creates and caches Retrofit service implementations that share one Gson setup and one OkHttp
 * client. The first service request builds the Retrofit instance from the stored base URL, and
 * later requests reuse it until reset drops both the instance and every cached service. Each
 * outgoing request reads the current OAuth token when it is sent, so signing in or out takes
 * effect without a reset, while a base URL change needs one.
 */
package tv.vhx.api

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import tv.vhx.VHXApplication
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.ExtraFile
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.video.Video
import java.util.concurrent.Executor

/**
 * Builds the API services against `preferences.baseUrl`, signed with the user's OAuth token.
 */
object RestClient {

    const val QA1_SERVER = "https://api.qa1.tenant.example"

    /**
     * Items come in mixed lists; their "entity" field tells which model each one is.
     */
    private val itemDeserializer = JsonDeserializer<Item> { json, _, context ->
        val type = when (json.asJsonObject.get("entity")?.asString) {
            "collection" -> Collection::class.java
            "purchase" -> Purchase::class.java
            "file" -> ExtraFile::class.java
            else -> Video::class.java
        }
        // The concrete classes are not registered with this deserializer, so passing one back to
        // the context uses Gson's normal reflection and does not recurse.
        context.deserialize(json, type)
    }

    /**
     * The pattern letter X accepts a zone offset or Z at the end of each date.
     */
    val gson: Gson = GsonBuilder()
            .registerTypeAdapter(Item::class.java, itemDeserializer)
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ssX")
            .create()

    private var retrofit: Retrofit? = null
    private val services = mutableMapOf<Class<*>, Any>()

    /**
     * Synchronized with reset, so concurrent callers share one Retrofit and get one implementation
     * per interface.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> service(type: Class<T>): T = services.getOrPut(type) { retrofit().create(type) } as T

    /**
     * trimEnd then one slash leaves exactly one trailing slash, which Retrofit requires of a base
     * URL; a base URL given with or without the slash ends up the same.
     */
    private fun retrofit(): Retrofit = retrofit ?: Retrofit.Builder()
            .baseUrl(VHXApplication.preferences.baseUrl.trimEnd('/') + "/")
            .client(OkHttpClient.Builder().addInterceptor { chain ->
                val token = VHXApplication.preferences.privateOAuthToken?.accessToken
                // The token is read per request rather than captured once, so it follows sign-in
                // and sign-out.
                chain.proceed(chain.request().newBuilder().apply {
                    // Signed out, no Authorization header is added and the request goes out
                    // without one.
                    if (token != null) header("Authorization", "Bearer $token")
                }.build())
            }.build())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
            // callbacks reach the app on the main thread, as they would on a device
            .callbackExecutor(Executor { VHXApplication.uiHandler.post(it) })
            .build()
            .also { retrofit = it }

    /**
     * Rebuilds the services, for example after the base URL changed.
     */
    @Synchronized
    fun reset() {
        // The next service call rebuilds from the current preferences; implementations handed out
        // before the reset keep the old instance.
        retrofit = null
        services.clear()
    }
}
