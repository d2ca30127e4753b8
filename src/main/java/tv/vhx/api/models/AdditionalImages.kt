/*
 * Holds extra thumbnails at fixed aspect ratios, which Gson reads from the snake_case keys.
 */
package tv.vhx.api.models

import com.google.gson.annotations.SerializedName

/**
 * Each ratio is nullable, so a product or collection may have any subset of them.
 */
data class AdditionalImages(@SerializedName("aspect_ratio_1_1") val aspectRatio1by1: Thumbnail?,
                            @SerializedName("aspect_ratio_2_3") val aspectRatio2by3: Thumbnail?,
                            @SerializedName("aspect_ratio_16_6") val aspectRatio16by6: Thumbnail?,
                            @SerializedName("aspect_ratio_16_14") val aspectRatio16by14: Thumbnail?)
