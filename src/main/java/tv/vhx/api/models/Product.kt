/*
 * Models a product as Gson reads it from the API's JSON, with nested types for its embedded data,
 * links and prices. SerializedName maps the snake_case and underscore-prefixed wire keys to these
 * properties. Nested objects and text fields are nullable. The counts and isActive are primitives.
 */
package tv.vhx.api.models

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Product(val id: Long,
                   val name: String?,
                   val description: String?,
                   @SerializedName("created_at") val createdAt: Date?,
                   @SerializedName("updated_at") val updatedAt: Date?,
                   val thumbnail: Thumbnail?,
                   val title: String?,
                   @SerializedName("is_active") val isActive: Boolean,
                   @SerializedName("movies_count") val moviesCount: Int,
                   @SerializedName("series_count") val seriesCount: Int,
                   @SerializedName("playlists_count") val playlistsCount: Int,
                   @SerializedName("sections_count") val sectionsCount: Int,
                   @SerializedName("categories_count") val categoriesCount: Int,
                   @SerializedName("custom_email_message") val customEmailMessage: String?,
                   @SerializedName("purchase_type") val purchaseType: String?,
                   @SerializedName("_embedded") val embedded: ProductEmbedded?,
                   @SerializedName("_links") val links: ProductLinks?,
                   val price: ProductPrice?,
                   val types: List<String>?,
                   @SerializedName("additional_images") val additionalImages: AdditionalImages?,
                   val platform: String?)

data class ProductEmbedded(val color: String?)

/**
 * Each entry is a nullable Link, so a missing key leaves the entry null, and a present entry may
 * still have a null href.
 */
data class ProductLinks(@SerializedName("home_page") val homePage: Link?,
                        @SerializedName("buy_page") val buyPage: Link?,
                        val self: Link?,
                        val site: Link?,
                        @SerializedName("browse_page") val browsePage: Link?,
                        @SerializedName("product_page") val productPage: Link?,
                        val customers: Link?,
                        val collections: Link?,
                        val series: Link?,
                        val movies: Link?,
                        val playlists: Link?,
                        val sections: Link?,
                        val categories: Link?)

/**
 * Monthly and yearly plans are priced separately, and either may be null.
 */
data class ProductPrice(val monthly: Price?, val yearly: Price?)

/**
 * Holds the amount as an Int in cents, e.g. 499 for 4.99, beside its currency and a ready-made
 * display string.
 */
data class Price(val cents: Int, val currency: String?, val formatted: String?)
