package tv.vhx.branded

import io.reactivex.Single
import tv.vhx.VHXApplication
import tv.vhx.api.client.VimeoOTTApiClient
import tv.vhx.api.models.Product
import tv.vhx.util.Branded

/**
 * The brand's product, fetched from the API and kept in the local database for offline starts.
 */
object BrandedManager {

    /**
     * Null until the first load succeeds, from the API or from the cache, and set only on success.
     */
    var brandedProduct: Product? = null
        private set

    /**
     * Fetches the product; without a network the cached copy is used.
     */
    fun loadBrandedProduct(): Single<Product> = VimeoOTTApiClient.fetchProduct(Branded.productId)
            .doOnSuccess { VHXApplication.database.productDao().save(it) }
            .onErrorResumeNext { error -> VHXApplication.database.productDao().get(Branded.productId).onErrorResumeNext(Single.error(error)) }
            .doOnSuccess { brandedProduct = it }
}

/**
 * Uses whatever product is loaded at call time, so a call before the first load passes null.
 */
fun VimeoOTTApiClient.getBrandedProductApiClient(): VimeoOTTApiClient.ProductApiClient = product(BrandedManager.brandedProduct)
