package io.zaltalia.rdr2map.backend.request

/**
 * The Play purchase's signature and its signed JSON data.
 */
data class VerifyPurchaseRequestBody(val signature: String, val data: String)
