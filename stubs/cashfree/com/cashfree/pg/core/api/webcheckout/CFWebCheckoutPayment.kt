/*
 * Stand-in for the Cashfree SDK's web checkout payment (see CFPaymentGatewayService).
 */
package com.cashfree.pg.core.api.webcheckout

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.exception.CFException

class CFWebCheckoutPayment private constructor(val session: CFSession) {
    class CFWebCheckoutPaymentBuilder {
        private var session: CFSession? = null

        fun setSession(session: CFSession) = apply { this.session = session }

        fun build(): CFWebCheckoutPayment = CFWebCheckoutPayment(session ?: throw CFException("Session is missing."))
    }
}
