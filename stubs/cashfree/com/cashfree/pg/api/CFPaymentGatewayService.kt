/*
 * Stand-in for the Cashfree payment SDK (not served by any registry): only the members the app's
 * CashfreeSdkBridge calls. It is a billing service, so checkout always ends unpaid: doPayment
 * answers through the callback's failure, on the main thread, as the real checkout would on its
 * return. A test may replace checkoutHandler with its own answer.
 */
package com.cashfree.pg.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment

class CFPaymentGatewayService private constructor() {
    private var callback: CFCheckoutResponseCallback? = null

    /** What checkout answers for an order; by default the payment is not completed. */
    var checkoutHandler: (orderId: String, callback: CFCheckoutResponseCallback) -> Unit = { orderId, cb ->
        cb.onPaymentFailure(CFErrorResponse("Payment was not completed."), orderId)
    }

    fun setCheckoutCallback(callback: CFCheckoutResponseCallback) {
        this.callback = callback
    }

    fun doPayment(activity: Activity, payment: CFWebCheckoutPayment) {
        val cb = callback ?: throw CFException("Checkout callback not set.")
        val orderId = payment.session.orderId
        Handler(Looper.getMainLooper()).post { checkoutHandler(orderId, cb) }
    }

    companion object {
        private val instance = CFPaymentGatewayService()

        @JvmStatic
        fun getInstance(): CFPaymentGatewayService = instance
    }
}
