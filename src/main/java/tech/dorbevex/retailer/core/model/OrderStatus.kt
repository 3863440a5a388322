/*
 * Turns the API's free-text status into a closed set of order states that callers can match
 * exhaustively.
 */
package tech.dorbevex.retailer.core.model

/**
 * Order status as reported by the API; unrecognised or missing values map to [UNKNOWN].
 */
enum class OrderStatus {
    SUCCESS,
    FAILED,
    PENDING,
    RECONCILIATION,
    PROCESSING,
    UNKNOWN,
    ;

    companion object {
        /**
         * Trims and uppercases the input before matching, so " pending " gives PENDING, and null
         * input falls through to UNKNOWN.
         */
        fun fromApi(raw: String?): OrderStatus =
            when (raw?.trim()?.uppercase()) {
                "SUCCESS" -> SUCCESS
                "FAILED" -> FAILED
                "PENDING" -> PENDING
                "RECONCILIATION" -> RECONCILIATION
                "PROCESSING" -> PROCESSING
                else -> UNKNOWN
            }
    }
}
