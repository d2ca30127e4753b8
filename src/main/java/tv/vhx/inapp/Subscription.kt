/*
 * Describes a store subscription product, built from its JSON details and passed between Android
 * components as a Parcelable. The companion object serves as both the Parcel creator and the JSON
 * factory.
 */
package tv.vhx.inapp

import android.os.Parcel
import android.os.Parcelable

import org.json.JSONObject

import tv.vhx.util.DateUtils

data class Subscription(
        val id: String?,
        val price: String?,
        val title: String?,
        val description: String?,
        val currencyCode: String?,
        val trialPeriod: Int
    ) :
    Parcelable
{
    companion object CREATOR : Parcelable.Creator<Subscription> {
        override fun createFromParcel(parcel: Parcel): Subscription {
            return Subscription(parcel)
        }

        override fun newArray(size: Int): Array<Subscription?> {
            return arrayOfNulls(size)
        }

        /**
         * Each getString throws JSONException if its key is missing; the greedy regex strips
         * everything from the first '(' through the last ')', so "Gold (My App)" becomes "Gold "
         * with its trailing space kept.
         */
        fun fromJson(json: JSONObject): Subscription {
            return Subscription(
                json.getString("productId"),
                json.getString("price"),
                json.getString("title").replace("\\(.*\\)".toRegex(), ""),
                json.getString("description"),
                json.getString("price_currency_code"),
                trialPeriod = if (json.has("freeTrialPeriod")) {
                    // An absent freeTrialPeriod gives a trial of zero days.
                    DateUtils.getNumberOfDays(json.getString("freeTrialPeriod"))
                } else 0
            )
        }
    }

    // Reads fields in exactly the order writeToParcel writes them; changing one order without the
    // other scrambles the fields.
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(price)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(currencyCode)
        parcel.writeInt(trialPeriod)
    }

    override fun describeContents(): Int {
        return 0
    }
}
