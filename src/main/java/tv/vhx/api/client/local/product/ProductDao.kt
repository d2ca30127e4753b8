package tv.vhx.api.client.local.product

import io.reactivex.Single
import tv.vhx.api.models.Product

/**
 * The cached products (table `products`); implemented by [ProductDao_Impl].
 */
interface ProductDao {
    /**
     * Saving rows that are already stored is handled by the implementation, which is not part of
     * this interface.
     */
    fun save(vararg products: Product)
    fun delete(id: Long)
    fun deleteAll()
    fun get(id: Long): Single<Product>
    /**
     * Returns the list directly, so it runs on the calling thread.
     */
    fun all(): List<Product>
}
