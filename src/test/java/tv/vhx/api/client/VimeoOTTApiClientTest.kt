/*
 * Runs the product API client end to end against the local API server, signed in before each test.
 * The tests cover collections and their items, play state and resuming, the watch list, and
 * purchases. Each test chains real writes and reads on the server, so a later assertion depends on
 * the writes before it. Single, Observable and Completable results are taken with blocking calls
 * on the test thread.
 */
package tv.vhx.api.client

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import tv.vhx.ApiServerRule
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.collection.CollectionType
import tv.vhx.api.models.collection.ExtraFile
import tv.vhx.api.models.subscription.GoogleInAppBilling
import tv.vhx.api.models.subscription.SubscriptionPurchase
import tv.vhx.api.models.subscription.SubscriptionUser
import tv.vhx.api.models.video.Video
import tv.vhx.api.subscription.SubscriptionClient
import tv.vhx.branded.getBrandedProductApiClient

@RunWith(RobolectricTestRunner::class)
class VimeoOTTApiClientTest {

    @get:Rule
    val api = ApiServerRule()

    /**
     * A getter, so every use calls getBrandedProductApiClient again rather than keeping one
     * client.
     */
    private val product get() = VimeoOTTApiClient.getBrandedProductApiClient()

    @Before
    fun signIn() = api.signIn("sam@viewer.example", "aurora-1")

    @Test
    fun aCollectionsItemsComeAsTheirOwnModelsAndTheFetchCompletes() {
        val series = product.collection(10)
        assertEquals(CollectionType.SERIES, series.get().blockingGet().type)
        // A plain get() leaves tags null, while get(true) also loads them, here the two tags drama
        // and nordic.
        assertEquals(null, series.get().blockingGet().tags)
        assertEquals(listOf("drama", "nordic"), series.get(true).blockingGet().tags!!.map { it.name })

        // items() can emit more than one page. toList gathers the pages and flatMap joins their
        // items before the type check.
        val seasons = series.items().toList().blockingGet().flatMap { it.items }
        assertTrue(seasons.all { it is Collection })
        val movie = VimeoOTTApiClient.PurchaseApiClient.items(40, 1).blockingGet().items
        assertTrue(movie[0] is Video && movie[1] is ExtraFile)
        assertTrue(product.video(106).get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE).blockingFirst().let { it.isLive })

        // materialize turns the failure into a value, so the HTTP error can be inspected instead
        // of being thrown by blockingGet.
        val missing = product.collection(999).get().materialize().blockingGet().error as HttpException
        assertEquals(404, missing.code())
    }

    @Test
    fun playStateMakesTheVideoResumable() {
        // Nothing has been played yet, so the resume list starts empty.
        assertTrue(product.collection(10).resume().blockingGet().items.isEmpty())
        // The first argument becomes playState.position, as the read of video 101 shows with 60.
        product.video(103).updatePlayState(300, 2000).blockingAwait()
        product.video(101).updatePlayState(60, 1800).blockingAwait()

        // Video 101, updated last, is listed before 103.
        assertEquals(listOf(101L, 103L), product.collection(10).resume().blockingGet().items.map { it.id })
        assertEquals(60L, product.video(101).get(VimeoOTTApiClient.VideoApiClient.FetchPriorityStrategy.REMOTE).blockingFirst().playState.position)
        // Collection id -1 lists the same resumable videos through items().
        assertEquals(listOf(101L, 103L), product.collection(-1).items().blockingFirst().items.map { it.id })
    }

    @Test
    fun myListChangesAreKeptAndKnownToTheManager() {
        val manager = product.myListManager
        val movie = product.collection(20).get().blockingGet()
        assertFalse(manager.isOnMyList(movie))

        manager.addToWatchlist(movie, null, Screen.COLLECTION_DETAIL).blockingAwait()
        assertTrue(manager.isOnMyList(movie))
        // Collection id -2 lists the watch list from the server, which now holds the movie.
        assertEquals(listOf(20L), product.collection(-2).items().blockingFirst().items.map { it.id })
        // a new manager loads the list from the server
        val reloaded = VimeoOTTApiClient.getBrandedProductApiClient().myListManager
        // A new manager loads the list asynchronously, so this check polls until the movie is
        // known.
        api.waitUntil { reloaded.isOnMyList(movie) }

        manager.removeFromWatchlist(movie, null, Screen.COLLECTION_DETAIL).blockingAwait()
        assertFalse(manager.isOnMyList(movie))
        assertTrue(product.collection(-2).items().blockingFirst().items.isEmpty())
    }

    @Test
    fun aPurchaseGivesAccessOnlyOnceTheStorePurchaseWasSent() {
        // Before any purchase, item 40 is not accessible and offers a rental SKU, and video 104
        // has no purchase info.
        val access = VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet()
        assertFalse(access.hasAccess!!)
        assertEquals("winter.road.rent", access.purchaseSkus!!.rentalSku)
        assertTrue(VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfosForVideo(104).blockingGet().isEmpty())

        val user = SubscriptionUser("Sam Subscriber", "sam@viewer.example", "aurora-1")
        val purchase = SubscriptionPurchase.forPurchasing(user, GoogleInAppBilling("tv.vhx", "winter.road.rent", "rent-token"))
        // The store purchase goes through SubscriptionClient's callback call, and await blocks
        // until that callback runs, so the checks below see the new access.
        api.await<SubscriptionClient.RequestResult<*>> { SubscriptionClient(RuntimeEnvironment.getApplication(), 1).purchase(purchase, callback = it) }

        assertTrue(VimeoOTTApiClient.PurchaseApiClient.access(40).blockingGet().hasAccess!!)
        assertEquals(listOf(40L), VimeoOTTApiClient.PurchaseApiClient.getPurchases().blockingGet().map { it.id })
        // The total counts the video and the extra file seen on the first page.
        assertEquals(2, VimeoOTTApiClient.PurchaseApiClient.items(40, 1).blockingGet().total)
        // The purchase gives video 104 exactly one purchase info, with vimeoId 9104.
        assertEquals(9104L, VimeoOTTApiClient.PurchaseApiClient.getPurchaseInfosForVideo(104).blockingGet().single().vimeoId)
    }
}
