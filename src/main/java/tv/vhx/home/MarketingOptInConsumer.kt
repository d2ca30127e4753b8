/*
 * Copies each received marketing opt-in default into the app's preferences, so the latest emission
 * wins.
 */
package tv.vhx.home

import io.reactivex.functions.Consumer
import tv.vhx.VHXApplication
import tv.vhx.api.MarketingOptInDefault

internal object MarketingOptInConsumer : Consumer<MarketingOptInDefault> {

    override fun accept(marketingOptInDefault: MarketingOptInDefault) {
        VHXApplication.preferences.marketingOptInDefault = marketingOptInDefault.default
    }
}
