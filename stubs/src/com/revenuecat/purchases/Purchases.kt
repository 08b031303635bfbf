// Stand-in for RevenueCat (its served releases need a billing library that is not served, or
// AndroidX newer than the pinned one). Billing answers unpaid: no entitlement is active and a
// purchase fails. Only a test's own call to activateForTest makes an entitlement active.
package com.revenuecat.purchases

import android.app.Activity
import android.content.Context

class Purchases private constructor() {
    fun getCustomerInfoWith(onError: (PurchasesError) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
        onSuccess(customerInfo())
    }

    fun purchaseWith(activity: Activity, productId: String, onError: (PurchasesError, Boolean) -> Unit, onSuccess: (CustomerInfo) -> Unit) {
        // Succeeds whenever any entitlement is active, whatever the productId, with no store
        // purchase flow, unlike RevenueCat.
        if (active.isEmpty()) onError(PurchasesError("Billing is not available: $productId was not bought"), false) else onSuccess(customerInfo())
    }

    private fun customerInfo() = CustomerInfo(EntitlementInfos(active.associateWith { EntitlementInfo(it, true) }))

    companion object {
        var debugLogsEnabled = false
        private val active = mutableSetOf<String>()
        val sharedInstance = Purchases()

        // Does nothing here; RevenueCat needs this call before sharedInstance, which in this stub
        // works unconfigured.
        fun configure(context: Context, apiKey: String) {}

        /** For tests only: billing reports this entitlement as bought. */
        fun activateForTest(entitlementId: String) {
            active.add(entitlementId)
        }
    }
}

class PurchasesError(val message: String)

class CustomerInfo(val entitlements: EntitlementInfos)

class EntitlementInfos(private val all: Map<String, EntitlementInfo>) {
    operator fun get(identifier: String) = all[identifier]
}

class EntitlementInfo(val identifier: String, val isActive: Boolean)
