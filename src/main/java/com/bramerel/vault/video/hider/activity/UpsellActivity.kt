/*
 * Checks the user's premium entitlement when the screen opens and again after a purchase. Both
 * paths end in grantIfActive. When the entitlement is active, that method records the ad-free
 * status, updates the status text and disables the buy button.
 */
package com.bramerel.vault.video.hider.activity

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.bramerel.vault.video.hider.MyApplication
import com.bramerel.vault.video.hider.R
import com.bramerel.vault.video.hider.RemoveAds
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases

/** Offers the no-ads purchase; an active premium entitlement turns the app's ads off. */
class UpsellActivity : AppCompatActivity() {
    private lateinit var status: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upsell)
        status = findViewById(R.id.txt_upsell_status)
        RemoveAds(this)
        // The empty lambda ignores a failure to fetch customer info, so the screen simply stays in
        // its offer state.
        Purchases.sharedInstance.getCustomerInfoWith({}, ::grantIfActive)
        findViewById<View>(R.id.btn_buy).setOnClickListener {
            // A failed purchase shows the error message in a toast. A completed one passes the new
            // customer info to grantIfActive.
            Purchases.sharedInstance.purchaseWith(this, NO_ADS_PRODUCT, { error, _ ->
                Toast.makeText(this, error.message, Toast.LENGTH_SHORT).show()
            }, ::grantIfActive)
        }
        findViewById<View>(R.id.btn_close).setOnClickListener { finish() }
    }

    private fun grantIfActive(info: CustomerInfo) {
        // A missing entitlement gives null, which is not true, so nothing changes. Only an active
        // one grants.
        if (info.entitlements[MyApplication.PREMIUM_ENTITLEMENT_ID]?.isActive == true) {
            RemoveAds.setStatusInAppPurchase(true)
            status.setText(R.string.ads_removed)
            findViewById<View>(R.id.btn_buy).isEnabled = false
        }
    }

    companion object {
        const val NO_ADS_PRODUCT = "remove_ads"
    }
}
