/*
 * Stand-in for the Cashfree SDK's checkout session (see CFPaymentGatewayService): the order, its
 * payment session id and the environment.
 */
package com.cashfree.pg.core.api

import com.cashfree.pg.core.api.exception.CFException

class CFSession private constructor(
    val environment: Environment,
    val paymentSessionId: String,
    val orderId: String,
) {
    enum class Environment { SANDBOX, PRODUCTION }

    class CFSessionBuilder {
        private var environment = Environment.PRODUCTION
        private var paymentSessionId: String? = null
        private var orderId: String? = null

        fun setEnvironment(environment: Environment) = apply { this.environment = environment }
        fun setPaymentSessionID(id: String) = apply { paymentSessionId = id }
        fun setOrderId(id: String) = apply { orderId = id }

        fun build(): CFSession = CFSession(
            environment,
            paymentSessionId?.takeIf { it.isNotBlank() } ?: throw CFException("Payment session id is missing."),
            orderId?.takeIf { it.isNotBlank() } ?: throw CFException("Order id is missing."),
        )
    }
}
