/*
 * Stand-in for the Cashfree SDK's error response (see CFPaymentGatewayService).
 */
package com.cashfree.pg.core.api.utils

class CFErrorResponse(val message: String?)
