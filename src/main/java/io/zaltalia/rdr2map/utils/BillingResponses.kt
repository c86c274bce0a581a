/*
 * Turns a Checkout billing response code into readable text that ends with the raw code, and
 * exposes two of the codes as plain values for comparisons.
 */
package io.zaltalia.rdr2map.utils

import org.solovyev.android.checkout.ResponseCodes

object BillingResponses {
    /**
     * Callers can compare a response with these values without referring to ResponseCodes
     * themselves.
     */
    val itemAlreadyOwned = ResponseCodes.ITEM_ALREADY_OWNED
    val userCanceled = ResponseCodes.USER_CANCELED

    fun describe(response: Int): String {
        val text = when (response) {
            ResponseCodes.OK -> "OK"
            ResponseCodes.USER_CANCELED -> "Cancelled by the user"
            ResponseCodes.ACCOUNT_ERROR -> "Google Play account error"
            ResponseCodes.BILLING_UNAVAILABLE -> "Billing is not available on this device"
            ResponseCodes.ITEM_UNAVAILABLE -> "The item is not available for purchase"
            ResponseCodes.DEVELOPER_ERROR -> "Invalid purchase request"
            ResponseCodes.ERROR -> "Google Play error"
            ResponseCodes.ITEM_ALREADY_OWNED -> "The item is already owned"
            ResponseCodes.ITEM_NOT_OWNED -> "The item is not owned"
            ResponseCodes.SERVICE_NOT_CONNECTED -> "Not connected to Google Play"
            ResponseCodes.EXCEPTION -> "Unexpected error"
            ResponseCodes.WRONG_SIGNATURE -> "The purchase signature could not be verified"
            ResponseCodes.NULL_INTENT -> "Google Play returned no purchase"
            else -> "Unknown response"
        }
        // The code is always appended, so a value the when does not list still shows, as "Unknown
        // response (<code>)".
        return "$text ($response)"
    }
}
