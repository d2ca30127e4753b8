/*
 * Wraps the OTT API endpoints behind small clients, one per kind of resource. Every call goes
 * through RestClient's cached Service, so requests carry the current OAuth token and are
 * subscribed on the io scheduler. Clients chain from a product: product() fixes the product id,
 * and its video and collection clients add their own ids to each path. Purchases, activation codes
 * and the opt-in default need no product. MyListManager keeps a local set of ids in step with the
 * server's list.
 */
package tv.vhx.api.client

import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import tv.vhx.api.RestClient
import tv.vhx.api.analytics.Screen
import tv.vhx.api.models.Product
import tv.vhx.api.models.authentication.AuthCode
import tv.vhx.api.models.authentication.OAuthToken
import tv.vhx.api.models.collection.Collection
import tv.vhx.api.models.item.Item
import tv.vhx.api.models.item.ItemsPage
import tv.vhx.api.models.purchase.Purchase
import tv.vhx.api.models.purchase.PurchaseAccessResponse
import tv.vhx.api.models.purchase.PurchaseInfo
import tv.vhx.api.models.video.Video
import tv.vhx.api.models.video.VideoFiles
import tv.vhx.api.MarketingOptInDefault
import tv.vhx.util.Branded
import java.util.Collections

/**
 * The OTT API: products, their collections and videos, purchases, my list and play state.
 */
object VimeoOTTApiClient {

    /**
     * Paths have no leading slash, so Retrofit resolves them under the base URL's path rather than
     * from the host root.
     */
    internal interface Service {
        @GET("products/{id}")
        fun product(@Path("id") id: Long): Single<Product>

        @GET("products/{product}/collections/{id}")
        fun collection(@Path("product") productId: Long, @Path("id") id: Long, @Query("include_metadata") includeMetadata: Boolean): Single<Collection>

        @GET("products/{product}/collections/{id}/items")
        fun collectionItems(@Path("product") productId: Long, @Path("id") id: Long, @Query("page") page: Int): Single<ItemsPage<Item>>

        @GET("products/{product}/search")
        fun search(@Path("product") productId: Long, @Query("query") query: String): Single<ItemsPage<Item>>

        @GET("products/{product}/tags/{tag}/items")
        fun taggedItems(@Path("product") productId: Long, @Path("tag") tag: String): Single<ItemsPage<Item>>

        @GET("products/{product}/collections/{id}/resume")
        fun resume(@Path("product") productId: Long, @Path("id") id: Long): Single<ItemsPage<Video>>

        @GET("products/{product}/videos/{id}/files")
        fun videoFiles(@Path("product") productId: Long, @Path("id") id: Long): Single<VideoFiles>

        @GET("products/{product}/videos/{id}")
        fun video(@Path("product") productId: Long, @Path("id") id: Long): Single<Video>

        @PUT("products/{product}/videos/{id}/play_state")
        fun updatePlayState(@Path("product") productId: Long, @Path("id") id: Long, @Body playState: PlayStateUpdate): Completable

        @GET("products/{product}/my_list")
        fun myList(@Path("product") productId: Long): Single<List<Long>>

        @POST("products/{product}/my_list")
        fun addToMyList(@Path("product") productId: Long, @Body entry: MyListEntry): Completable

        @DELETE("products/{product}/my_list/{id}")
        fun removeFromMyList(@Path("product") productId: Long, @Path("id") id: Long, @Query("screen") screen: Screen): Completable

        @GET("purchases")
        fun purchases(): Single<List<Purchase>>

        @GET("purchases/{id}")
        fun purchase(@Path("id") id: Long): Single<Purchase>

        @GET("purchases/{id}/access")
        fun access(@Path("id") id: Long): Single<PurchaseAccessResponse>

        @GET("purchases/{id}/items")
        fun purchaseItems(@Path("id") id: Long, @Query("page") page: Int): Single<ItemsPage<Item>>

        @GET("videos/{id}/purchase_infos")
        fun purchaseInfos(@Path("id") videoId: Long): Single<List<PurchaseInfo>>

        @POST("activation_codes")
        fun authenticationCode(): Single<AuthCode>

        @GET("activation_codes/{code}/token")
        fun oAuthToken(@Path("code") code: String): Single<OAuthToken>

        @GET("marketing_opt_in_default")
        fun marketingOptInDefault(): Single<MarketingOptInDefault>
    }

    /**
     * Sent as JSON with the fields position and duration.
     */
    internal class PlayStateUpdate(val position: Long, val duration: Long)

    /**
     * parentId is null for an item added without a parent, and Gson then leaves it out of the
     * body.
     */
    internal class MyListEntry(val id: Long, val parentId: Long?, val screen: Screen)

    /**
     * A getter, not a stored value, so each call asks RestClient again and picks up the rebuilt
     * service after a reset.
     */
    private val service get() = RestClient.service(Service::class.java)

    /**
     * The client of the given product; without one, of the brand's product.
     */
    fun product(product: Product?): ProductApiClient = ProductApiClient(product?.id ?: Branded.productId)

    /**
     * Looks up any product by id, apart from the brand's default.
     */
    fun fetchProduct(id: Long): Single<Product> = service.product(id)

    /**
     * Holds only a product id; the internal constructor keeps other modules going through
     * product().
     */
    class ProductApiClient internal constructor(val productId: Long) {
        /**
         * Built on first use, which starts the list load; each ProductApiClient has its own
         * manager, so a new client from product() loads the list again.
         */
        val myListManager by lazy { MyListManager(productId) }

        /**
         * A new VideoApiClient each call; it keeps only the two ids.
         */
        fun video(id: Long) = VideoApiClient(productId, id)

        fun collection(id: Long) = CollectionApiClient(productId, id)

        fun collection(collection: Collection) = collection(collection.id)

        /** The collections and videos that carry the tag. */
        fun taggedItems(tag: String): Single<ItemsPage<Item>> = service.taggedItems(productId, tag)

        /** The collections and videos whose name or tags match the query. */
        fun search(query: String): Single<ItemsPage<Item>> = service.search(productId, query)
    }

    class VideoApiClient internal constructor(private val productId: Long, private val id: Long) {
        enum class FetchPriorityStrategy { REMOTE }

        /**
         * Turns the single response into an Observable that emits once and completes.
         */
        fun get(strategy: FetchPriorityStrategy): Observable<Video> = service.video(productId, id).toObservable()

        /**
         * timecode goes out as the position field.
         */
        fun updatePlayState(timecode: Long, duration: Long): Completable =
                service.updatePlayState(productId, id, PlayStateUpdate(timecode, duration))

        /** Where the video's file is; refused (403) without access to the video. */
        fun files(): Single<VideoFiles> = service.videoFiles(productId, id)
    }

    /**
     * Negative ids are the user's own lists: -1 continue watching, -2 my list.
     */
    class CollectionApiClient internal constructor(private val productId: Long, private val id: Long) {

        /**
         * With metadata, the collection also carries its tags.
         */
        fun get(includeMetadata: Boolean = false): Single<Collection> = service.collection(productId, id, includeMetadata)

        /**
         * Every page of the items, one after the other; completes after the last page.
         */
        fun items(): Flowable<ItemsPage<Item>> = page(1, 0)

        /**
         * One page only; the no-argument items() walks all of them.
         */
        fun items(page: Int): Single<ItemsPage<Item>> = service.collectionItems(productId, id, page)

        /**
         * seen counts the items received on the pages before this one. Each next page is requested
         * only after the current page has been emitted, since concatWith subscribes to it then and
         * the Retrofit call starts on subscription.
         */
        private fun page(page: Int, seen: Int): Flowable<ItemsPage<Item>> =
                service.collectionItems(productId, id, page).toFlowable().concatMap {
                    val count = seen + it.items.size
                    // Example with total 45 and 20 items a page: page 1 gives count 20, page 2
                    // count 40, page 3 count 45, which is at least 45, so the walk stops there. An
                    // empty page also ends it, even when fewer than total items have arrived.
                    if (it.items.isEmpty() || count >= it.total) Flowable.just(it) else Flowable.just(it).concatWith(page(page + 1, count))
                }

        /**
         * The collection's videos the user started watching.
         */
        fun resume(): Single<ItemsPage<Video>> = service.resume(productId, id)
    }

    /**
     * Addressed by purchase ids alone, with no product in the path.
     */
    object PurchaseApiClient {
        fun getPurchases(): Single<List<Purchase>> = service.purchases()

        fun getPurchase(id: Long): Single<Purchase> = service.purchase(id)

        fun access(id: Long): Single<PurchaseAccessResponse> = service.access(id)

        fun items(id: Long, page: Int): Single<ItemsPage<Item>> = service.purchaseItems(id, page)

        fun getPurchaseInfosForVideo(id: Long): Single<List<PurchaseInfo>> = service.purchaseInfos(id)
    }

    /**
     * Calls that need no product id; they still carry the token when one is stored.
     */
    object publicApi {
        /**
         * The code in this response is the one fetchOAuthToken takes.
         */
        fun getAuthenticationCode(): Single<AuthCode> = service.authenticationCode()

        /**
         * Fails with HTTP 404 until the code was activated.
         */
        fun fetchOAuthToken(code: String): Single<OAuthToken> = service.oAuthToken(code)

        /**
         * Answers the default for the marketing opt-in as a single boolean.
         */
        fun getMarketingOptInDefault(): Single<MarketingOptInDefault> = service.marketingOptInDefault()
    }

    /**
     * The user's list; which items are on it is known from the load at creation and the changes made.
     */
    class MyListManager internal constructor(private val productId: Long) {
        /**
         * Synchronized because the initial load adds ids on the io thread while reads and changes
         * can come from other threads.
         */
        private val ids: MutableSet<Long> = Collections.synchronizedSet(mutableSetOf())

        init {
            // Errors are dropped: when the load fails the set starts empty and isOnMyList answers
            // false until ids are added through this manager.
            service.myList(productId).subscribe({ ids.addAll(it) }, {})
        }

        /**
         * Knows only the ids loaded at creation plus the changes made through this manager.
         */
        fun isOnMyList(item: Item): Boolean = item.id in ids

        /**
         * The id joins the set only after the server accepts, and nothing is sent until the
         * Completable is subscribed.
         */
        fun addToWatchlist(item: Item, parent: Item?, screen: Screen): Completable =
                service.addToMyList(productId, MyListEntry(item.id, parent?.id, screen)).doOnComplete { ids += item.id }

        /**
         * Removal from the set likewise waits for success; parent is not part of the delete
         * request.
         */
        fun removeFromWatchlist(item: Item, parent: Item?, screen: Screen): Completable =
                service.removeFromMyList(productId, item.id, screen).doOnComplete { ids -= item.id }
    }
}
