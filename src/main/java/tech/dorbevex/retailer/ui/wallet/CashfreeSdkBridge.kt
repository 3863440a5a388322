/*
 * Bridges the app and the Cashfree payment SDK in two stages. requestLaunch publishes a request on
 * launchRequests for a collector that holds an Activity, and that collector calls launchCheckout
 * to build the session and start web checkout. SDK results arrive through one callback object,
 * which registerCallback installs on the gateway service. Every result and every launch exception
 * becomes a CashfreeSdkOutcome on outcomes. isCheckoutActive is true from just before doPayment
 * until a callback or a launch exception.
 */
package tech.dorbevex.retailer.ui.wallet

import android.app.Activity
import com.cashfree.pg.api.CFPaymentGatewayService
import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback
import com.cashfree.pg.core.api.exception.CFException
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

@Singleton
class CashfreeSdkBridge @Inject constructor() {
    /**
     * No replay: a request emitted while nothing collects is lost, and one extra request can wait
     * for a slow collector before tryEmit drops.
     */
    private val _launchRequests = MutableSharedFlow<CashfreeLaunchRequest>(extraBufferCapacity = 1)
    val launchRequests: SharedFlow<CashfreeLaunchRequest> = _launchRequests.asSharedFlow()

    /**
     * Four buffered slots let callbacks emit without suspending; outcomes emitted with no
     * collector are not kept.
     */
    private val _outcomes = MutableSharedFlow<CashfreeSdkOutcome>(extraBufferCapacity = 4)
    val outcomes: SharedFlow<CashfreeSdkOutcome> = _outcomes.asSharedFlow()

    /**
     * Volatile so writes from the callback or launch path are visible to readers on other threads.
     */
    @Volatile
    var isCheckoutActive = false
        private set

    private val callback = object : CFCheckoutResponseCallback {
        override fun onPaymentVerify(orderID: String) {
            isCheckoutActive = false
            _outcomes.tryEmit(CashfreeSdkOutcome.VerifyRequested(orderID))
        }

        override fun onPaymentFailure(cfErrorResponse: CFErrorResponse, orderID: String) {
            isCheckoutActive = false
            // Technical SDK messages are replaced with a generic notice
            val message = cfErrorResponse.message?.trim().orEmpty().let { raw ->
                if (raw.isBlank() ||
                    raw.contains("token", true) ||
                    raw.contains("exception", true) ||
                    raw.contains("session", true) ||
                    raw.contains("{")
                ) {
                    "Cashfree checkout closed before confirmation. Checking payment status…"
                } else {
                    raw
                }
            }
            _outcomes.tryEmit(
                CashfreeSdkOutcome.FailedOrCancelled(orderId = orderID, message = message),
            )
        }
    }

    fun registerCallback() {
        // runCatching swallows any failure here, which leaves no callback installed and reports
        // nothing.
        runCatching {
            CFPaymentGatewayService.getInstance().setCheckoutCallback(callback)
        }
    }

    fun requestLaunch(request: CashfreeLaunchRequest) {
        _launchRequests.tryEmit(request)
    }

    fun launchCheckout(activity: Activity, request: CashfreeLaunchRequest) {
        try {
            // Only "sandbox", in any letter case, selects SANDBOX; empty or unknown names fall
            // through to PRODUCTION.
            val environment = if (request.environment.equals("sandbox", ignoreCase = true)) {
                CFSession.Environment.SANDBOX
            } else {
                CFSession.Environment.PRODUCTION
            }

            val session = CFSession.CFSessionBuilder()
                .setEnvironment(environment)
                .setPaymentSessionID(request.paymentSessionId)
                .setOrderId(request.orderId)
                .build()

            val payment = CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder()
                .setSession(session)
                .build()

            // Set before doPayment, so the catch blocks below reset it if the launch throws.
            isCheckoutActive = true
            CFPaymentGatewayService.getInstance().doPayment(activity, payment)
        } catch (error: CFException) {
            isCheckoutActive = false
            _outcomes.tryEmit(
                CashfreeSdkOutcome.LaunchError(
                    orderId = request.orderId,
                    message = error.message ?: "Unable to launch Cashfree SDK.",
                ),
            )
        } catch (error: Exception) {
            isCheckoutActive = false
            _outcomes.tryEmit(
                CashfreeSdkOutcome.LaunchError(
                    orderId = request.orderId,
                    message = error.message ?: "Cashfree initialization failed.",
                ),
            )
        }
    }
}
