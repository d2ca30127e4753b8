/*
 * Defines the values analytics events carry: where the user was and what happened. Gson writes
 * each constant as its SerializedName string in JSON bodies, so renaming a Kotlin constant leaves
 * what is sent unchanged, while editing a SerializedName string changes it.
 */
package tv.vhx.api.analytics

import com.google.gson.annotations.SerializedName

/**
 * The event's screen field; a VIEW event names the screen that was shown.
 */
enum class Screen {
    @SerializedName("account_creation") ACCOUNT_CREATION,
    @SerializedName("activation") ACTIVATION,
    @SerializedName("collection_detail") COLLECTION_DETAIL,
    @SerializedName("continue_watching") CONTINUE_WATCHING,
    @SerializedName("login") LOGIN,
    @SerializedName("login_email_input") LOGIN_EMAIL_INPUT,
    @SerializedName("login_email_sent") LOGIN_EMAIL_SENT,
    @SerializedName("login_successful") LOGIN_SUCCESSFUL,
    @SerializedName("my_list") MY_LIST,
    @SerializedName("plan_selection") PLAN_SELECTION,
    @SerializedName("purchases") PURCHASES,
    @SerializedName("renewal_gate") RENEWAL_GATE,
    @SerializedName("retry_registration") RETRY_REGISTRATION,
    @SerializedName("roadblock") ROADBLOCK,
    @SerializedName("welcome_gate") WELCOME_GATE
}

/**
 * The event's type field, one value per event.
 */
enum class PlatformEventType {
    @SerializedName("account_created") ACCOUNT_CREATED,
    @SerializedName("authentication") AUTHENTICATION,
    @SerializedName("browse") BROWSE,
    @SerializedName("communications_confirmation_opt_out") COMMUNICATIONS_CONFIRMATION_OPT_OUT,
    @SerializedName("communications_confirmation_view") COMMUNICATIONS_CONFIRMATION_VIEW,
    @SerializedName("conversion") CONVERSION,
    @SerializedName("purchase_completed") PURCHASE_COMPLETED,
    @SerializedName("purchase_selected") PURCHASE_SELECTED,
    @SerializedName("purchase_started") PURCHASE_STARTED,
    @SerializedName("registration_completed") REGISTRATION_COMPLETED,
    @SerializedName("sign_in") SIGN_IN,
    @SerializedName("sign_up") SIGN_UP,
    @SerializedName("sign_up_started") SIGN_UP_STARTED,
    @SerializedName("subscribe_tapped") SUBSCRIBE_TAPPED,
    /** A screen was shown. */
    @SerializedName("view") VIEW
}
