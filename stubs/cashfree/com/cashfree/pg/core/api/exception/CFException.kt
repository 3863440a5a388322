/*
 * Stand-in for the Cashfree SDK's checked exception (see CFPaymentGatewayService).
 */
package com.cashfree.pg.core.api.exception

class CFException(message: String) : Exception(message)
