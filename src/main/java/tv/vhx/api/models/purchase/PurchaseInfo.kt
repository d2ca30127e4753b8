package tv.vhx.api.models.purchase

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Where a purchased video is played from.
 */
class PurchaseInfo(@SerializedName("vimeo_id") val vimeoId: Long,
                   @SerializedName("vhx_id") val vhxId: Long?,
                   @SerializedName("base_url") val baseUrl: String?) : Serializable
