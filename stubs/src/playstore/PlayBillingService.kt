// Stand-in for Google Play's in-app billing service (the Play Store app's service bound with action
// com.android.vending.billing.InAppBillingService.BIND), which is not here. Billing is supported and
// nothing is owned; a buy does not go through (it answers "cancelled by the user") unless a caller
// puts a purchase up with sell() or gives one with addOwnedPurchase(). Purchases come as the Play app
// hands them out: purchase data JSON and its signature, both made by the caller.
package playstore

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.android.vending.billing.IInAppBillingService
import org.json.JSONObject

class PlayBillingService(private val context: Context) : IInAppBillingService.Stub() {

    private class Sold(val data: String, val signature: String) {
        val sku: String = JSONObject(data).getString("productId")
        val token: String = JSONObject(data).getString("purchaseToken")
    }

    private val owned = mutableListOf<Sold>()
    private var forSale: Sold? = null

    /** Tokens of the purchases consumed, oldest first. */
    val consumed = mutableListOf<String>()

    /** The next buy of this purchase's product goes through; completeSale() then gives its result. */
    @Synchronized
    fun sell(data: String, signature: String) {
        forSale = Sold(data, signature)
    }

    /** The result the Play app hands back to the buying activity: the purchase, now owned. */
    @Synchronized
    fun completeSale(): Intent {
        val sold = forSale!!
        forSale = null
        owned.add(sold)
        return Intent().putExtra(RESPONSE_CODE, OK)
            .putExtra("INAPP_PURCHASE_DATA", sold.data)
            .putExtra("INAPP_DATA_SIGNATURE", sold.signature)
    }

    @Synchronized
    fun addOwnedPurchase(data: String, signature: String) {
        owned.add(Sold(data, signature))
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String?, type: String?): Int = OK

    override fun isBillingSupportedExtraParams(apiVersion: Int, packageName: String?, type: String?,
                                               extraParams: Bundle?): Int = OK

    override fun getSkuDetails(apiVersion: Int, packageName: String?, type: String?, skusBundle: Bundle?): Bundle =
        response(OK).apply { putStringArrayList("DETAILS_LIST", arrayListOf()) }

    @Synchronized
    override fun getBuyIntent(apiVersion: Int, packageName: String?, sku: String?, type: String?,
                              developerPayload: String?): Bundle = when {
        owned.any { it.sku == sku } -> response(ITEM_ALREADY_OWNED)
        forSale?.sku == sku -> response(OK).apply {
            putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0,
                Intent("playstore.BUY").setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE))
        }
        else -> response(USER_CANCELED)
    }

    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String?, sku: String?, type: String?,
                                         developerPayload: String?, extraParams: Bundle?): Bundle =
        getBuyIntent(apiVersion, packageName, sku, type, developerPayload)

    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String?, oldSkus: MutableList<String>?,
                                           newSku: String?, type: String?, developerPayload: String?): Bundle =
        response(DEVELOPER_ERROR)

    @Synchronized
    override fun getPurchases(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?): Bundle {
        val list = if (type == "inapp") owned else emptyList()
        return response(OK).apply {
            putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(list.map { it.sku }))
            putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(list.map { it.data }))
            putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ArrayList(list.map { it.signature }))
        }
    }

    override fun getPurchaseHistory(apiVersion: Int, packageName: String?, type: String?, continuationToken: String?,
                                    extraParams: Bundle?): Bundle =
        getPurchases(apiVersion, packageName, type, continuationToken)

    @Synchronized
    override fun consumePurchase(apiVersion: Int, packageName: String?, purchaseToken: String?): Int {
        if (!owned.removeAll { it.token == purchaseToken }) return ITEM_NOT_OWNED
        consumed.add(purchaseToken!!)
        return OK
    }

    override fun stub(apiVersion: Int, packageName: String?, type: String?): Int = OK

    private fun response(code: Int) = Bundle().apply { putInt(RESPONSE_CODE, code) }

    companion object {
        /** The intent the billing library binds with. */
        const val BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND"
        const val PACKAGE = "com.android.vending"

        private const val RESPONSE_CODE = "RESPONSE_CODE"
        private const val OK = 0
        private const val USER_CANCELED = 1
        private const val DEVELOPER_ERROR = 5
        private const val ITEM_ALREADY_OWNED = 7
        private const val ITEM_NOT_OWNED = 8
    }
}
